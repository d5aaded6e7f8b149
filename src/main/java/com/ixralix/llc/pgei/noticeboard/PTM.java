/*
 * Shows the parent-teacher-meeting tab: a vertical list loaded with the keys "ptm" and "notices",
 * plus a view-all button whose path depends on the user's role. A load runs when the view is
 * created and again on every "reloadnotices" broadcast that carries no "error" extra. An error
 * broadcast, or this page becoming the selected one, runs a shared check that warns and hides the
 * button when the list is empty and the fragment is visible and resumed.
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

public class PTM extends Fragment implements View.OnClickListener{
    /**
     * Shared by the adapter and each load call; an empty list drives the no-data toast.
     */
    ArrayList<NoticeModel> noticeList = new ArrayList<>();

    RecyclerView recyclerView;
    NoticeAdapter noticeAdapter;
    TextView btnViewAll;
    ProgressDialog progressDialog;
    /**
     * True only while this tab is the visible page.
     */
    boolean isVisible;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.layout_notice_board, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        init(view);

        progressDialog = new ProgressDialog(getActivity());
        // Not cancelable, so the user cannot back out of it; every load call receives this same
        // dialog.
        progressDialog.setCancelable(false);
        progressDialog.setMessage("Loading...");

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);

        noticeAdapter = new NoticeAdapter(getActivity(), noticeList, "ptm");
        recyclerView.setAdapter(noticeAdapter);

        // Loads with the same keys the receiver later uses, so a reload requests the same data.
        // The receiver is registered only after the adapter exists, because its handler passes
        // noticeAdapter on.
        UtilFunctions.getNoticeData(getActivity(), noticeAdapter, noticeList, progressDialog, "ptm", "notices");
        getActivity().registerReceiver(noticesReceiver, new IntentFilter("reloadnotices"));
    }

    private void init(View view) {
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        btnViewAll = (TextView) view.findViewById(R.id.btnViewAll);
        btnViewAll.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btnViewAll:
                Intent intent = new Intent(getActivity(), MainActivity.class);
                //--------------per user redirect url---------------
                if (AppData.userType.equalsIgnoreCase("admin")){
                    intent.putExtra("url", "viewnotice/noticeboard/1/ptm");
                }
                if (AppData.userType.equalsIgnoreCase("teacher")){
                    intent.putExtra("url", "noticeboard/instructor/1/ptm");
                }
                if (AppData.userType.equalsIgnoreCase("student")){
                    intent.putExtra("url", "noticeboard/student/1/ptm");
                }
                //--------------per user redirect url---------------
                startActivity(intent);
                break;
        }
    }

    private BroadcastReceiver noticesReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String error = intent.getStringExtra("error");
            // A missing "error" extra triggers a fresh load; any present value, even an empty one,
            // goes to the empty check.
            if (error == null) {
                //--Notice Board data--
                UtilFunctions.getNoticeData(getActivity(), noticeAdapter, noticeList, progressDialog, "ptm", "notices");
            }else {
                //No new data found
                if (isVisible && isResumed() && noticeList.size() == 0){
                    Toast.makeText(getActivity(), "Sorry! No Data found", Toast.LENGTH_LONG).show();
                    btnViewAll.setVisibility(View.GONE);
                }
            }
        }
    };

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Undoes the registration made in onViewCreated, so each created view has exactly one
        // active registration.
        getActivity().unregisterReceiver(noticesReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void setMenuVisibility(boolean menuVisible) {
        super.setMenuVisibility(menuVisible);
        // Called by the pager when this page is selected or left; isVisible follows it, and the
        // same empty check runs here so switching to an empty tab also warns.
        isVisible = menuVisible;
        if (menuVisible){
            // isResumed() stays false until the view exists, which keeps this from reaching
            // btnViewAll while it is still null.
            if (isVisible && isResumed() && noticeList.size() == 0){
                Toast.makeText(getActivity(), "Sorry! No Data found", Toast.LENGTH_LONG).show();
                btnViewAll.setVisibility(View.GONE);
            }
        }
    }
}
