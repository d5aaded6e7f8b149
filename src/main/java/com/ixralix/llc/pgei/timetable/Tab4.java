/*
 * Shows the Wednesday entries of the shared timetable in a vertical list, for the tab whose
 * tabPosition is 3. onCreateView inflates the common timetable layout, and onViewCreated binds the
 * views and labels the header column for the current user type. The list stays empty until a
 * "viewTimeTableTab" broadcast arrives. The receiver is live only between onStart and onStop and
 * calls setAdapterData, which filters the static TimeTableModel.timetableList into this fragment's
 * own list and attaches a new adapter. setMenuVisibility then shows a Snackbar when the page
 * appears with no rows.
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

public class Tab4 extends Fragment {

    RecyclerView recyclerView;
    TextView txtClass;

    LinearLayout rootLayout;
    boolean isVisible;
    TimeTableAdapter timeTableAdapter;

    /**
     * Holds only this tab's rows. It is cleared and refilled on each broadcast, and its size
     * decides whether the "No data found" Snackbar appears.
     */
    ArrayList<TimeTableModel> timeTableList = new ArrayList<>();

    /**
     * Day index tested in setAdapterData, where 0 is Sunday and 6 is Saturday, so 3 keeps only
     * Wednesday entries.
     */
    int tabPosition = 3;

    public Tab4() {
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // The view is not attached here (false) because the fragment manager adds the returned
        // view to container itself.
        return inflater.inflate(R.layout.layout_view_timetable, container, false);
    }


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        init(view);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);

        // Teachers see the header "Class" and students see "Teacher". Any other userType keeps the
        // text from the layout.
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
     * Reloads the list each time a "viewTimeTableTab" broadcast reaches this fragment. A receiver
     * registered without a handler runs onReceive on the main thread, so it can update the
     * RecyclerView directly.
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

        // Updates arrive only while the fragment is started. Tab4 through Tab7 all register this
        // same action, so one broadcast refreshes each started tab.
        getActivity().registerReceiver(viewTimeTable, new IntentFilter("viewTimeTableTab"));
    }

    /**
     * Rebuilds timeTableList from the static source, keeping entries whose day matches
     * tabPosition, compared without case. Example: with source days "Monday", "WEDNESDAY" and
     * "wednesday", the last two are copied and the first is skipped.
     */
    private void setAdapterData() {

        timeTableList.clear();
        for (int i = 0; i < TimeTableModel.timetableList.size(); i++) {

            TimeTableModel model = TimeTableModel.timetableList.get(i);
            if (tabPosition == 0 && model.day.equalsIgnoreCase("sunday")) {
                // Each kept entry is copied field by field into a new TimeTableModel, so this list
                // holds its own objects rather than the shared ones.
                timeTableList.add(new TimeTableModel(model.routineID, model.classID, model.subjectID, model.startTime, model.endTime,
                        model.day, model.subjectName, model.className, model.teachername, model.ending_ampm));
            } else if (tabPosition == 1 && model.day.equalsIgnoreCase("monday")) {
                timeTableList.add(new TimeTableModel(model.routineID, model.classID, model.subjectID, model.startTime, model.endTime,
                        model.day, model.subjectName, model.className, model.teachername, model.ending_ampm));
            } else if (tabPosition == 2 && model.day.equalsIgnoreCase("tuesday")) {
                timeTableList.add(new TimeTableModel(model.routineID, model.classID, model.subjectID, model.startTime, model.endTime,
                        model.day, model.subjectName, model.className, model.teachername, model.ending_ampm));
            } else if (tabPosition == 3 && model.day.equalsIgnoreCase("wednesday")) {
                // With tabPosition left at 3, this is the only branch that can match.
                timeTableList.add(new TimeTableModel(model.routineID, model.classID, model.subjectID, model.startTime, model.endTime,
                        model.day, model.subjectName, model.className, model.teachername, model.ending_ampm));
            } else if (tabPosition == 4 && model.day.equalsIgnoreCase("thursday")) {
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

        // A fresh adapter is built on every refresh, rather than notifying the existing one of
        // changes.
        timeTableAdapter = new TimeTableAdapter(getActivity(), timeTableList);
        recyclerView.setAdapter(timeTableAdapter);
    }

    @Override
    public void onStop() {
        super.onStop();

        // This call pairs with the registration in onStart. Unregistering a receiver that is not
        // registered throws IllegalArgumentException.
        getActivity().unregisterReceiver(viewTimeTable);
    }

    /**
     * When the page becomes visible while the fragment is resumed and no rows are loaded, a long
     * Snackbar saying "No data found" is shown on rootLayout.
     */
    @Override
    public void setMenuVisibility(final boolean visible) {
        super.setMenuVisibility(visible);
        if (visible) {
            isVisible = true;
            // The isResumed check keeps the Snackbar from being made before the view and
            // rootLayout have been bound.
            if (isVisible && this.isResumed() && timeTableList.size() == 0) {
                Snackbar.make(rootLayout, "No data found", Snackbar.LENGTH_LONG).show();
            }
        }
    }
}
