/*
 * Lists classwork items in one notice-board tab: onViewCreated binds a NoticeAdapter to noticeList
 * and requests category "classwork" of kind "studymaterial" through UtilFunctions.getNoticeData,
 * sharing the list, the adapter and a progress dialog with that call. A "reloadnotices" broadcast
 * either reloads the data or, when it carries an "error" extra, warns that nothing was found.
 * setMenuVisibility tracks whether this tab is the shown page, and "View all" opens MainActivity
 * with a "url" extra.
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

public class ClassWork extends Fragment  implements View.OnClickListener{
    RecyclerView recyclerView;
    TextView btnViewAll;
    NoticeAdapter noticeAdapter;
    boolean isVisible;
    ProgressDialog progressDialog;
    /**
     * This one list instance is given to both the adapter and each getNoticeData call; the no-data
     * checks test its size.
     */
    ArrayList<NoticeModel> noticeList=new ArrayList<>();
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // This fragment inflates the same layout_notice_board as the other tabs, so recyclerView
        // and btnViewAll have the same ids in each.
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
        noticeAdapter=new NoticeAdapter(getActivity(),noticeList, "classwork");
        recyclerView.setAdapter(noticeAdapter);
        // Unlike the notice tabs, this one reads from "studymaterial". The receiver repeats the
        // same arguments.
        UtilFunctions.getNoticeData(getActivity(),noticeAdapter,noticeList,progressDialog,"classwork", "studymaterial");
        // The receiver is registered last, once noticeAdapter and progressDialog, which it uses,
        // are set.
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
            // Every role gets the same path, "classwork/assignment/". Still, the extra is put only
            // when userType is one of these three, and a null userType throws
            // NullPointerException.
            if(AppData.userType.equalsIgnoreCase("admin")){
                intent.putExtra("url","classwork/assignment/");
            }
            if(AppData.userType.equalsIgnoreCase("teacher")){
                intent.putExtra("url","classwork/assignment/");
            }
            if(AppData.userType.equalsIgnoreCase("student")){
                intent.putExtra("url","classwork/assignment/");
            }
            startActivity(intent);
        }
    }
    private BroadcastReceiver noticesReceiver=new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent.getStringExtra("error")==null){
                UtilFunctions.getNoticeData(getActivity(),noticeAdapter,noticeList,progressDialog,"classwork", "studymaterial");

            }else {
                // The toast needs all three: this tab shown, resumed, and no items. For example,
                // an error broadcast while the user is on another tab shows nothing.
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
        // This pairs with the registration in onViewCreated. Unregistering twice would throw
        // IllegalArgumentException, so the two must stay one-to-one.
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
            // isResumed stays false until after onViewCreated, so btnViewAll is never touched
            // before init has set it.
            if(isVisible&&isResumed()){
                if(noticeList.size()==0) {
                    Toast.makeText(getActivity(), "Sorry! No Data found", Toast.LENGTH_LONG).show();
                    btnViewAll.setVisibility(View.GONE);
                }
            }
        }
    }
}
