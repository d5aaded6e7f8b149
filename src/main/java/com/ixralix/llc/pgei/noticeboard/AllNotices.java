/*
 * Shows one notice-board tab as a vertical list. onViewCreated binds a NoticeAdapter to noticeList
 * and asks UtilFunctions.getNoticeData for the "all" category of "notices", passing it the same
 * list, the adapter and a progress dialog. A "reloadnotices" broadcast either repeats that request
 * or, when it carries an "error" extra, tells the user that nothing was found. setMenuVisibility
 * records whether this tab is the shown page, and the "View all" button opens MainActivity with a
 * "url" extra that depends on the user's role.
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

public class AllNotices extends Fragment implements View.OnClickListener {
    RecyclerView recyclerView;
    TextView btnViewAll;
    NoticeAdapter noticeAdapter;
    boolean isVisible;
    ProgressDialog progressDialog;
    ArrayList<NoticeModel> noticeList=new ArrayList<>();
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to container
        // itself.
        return inflater.inflate(R.layout.layout_notice_board,container,false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // init must run first, because the layout manager, the adapter and the receiver all use
        // the views it looks up.
        init(view);
        progressDialog=new ProgressDialog(getActivity());
        progressDialog.setCancelable(false);
        progressDialog.setMessage("Loading...");
        LinearLayoutManager linearLayoutManager=new LinearLayoutManager(getActivity());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        noticeAdapter=new NoticeAdapter(getActivity(),noticeList , "all");
        recyclerView.setAdapter(noticeAdapter);
        // The last two arguments pick the category ("all") and the kind ("notices"). The receiver
        // repeats this exact call.
        UtilFunctions.getNoticeData(getActivity(),noticeAdapter,noticeList,progressDialog,"all", "notices");
        // The receiver is registered only after noticeAdapter and progressDialog exist, since it
        // uses both.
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
            // The three checks are independent and ignore case. If userType matches none of them,
            // the intent still starts with no "url" extra, and a null userType throws
            // NullPointerException here.
            if(AppData.userType.equalsIgnoreCase("admin")){
                intent.putExtra("url","viewnoticeboard/noticeboard");
            }
            if(AppData.userType.equalsIgnoreCase("teacher")){
                intent.putExtra("url","noticeboard/instructor");
            }
            if(AppData.userType.equalsIgnoreCase("student")){
                intent.putExtra("url","noticeboard/student");
            }
            startActivity(intent);
        }
    }
    private BroadcastReceiver noticesReceiver=new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent.getStringExtra("error")==null){
                UtilFunctions.getNoticeData(getActivity(),noticeAdapter,noticeList,progressDialog,"all", "notices");

            }else {
                // For example, with three notices already in noticeList an error broadcast does
                // nothing. With zero notices, the toast shows only when this tab is both the shown
                // page and resumed.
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
        // This pairs with the registration in onViewCreated, giving one registration per view.
        // Unregistering a receiver that is not registered throws IllegalArgumentException.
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
            // isResumed is false until onResume, which comes after onViewCreated, so this guard
            // also keeps btnViewAll from being touched while it is still null.
            if(isVisible&&isResumed()){
               if(noticeList.size()==0) {
                   Toast.makeText(getActivity(), "Sorry! No Data found", Toast.LENGTH_LONG).show();
                   btnViewAll.setVisibility(View.GONE);
               }
            }
        }
    }
}
