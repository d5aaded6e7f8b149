/*
 * Shows the Monday entries (tabPosition 1) of the static TimeTableModel.timetableList. While
 * started it listens only for "viewTimeTableTab", and on each one it rebuilds its filtered copy
 * and its adapter. The empty-list snackbar comes from setAdapterData itself, so it shows on every
 * refresh while this tab is the one on screen.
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

public class Tab2 extends Fragment {

    RecyclerView recyclerView;
    TimeTableAdapter timeTableAdapter;
    /**
     * Rebuilt from the shared list on each broadcast; the fragment never edits the shared list
     * itself.
     */
    ArrayList<TimeTableModel> timetableList=new ArrayList<>();
    TextView txtClass;
    LinearLayout rootLayout;
    /**
     * 1 selects Monday in the branch chain of setAdapterData; 0 would be Sunday and 6 Saturday.
     */
    int tabPosition=1;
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
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        // Teachers get a "Class" header and students a "Teacher" one; other user types keep
        // whatever the layout sets.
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
        // Unlike Tab1, this tab does not listen for "viewTimeTable", so only "viewTimeTableTab"
        // refreshes it. Registering in onStart, after view creation, means recyclerView is set
        // when a broadcast lands.
        getActivity().registerReceiver(viewTimeTable,new IntentFilter("viewTimeTableTab"));
    }

    public BroadcastReceiver viewTimeTable = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // onReceive runs on the main thread here, so setAdapterData can change views directly.
            setAdapterData();
        }
    };

    /**
     * Walks the whole shared list on every call, so the cost grows with every day's entries, not
     * just Monday's. Example: entries for "Monday", "Tuesday" and "MONDAY" yield two rows, because
     * matching ignores case.
     */
    private void setAdapterData() {
        // Clearing first keeps repeated refreshes from duplicating rows.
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
        // Setting a new adapter makes the RecyclerView bind every row again from the rebuilt list.
        timeTableAdapter =new TimeTableAdapter(getActivity(),timetableList);
        recyclerView.setAdapter(timeTableAdapter);
        // Unlike Tab1, every refresh here shows the snackbar when empty, but only while this tab
        // is the one on screen (the pager shows the menu of that tab alone).
        if (timetableList.size()==0 && isMenuVisible()) {
            Snackbar.make(rootLayout, "No data found", Snackbar.LENGTH_LONG).show();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Matches the single registration in onStart; after this the fragment gets no refreshes
        // until it starts again.
        getActivity().unregisterReceiver(viewTimeTable);
    }


    @Override
    public void setMenuVisibility(boolean menuVisible) {
        // The super call records the fragment's menu visibility, which isMenuVisible in
        // setAdapterData reads back.
        super.setMenuVisibility(menuVisible);
        if (menuVisible) {
            isVisible=true;
            if (isVisible && isResumed()){
                if (timetableList.size()==0) {
                }
            }
        }
    }
}
