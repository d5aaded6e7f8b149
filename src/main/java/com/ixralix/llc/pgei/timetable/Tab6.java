/*
 * Lists the Friday entries of the shared timetable vertically, for the tab whose tabPosition is 5.
 * On view creation the widgets are bound and the header column is labelled by user type. The list
 * is filled only when a "viewTimeTableTab" broadcast arrives while the fragment is started. The
 * receiver calls setAdapterData, which filters the static TimeTableModel.timetableList by day into
 * a local list and attaches a new adapter. setMenuVisibility shows a Snackbar if the page appears
 * with that list still empty.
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

public class Tab6 extends Fragment {

    RecyclerView recyclerView;
    TextView txtClass;

    LinearLayout rootLayout;
    boolean isVisible;
    TimeTableAdapter timeTableAdapter;

    /**
     * This tab's own rows, rebuilt on every broadcast. An empty list leads to the "No data found"
     * Snackbar.
     */
    ArrayList<TimeTableModel> timeTableList = new ArrayList<>();

    /**
     * Day index tested in setAdapterData, where 0 is Sunday and 6 is Saturday, so 5 keeps Friday
     * entries.
     */
    int tabPosition = 5;

    public Tab6() {
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // The view is not attached here (false) because the fragment manager inserts the returned
        // view into container.
        return inflater.inflate(R.layout.layout_view_timetable, container, false);
    }


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        init(view);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);

        // Teachers get the header "Class" and students get "Teacher". Any other userType leaves
        // the layout's default text.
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
     * Triggers a reload on each "viewTimeTableTab" broadcast. onReceive runs on the main thread,
     * since no handler is given at registration, so the RecyclerView can be updated directly.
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

        // The receiver is active only while the fragment is started. Tab4 through Tab7 share this
        // action, so a single broadcast refreshes each started tab.
        getActivity().registerReceiver(viewTimeTable, new IntentFilter("viewTimeTableTab"));
    }

    /**
     * Rebuilds timeTableList from the static source, keeping entries whose day equals Friday,
     * ignoring case. Example: from the days "Monday", "FRIDAY" and "friday", two entries are
     * copied.
     */
    private void setAdapterData() {

        timeTableList.clear();
        for (int i = 0; i < TimeTableModel.timetableList.size(); i++) {

            TimeTableModel model = TimeTableModel.timetableList.get(i);
            if (tabPosition == 0 && model.day.equalsIgnoreCase("sunday")) {
                // Matches are copied field by field into new TimeTableModel objects instead of
                // sharing the source entries.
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
                // With tabPosition at 5, this is the one branch that can match.
                timeTableList.add(new TimeTableModel(model.routineID, model.classID, model.subjectID, model.startTime, model.endTime,
                        model.day, model.subjectName, model.className, model.teachername, model.ending_ampm));
            } else if (tabPosition == 6 && model.day.equalsIgnoreCase("saturday")) {
                timeTableList.add(new TimeTableModel(model.routineID, model.classID, model.subjectID, model.startTime, model.endTime,
                        model.day, model.subjectName, model.className, model.teachername, model.ending_ampm));
            }
        }

        // Every refresh replaces the adapter with a new one built on the rebuilt list.
        timeTableAdapter = new TimeTableAdapter(getActivity(), timeTableList);
        recyclerView.setAdapter(timeTableAdapter);
    }

    @Override
    public void onStop() {
        super.onStop();

        // Removal must pair with the registration in onStart. Unregistering a receiver that is not
        // registered throws IllegalArgumentException.
        getActivity().unregisterReceiver(viewTimeTable);
    }

    /**
     * When the page is shown while the fragment is resumed and holds no rows, a long "No data
     * found" Snackbar appears on rootLayout.
     */
    @Override
    public void setMenuVisibility(final boolean visible) {
        super.setMenuVisibility(visible);
        if (visible) {
            isVisible = true;
            // The isResumed check means the view, and so rootLayout, exists before the Snackbar is
            // made.
            if (isVisible && this.isResumed() && timeTableList.size() == 0) {
                Snackbar.make(rootLayout, "No data found", Snackbar.LENGTH_LONG).show();
            }
        }
    }
}
