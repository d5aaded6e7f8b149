/*
 * Shows the Tuesday entries (tabPosition 2) of the static TimeTableModel.timetableList. A
 * "viewTimeTableTab" broadcast received while started rebuilds the filtered copy and its adapter
 * without showing any message. The "No data found" snackbar appears only when the user moves onto
 * this tab while it is resumed and its list is empty.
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

public class Tab3 extends Fragment {

    RecyclerView recyclerView;
    TimeTableAdapter timeTableAdapter;
    /**
     * This tab's Tuesday rows; still empty if no broadcast has arrived, which the visibility check
     * then reports as no data.
     */
    ArrayList<TimeTableModel> timetableList=new ArrayList<>();
    TextView txtClass;
    LinearLayout rootLayout;
    /**
     * 2 selects Tuesday; the branch chain in setAdapterData counts from 0 for Sunday.
     */
    int tabPosition=2;
    boolean isVisible;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Same layout as the other day tabs, providing rootLayout, txtClass and recyclerView.
        return inflater.inflate(R.layout.layout_view_timetable,container,false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        init(view);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        // Header wording follows the user type: "Class" for teachers, "Teacher" for students, and
        // the layout's text otherwise. AppData.userType must be set before this view is created.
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
        // Listens for "viewTimeTableTab" only, and registers after onViewCreated has bound the
        // views, so recyclerView is set when a broadcast arrives.
        getActivity().registerReceiver(viewTimeTable,new IntentFilter("viewTimeTableTab"));
    }

    public BroadcastReceiver viewTimeTable = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            setAdapterData();
        }
    };

    /**
     * Keeps the entries whose day equals "tuesday" ignoring case and shows them. Example:
     * "Tuesday", "Sunday" and "TUESDAY" give two rows; the other branches never match while
     * tabPosition is 2.
     */
    private void setAdapterData() {
        // Without this clear, each broadcast would append the same rows again.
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
        // Unlike Tab2, no empty check follows, so a refresh never shows a snackbar here.
        timeTableAdapter =new TimeTableAdapter(getActivity(),timetableList);
        recyclerView.setAdapter(timeTableAdapter);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Undoes the registration made in onStart, so a stopped fragment receives no more
        // broadcasts.
        getActivity().unregisterReceiver(viewTimeTable);
    }

    @Override
    public void setMenuVisibility(boolean menuVisible) {
        super.setMenuVisibility(menuVisible);
        // Only the change to visible matters; when the fragment is resumed and the list is empty,
        // the user gets the snackbar. The isResumed check keeps this from running before
        // onViewCreated has set rootLayout.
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
