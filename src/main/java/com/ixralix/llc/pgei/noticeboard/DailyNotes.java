/*
 * Shows daily notes in one notice-board tab: onViewCreated binds a NoticeAdapter to noticeList and
 * asks UtilFunctions.getNoticeData for category "dailynotes" of kind "studymaterial", passing it
 * the same list, the adapter and a progress dialog. The "reloadnotices" receiver repeats that
 * request, or on an "error" extra shows a no-data toast when this tab is visible and empty.
 * setMenuVisibility updates isVisible as pages change, and "View all" opens MainActivity with a
 * "url" extra.
 */
package com.ixralix.llc.pgei.noticeboard;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.ixralix.llc.pgei.MainActivity;
import com.ixralix.llc.pgei.R;
import com.ixralix.llc.pgei.adapters.NoticeAdapter;
import com.ixralix.llc.pgei.control.AppData;
import com.ixralix.llc.pgei.control.UtilFunctions;
import com.ixralix.llc.pgei.model.NoticeModel;

import java.util.ArrayList;

public class DailyNotes extends Fragment  implements View.OnClickListener{
    RecyclerView recyclerView;
    TextView btnViewAll;
    NoticeAdapter noticeAdapter;
    ProgressDialog progressDialog;
    /**
     * Built with the fragment, so the adapter and the loader share this one instance across calls;
     * the empty checks read its size.
     */
    ArrayList<NoticeModel> noticeList=new ArrayList<>();
    boolean isVisible;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the view to container
        // itself.
        return inflater.inflate(R.layout.layout_notice_board,container,false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        init(view);
        progressDialog=new ProgressDialog(getActivity());
        progressDialog.setCancelable(false);
        progressDialog.setMessage("Loading...");
        LinearLayoutManager linearLayoutManager=new LinearLayoutManager(getActivity());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        noticeAdapter=new NoticeAdapter(getActivity(),noticeList, "dailynotes");
        recyclerView.setAdapter(noticeAdapter);
        // The adapter is set just above, before this first request. The category and kind here
        // match what the receiver resends.
        UtilFunctions.getNoticeData(getActivity(),noticeAdapter,noticeList,progressDialog,"dailynotes", "studymaterial");
        // The receiver uses noticeAdapter and progressDialog, so it is registered only after both
        // exist. onDestroyView removes it.
        getActivity().registerReceiver(noticesReceiver,new IntentFilter("reloadnotices"));
    }

    private void init(View view) {
        recyclerView=(RecyclerView) view.findViewById(R.id.recyclerView);
        btnViewAll=(TextView) view.findViewById(R.id.btnViewAll);
        btnViewAll.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        if(view.getId()==R.id.btnViewAll){
            Intent intent=new Intent(getActivity(), MainActivity.class);
            if(AppData.userType.equalsIgnoreCase("admin")){
                // All three roles get "dailynotes/assignment/", but only on a case-insensitive
                // match. Any other userType leaves the intent without a "url" extra.
                intent.putExtra("url","dailynotes/assignment/");
            }
            if(AppData.userType.equalsIgnoreCase("teacher")){
                intent.putExtra("url","dailynotes/assignment/");
            }
            if(AppData.userType.equalsIgnoreCase("student")){
                intent.putExtra("url","dailynotes/assignment/");
            }
            startActivity(intent);
        }
    }
    private BroadcastReceiver noticesReceiver=new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent.getStringExtra("error")==null){
                UtilFunctions.getNoticeData(getActivity(),noticeAdapter,noticeList,progressDialog,"dailynotes", "studymaterial");

            }else {
                // Both flags must hold: isVisible is false on an unshown tab, and isResumed is
                // false before onResume. A list with even one item suppresses the message.
                if(isVisible&&isResumed()){
                    if(noticeList.size()==0) {
                        Toast.makeText(getActivity(), "Sorry! No Data found", Toast.LENGTH_LONG).show();
                        btnViewAll.setVisibility(View.GONE);
                    }
                }

            }
        }
    };

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // This keeps one registration per created view. Unregistering a receiver that is not
        // registered throws IllegalArgumentException.
        getActivity().unregisterReceiver(noticesReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void setMenuVisibility(boolean menuVisible) {
        super.setMenuVisibility(menuVisible);
        // isVisible follows the pager, so a tab swiped away stays quiet on a later error reload.
        isVisible=menuVisible;
        if(menuVisible){
            // If visibility is set before the view exists, isResumed is false, so btnViewAll,
            // still null then, is not used.
            if(isVisible&&isResumed()){
                if(noticeList.size()==0) {
                    Toast.makeText(getActivity(), "Sorry! No Data found", Toast.LENGTH_LONG).show();
                    btnViewAll.setVisibility(View.GONE);
                }
            }
        }
    }
}
