/*
 * Lists the Saturday entries of the shared timetable vertically, for the tab whose tabPosition is
 * 6. View creation binds the widgets and labels the header column by user type. Rows are loaded
 * only when a "viewTimeTableTab" broadcast is received between onStart and onStop. That broadcast
 * calls setAdapterData, which filters the static TimeTableModel.timetableList into a local list
 * and sets a fresh adapter. setMenuVisibility shows a Snackbar when the page becomes visible with
 * nothing loaded.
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

public class Tab7 extends Fragment {

    RecyclerView recyclerView;
    TextView txtClass;

    LinearLayout rootLayout;
    boolean isVisible;
    TimeTableAdapter timeTableAdapter;

    /**
     * Holds this tab's filtered rows. They are cleared and refilled per broadcast, and an empty
     * list triggers the "No data found" Snackbar.
     */
    ArrayList<TimeTableModel> timeTableList = new ArrayList<>();

    /**
     * Day index tested in setAdapterData, where 0 is Sunday and 6 is Saturday, so this tab shows
     * Saturday.
     */
    int tabPosition = 6;

    public Tab7() {
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // The view is not attached here (false) because the fragment manager adds the returned
        // view to container.
        return inflater.inflate(R.layout.layout_view_timetable, container, false);
    }


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        init(view);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);

        // The header shows "Class" for teachers and "Teacher" for students. Other values of
        // userType keep the layout's text.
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
     * Reloads rows on every "viewTimeTableTab" broadcast. It is registered with no handler, so
     * onReceive runs on the main thread and can update views.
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

        // The receiver listens only while the fragment is started. Tab4 through Tab7 register the
        // same action, so one broadcast refreshes each started tab.
        getActivity().registerReceiver(viewTimeTable, new IntentFilter("viewTimeTableTab"));
    }

    /**
     * Rebuilds timeTableList from the static source, keeping entries whose day matches
     * tabPosition, compared without case. Example: from the days "Monday", "SATURDAY" and
     * "saturday", the two Saturday entries are kept.
     */
    private void setAdapterData() {

        timeTableList.clear();
        for (int i = 0; i < TimeTableModel.timetableList.size(); i++) {

            TimeTableModel model = TimeTableModel.timetableList.get(i);
            if (tabPosition == 0 && model.day.equalsIgnoreCase("sunday")) {
                // Each match becomes a new TimeTableModel carrying the same values, so this list
                // does not hold the shared objects.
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
                timeTableList.add(new TimeTableModel(model.routineID, model.classID, model.subjectID, model.startTime, model.endTime,
                        model.day, model.subjectName, model.className, model.teachername, model.ending_ampm));
            } else if (tabPosition == 5 && model.day.equalsIgnoreCase("friday")) {
                timeTableList.add(new TimeTableModel(model.routineID, model.classID, model.subjectID, model.startTime, model.endTime,
                        model.day, model.subjectName, model.className, model.teachername, model.ending_ampm));
            } else if (tabPosition == 6 && model.day.equalsIgnoreCase("saturday")) {
                // While tabPosition is 6, this is the only branch that can match.
                timeTableList.add(new TimeTableModel(model.routineID, model.classID, model.subjectID, model.startTime, model.endTime,
                        model.day, model.subjectName, model.className, model.teachername, model.ending_ampm));
            }
        }

        // A new adapter is created on each refresh rather than updating the old one.
        timeTableAdapter = new TimeTableAdapter(getActivity(), timeTableList);
        recyclerView.setAdapter(timeTableAdapter);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Must match the registration in onStart. Unregistering a receiver that is not registered
        // throws IllegalArgumentException.
        getActivity().unregisterReceiver(viewTimeTable);
    }

    /**
     * On becoming visible, a resumed fragment with no rows shows a long "No data found" Snackbar
     * on rootLayout.
     */
    @Override
    public void setMenuVisibility(final boolean visible) {
        super.setMenuVisibility(visible);
        if (visible) {
            isVisible = true;
            // The isResumed check ensures rootLayout is bound before the Snackbar is created.
            if (isVisible && this.isResumed() && timeTableList.size() == 0) {
                Snackbar.make(rootLayout, "No data found", Snackbar.LENGTH_LONG).show();
            }
        }
    }
}
