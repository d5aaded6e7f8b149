/*
 * Fills the events tab of the notice board: onViewCreated binds a NoticeAdapter to noticeList and
 * calls UtilFunctions.getNoticeData with category "events" and kind "notices", sharing the list,
 * the adapter and a progress dialog with it. A "reloadnotices" broadcast reloads with the same
 * arguments, or, when it has an "error" extra, tells a visible, empty tab that nothing was found
 * and hides its button. setMenuVisibility follows the shown page, and "View all" starts
 * MainActivity with a role-based events "url".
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

public class Events extends Fragment  implements View.OnClickListener{
    RecyclerView recyclerView;
    TextView btnViewAll;
    NoticeAdapter noticeAdapter;
    ProgressDialog progressDialog;
    /**
     * The adapter and each getNoticeData call receive this same instance. Its size decides whether
     * the no-data message appears.
     */
    ArrayList<NoticeModel> noticeList=new ArrayList<>();
    /**
     * Because this starts false, an error broadcast that arrives before setMenuVisibility(true)
     * shows no toast.
     */
    boolean isVisible=false;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.layout_notice_board,container,false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        init(view);
        progressDialog=new ProgressDialog(getActivity());
        // Back cannot dismiss this dialog. It is built before the load call because getNoticeData
        // is given it.
        progressDialog.setCancelable(false);
        progressDialog.setMessage("Loading...");
        LinearLayoutManager linearLayoutManager=new LinearLayoutManager(getActivity());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        noticeAdapter=new NoticeAdapter(getActivity(),noticeList, "events");
        recyclerView.setAdapter(noticeAdapter);
        UtilFunctions.getNoticeData(getActivity(),noticeAdapter,noticeList,progressDialog,"events", "notices");
        // The receiver is registered last, after the adapter and dialog it uses are assigned, and
        // is undone in onDestroyView.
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
                // Each role's path ends in "1/events". A userType outside the three roles leaves
                // the intent without a "url" extra.
                intent.putExtra("url","viewnotice/noticeboard/1/events");
            }
            if(AppData.userType.equalsIgnoreCase("teacher")){
                intent.putExtra("url","noticeboard/instructor/1/events");
            }
            if(AppData.userType.equalsIgnoreCase("student")){
                intent.putExtra("url","noticeboard/student/1/events");
            }
            startActivity(intent);
        }
    }
    private BroadcastReceiver noticesReceiver=new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing "error" extra triggers a reload; a present one only checks whether
            // anything is shown.
            if(intent.getStringExtra("error")==null){
                UtilFunctions.getNoticeData(getActivity(),noticeAdapter,noticeList,progressDialog,"events", "notices");

            }else {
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
        // This pairs with the registration in onViewCreated. Unregistering a receiver that is not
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
            // isResumed also ensures init has already set btnViewAll before it is hidden.
            if(isVisible&&isResumed()){
                if(noticeList.size()==0) {
                    Toast.makeText(getActivity(), "Sorry! No Data found", Toast.LENGTH_LONG).show();
                    btnViewAll.setVisibility(View.GONE);
                }
            }
        }
    }
}
