/*
 * Fills the circular tab of the notice board: onViewCreated binds a NoticeAdapter to noticeList
 * and calls UtilFunctions.getNoticeData with category "circular" and kind "notices", handing over
 * the same list, the adapter and a progress dialog. A "reloadnotices" broadcast repeats that call,
 * unless it carries an "error" extra, in which case an empty, visible tab shows a no-data toast
 * and hides its button. setMenuVisibility keeps isVisible in step with the page shown, and "View
 * all" starts MainActivity with a role-based circular "url".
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

public class Circular extends Fragment implements View.OnClickListener{
    RecyclerView recyclerView;
    TextView btnViewAll;
    NoticeAdapter noticeAdapter;
    boolean isVisible;
    ProgressDialog progressDialog;
    /**
     * Created with the fragment instead of the view, so this one instance is what both the adapter
     * and every load call receive.
     */
    ArrayList<NoticeModel> noticeList=new ArrayList<>();
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.layout_notice_board,container,false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        init(view);
        LinearLayoutManager linearLayoutManager=new LinearLayoutManager(getActivity());
        progressDialog=new ProgressDialog(getActivity());
        // The dialog cannot be cancelled with back, and it is built before the load call because
        // getNoticeData is given it.
        progressDialog.setCancelable(false);
        progressDialog.setMessage("Loading...");
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        noticeAdapter=new NoticeAdapter(getActivity(),noticeList, "circular");
        recyclerView.setAdapter(noticeAdapter);
        // The adapter is set above before this first request, so the list already has an adapter
        // when loading begins.
        UtilFunctions.getNoticeData(getActivity(),noticeAdapter,noticeList,progressDialog,"circular", "notices");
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
                // The path tail "1/circular" is the same for every role; only the prefix differs.
                // If no role matches, no "url" extra is added.
                intent.putExtra("url","viewnotice/noticeboard/1/circular");
            }
            if(AppData.userType.equalsIgnoreCase("teacher")){
                intent.putExtra("url","noticeboard/instructor/1/circular");
            }
            if(AppData.userType.equalsIgnoreCase("student")){
                intent.putExtra("url","noticeboard/student/1/circular");
            }
            startActivity(intent);
        }
    }
    private BroadcastReceiver noticesReceiver=new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing "error" extra means a reload. Any non-null value takes the message branch
            // instead.
            if(intent.getStringExtra("error")==null){
                UtilFunctions.getNoticeData(getActivity(),noticeAdapter,noticeList,progressDialog,"circular", "notices");

            }else {
                if(isVisible&&isResumed()){
                    if(noticeList.size()==0) {
                        Toast.makeText(getActivity(), "Sorry! No Data found", Toast.LENGTH_LONG).show();
                        // The button is hidden only when the list is empty, and nothing in this
                        // class shows it again.
                        btnViewAll.setVisibility(View.GONE);
                    }
                }

            }
        }
    };

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // This undoes the registerReceiver in onViewCreated, so a recreated view registers once
        // more instead of twice. A second unregister would throw IllegalArgumentException.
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
            // On a tab switch, this shows the same no-data message as an error broadcast, but only
            // once the fragment is resumed and the views from init exist.
            if(isVisible&&isResumed()){
                if(noticeList.size()==0) {
                    Toast.makeText(getActivity(), "Sorry! No Data found", Toast.LENGTH_LONG).show();
                    btnViewAll.setVisibility(View.GONE);
                }
            }
        }
    }
}
