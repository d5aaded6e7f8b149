/*
 * Shows the Sunday entries of the shared timetable in a list; tabPosition 0 picks that day. The
 * data lives in the static TimeTableModel.timetableList. This fragment copies the matching rows
 * whenever a "viewTimeTableTab" or "viewTimeTable" broadcast arrives while it is started. An empty
 * result is reported by a "No data found" snackbar, either after a "viewTimeTable" refresh while
 * this tab is on screen or when the user moves onto this tab.
 */
package com.ixralix.llc.pgei.timetable;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixralix.llc.pgei.R;
import com.ixralix.llc.pgei.adapters.TimeTableAdapter;
import com.ixralix.llc.pgei.control.AppData;
import com.ixralix.llc.pgei.model.TimeTableModel;

import java.util.ArrayList;

public class Tab1 extends Fragment {

    RecyclerView recyclerView;
    TimeTableAdapter timeTableAdapter;
    /**
     * Filtered copy for this tab, rebuilt on each refresh; it stays empty until the first
     * broadcast arrives.
     */
    ArrayList<TimeTableModel> timetableList=new ArrayList<>();
    TextView txtClass;
    LinearLayout rootLayout;
    /**
     * Day selector for setAdapterData: 0 is Sunday, counting up to 6 for Saturday.
     */
    int tabPosition=0;
    boolean isVisible;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.layout_view_timetable,container,false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        init(view);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        // The header names the other party: teachers see "Class" and students see "Teacher"; any
        // other userType keeps the layout's text. AppData.userType must not be null here.
        if (AppData.userType.equalsIgnoreCase("teacher")){
            txtClass.setText("Class");
        } else if (AppData.userType.equalsIgnoreCase("student")){
            txtClass.setText("Teacher");
        }
    }

    private void init(View view) {
        recyclerView=(RecyclerView)view.findViewById(R.id.recyclerView);
        rootLayout=(LinearLayout)view.findViewById(R.id.rootLayout);
        txtClass=(TextView)view.findViewById(R.id.txtClass);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Both filters attach to the same receiver, so the single unregisterReceiver call in
        // onStop removes both. Registering in onStart, after onViewCreated, means the views the
        // receiver touches already exist.
        getActivity().registerReceiver(viewTimeTable,new IntentFilter("viewTimeTableTab"));
        getActivity().registerReceiver(viewTimeTable,new IntentFilter("viewTimeTable"));
    }

    public BroadcastReceiver viewTimeTable = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            setAdapterData();
            // Only "viewTimeTable" triggers the empty-list snackbar, so refreshes driven by a tab
            // switch stay silent; and only while this tab is the one on screen.
            if(intent.getAction().equalsIgnoreCase("viewTimeTable")) {
                if (timetableList.size() == 0 && isMenuVisible()) {
                    Snackbar.make(rootLayout, "No data found", Snackbar.LENGTH_LONG).show();
                }
            }
        }
    };

    /**
     * Copies every master entry whose day matches this tab, ignoring case, then installs a fresh
     * adapter. With tabPosition 0 only the Sunday branch can match: entries for "Sunday", "monday"
     * and "SUNDAY" give a list of two.
     */
    private void setAdapterData() {
        // Cleared first so repeated broadcasts don't stack duplicate rows.
        timetableList.clear();
        for(int i=0;i<TimeTableModel.timetableList.size();i++){
            TimeTableModel timetbl= TimeTableModel.timetableList.get(i);
            if(tabPosition==0 && timetbl.day.equalsIgnoreCase("sunday")){
                timetableList.add(new TimeTableModel(timetbl.routineID,timetbl.classID,timetbl.subjectID,
                        timetbl.startTime,timetbl.endTime,timetbl.day,timetbl.subjectName,timetbl.className,timetbl.teachername,timetbl.ending_ampm));
            }
            else if(tabPosition==1 && timetbl.day.equalsIgnoreCase("monday")){
                timetableList.add(new TimeTableModel(timetbl.routineID,timetbl.classID,timetbl.subjectID,
                        timetbl.startTime,timetbl.endTime,timetbl.day,timetbl.subjectName,timetbl.className,timetbl.teachername,timetbl.ending_ampm));
            }
            else if(tabPosition==2 && timetbl.day.equalsIgnoreCase("tuesday")){
                timetableList.add(new TimeTableModel(timetbl.routineID,timetbl.classID,timetbl.subjectID,
                        timetbl.startTime,timetbl.endTime,timetbl.day,timetbl.subjectName,timetbl.className,timetbl.teachername,timetbl.ending_ampm));
            }
            else if(tabPosition==3 && timetbl.day.equalsIgnoreCase("wednesday")){
                timetableList.add(new TimeTableModel(timetbl.routineID,timetbl.classID,timetbl.subjectID,
                        timetbl.startTime,timetbl.endTime,timetbl.day,timetbl.subjectName,timetbl.className,timetbl.teachername,timetbl.ending_ampm));
            }
            else if(tabPosition==4 && timetbl.day.equalsIgnoreCase("thursday")){
                timetableList.add(new TimeTableModel(timetbl.routineID,timetbl.classID,timetbl.subjectID,
                        timetbl.startTime,timetbl.endTime,timetbl.day,timetbl.subjectName,timetbl.className,timetbl.teachername,timetbl.ending_ampm));
            }
            else if(tabPosition==5 && timetbl.day.equalsIgnoreCase("friday")){
                timetableList.add(new TimeTableModel(timetbl.routineID,timetbl.classID,timetbl.subjectID,
                        timetbl.startTime,timetbl.endTime,timetbl.day,timetbl.subjectName,timetbl.className,timetbl.teachername,timetbl.ending_ampm));
            }
            else if(tabPosition==6 && timetbl.day.equalsIgnoreCase("saturday")){
                timetableList.add(new TimeTableModel(timetbl.routineID,timetbl.classID,timetbl.subjectID,
                        timetbl.startTime,timetbl.endTime,timetbl.day,timetbl.subjectName,timetbl.className,timetbl.teachername,timetbl.ending_ampm));
            }
        }
        // A new adapter is set on each refresh, which makes the RecyclerView bind every row again
        // from the new list.
        timeTableAdapter =new TimeTableAdapter(getActivity(),timetableList);
        recyclerView.setAdapter(timeTableAdapter);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Pairs with onStart; without it the activity would keep delivering broadcasts to a
        // stopped fragment.
        getActivity().unregisterReceiver(viewTimeTable);
    }


    @Override
    public void setMenuVisibility(boolean menuVisible) {
        super.setMenuVisibility(menuVisible);
        // Runs when this fragment's menu visibility changes, and only the change to visible
        // matters here. The isResumed check keeps the snackbar from firing before the view, and so
        // rootLayout, exists.
        if (menuVisible) {
            isVisible=true;
            if (isVisible && isResumed()){
                if (timetableList.size()==0) {
                    Snackbar.make(rootLayout, "No data found", Snackbar.LENGTH_LONG).show();
                }
            }
        }
    }
}
