/*
 * Shows the Thursday entries of the shared timetable in a vertical list, for the tab whose
 * tabPosition is 4. The views are bound and the header column is labelled by user type when the
 * view is created. Rows are loaded only when a "viewTimeTableTab" broadcast arrives. The receiver
 * is registered in onStart and removed in onStop, and calls setAdapterData, which filters the
 * static TimeTableModel.timetableList into a local list and sets a new adapter. When the page
 * becomes visible and that list is empty, a Snackbar reports that there is no data.
 */
package com.ixralix.llc.pgei.timetable;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.NonNull;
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

public class Tab5 extends Fragment {

    RecyclerView recyclerView;
    TextView txtClass;

    LinearLayout rootLayout;
    boolean isVisible;
    TimeTableAdapter timeTableAdapter;

    /**
     * Holds this tab's filtered rows. It is emptied and refilled on each broadcast, and an empty
     * list triggers the Snackbar in setMenuVisibility.
     */
    ArrayList<TimeTableModel> timeTableList = new ArrayList<>();

    /**
     * Day index tested in setAdapterData, where 0 is Sunday and 6 is Saturday, so 4 selects
     * Thursday.
     */
    int tabPosition = 4;

    public Tab5() {
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // The view is not attached here (false) because the fragment manager places the returned
        // view in container.
        return inflater.inflate(R.layout.layout_view_timetable, container, false);
    }


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        init(view);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);

        // The header reads "Class" for teachers and "Teacher" for students. Other user types keep
        // the layout's own text.
        if (AppData.userType.equalsIgnoreCase("teacher"))
            txtClass.setText("Class");
        else if (AppData.userType.equalsIgnoreCase("student"))
            txtClass.setText("Teacher");
    }

    private void init(View view) {

        recyclerView = view.findViewById(R.id.recyclerView);
        rootLayout = view.findViewById(R.id.rootLayout);
        txtClass = view.findViewById(R.id.txtClass);
    }

    /**
     * Refreshes the rows on each "viewTimeTableTab" broadcast. It is registered without a handler,
     * so onReceive runs on the main thread and may touch the views.
     */
    public BroadcastReceiver viewTimeTable = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            setAdapterData();
        }
    };

    @Override
    public void onStart() {
        super.onStart();

        // Broadcasts are received only between onStart and onStop. The same action is registered
        // by Tab4 through Tab7, so one broadcast reloads every started tab.
        getActivity().registerReceiver(viewTimeTable, new IntentFilter("viewTimeTableTab"));
    }

    /**
     * Rebuilds timeTableList from the static source, keeping entries whose day matches
     * tabPosition, compared without case. Example: from the days "Monday", "THURSDAY" and
     * "thursday", the two Thursday entries are kept and Monday is dropped.
     */
    private void setAdapterData() {

        timeTableList.clear();
        for (int i = 0; i < TimeTableModel.timetableList.size(); i++) {

            TimeTableModel model = TimeTableModel.timetableList.get(i);
            if (tabPosition == 0 && model.day.equalsIgnoreCase("sunday")) {
                // Each match is copied into a new TimeTableModel with the same field values, so
                // the shared entries are not placed in this list.
                timeTableList.add(new TimeTableModel(model.routineID, model.classID, model.subjectID, model.startTime, model.endTime,
                        model.day, model.subjectName, model.className, model.teachername, model.ending_ampm));
            } else if (tabPosition == 1 && model.day.equalsIgnoreCase("monday")) {
                timeTableList.add(new TimeTableModel(model.routineID, model.classID, model.subjectID, model.startTime, model.endTime,
                        model.day, model.subjectName, model.className, model.teachername, model.ending_ampm));
            } else if (tabPosition == 2 && model.day.equalsIgnoreCase("tuesday")) {
                timeTableList.add(new TimeTableModel(model.routineID, model.classID, model.subjectID, model.startTime, model.endTime,
                        model.day, model.subjectName, model.className, model.teachername, model.ending_ampm));
            } else if (tabPosition == 3 && model.day.equalsIgnoreCase("wednesday")) {
                timeTableList.add(new TimeTableModel(model.routineID, model.classID, model.subjectID, model.startTime, model.endTime,
                        model.day, model.subjectName, model.className, model.teachername, model.ending_ampm));
            } else if (tabPosition == 4 && model.day.equalsIgnoreCase("thursday")) {
                // As long as tabPosition stays 4, this is the only branch that can be taken.
                timeTableList.add(new TimeTableModel(model.routineID, model.classID, model.subjectID, model.startTime, model.endTime,
                        model.day, model.subjectName, model.className, model.teachername, model.ending_ampm));
            } else if (tabPosition == 5 && model.day.equalsIgnoreCase("friday")) {
                timeTableList.add(new TimeTableModel(model.routineID, model.classID, model.subjectID, model.startTime, model.endTime,
                        model.day, model.subjectName, model.className, model.teachername, model.ending_ampm));
            } else if (tabPosition == 6 && model.day.equalsIgnoreCase("saturday")) {
                timeTableList.add(new TimeTableModel(model.routineID, model.classID, model.subjectID, model.startTime, model.endTime,
                        model.day, model.subjectName, model.className, model.teachername, model.ending_ampm));
            }
        }

        // A new adapter is created on every refresh and swapped into the RecyclerView.
        timeTableAdapter = new TimeTableAdapter(getActivity(), timeTableList);
        recyclerView.setAdapter(timeTableAdapter);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Removal must match the registration in onStart. Unregistering a receiver that is not
        // registered throws IllegalArgumentException.
        getActivity().unregisterReceiver(viewTimeTable);
    }

    /**
     * Runs as the page is shown or hidden. On showing, a resumed fragment with no rows displays a
     * long "No data found" Snackbar on rootLayout.
     */
    @Override
    public void setMenuVisibility(final boolean visible) {
        super.setMenuVisibility(visible);
        if (visible) {
            isVisible = true;
            // The isResumed check ensures rootLayout has been bound before the Snackbar is built.
            if (isVisible && this.isResumed() && timeTableList.size() == 0) {
                Snackbar.make(rootLayout, "No data found", Snackbar.LENGTH_LONG).show();
            }
        }
    }
}
