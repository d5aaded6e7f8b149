/*
 * Shows a week of class routines, one tab per day. onCreate reads an optional class id (null
 * becomes empty), builds a non-cancelable progress dialog, then sets up tabs and pager and jumps
 * to today. onStart registers the "viewTimeTable" receiver before asking UtilFunctions for the
 * routine, so the reply cannot arrive unheard. onStop undoes the registration and closes the
 * dialog. Tab order, DAYS and DayPager positions must all agree, with index 0 as Sunday.
 */
package com.ixralix.llc.pgei.timetable;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.ixralix.llc.pgei.MainActivity;
import com.ixralix.llc.pgei.R;
import com.ixralix.llc.pgei.control.AppData;
import com.ixralix.llc.pgei.control.UtilFunctions;

import java.util.Calendar;

/**
 * The weekly timetable: one tab per weekday (Tab1 = Sunday .. Tab7 = Saturday), today's tab
 * selected. UtilFunctions.getTimetable fills TimeTableModel.timetableList and broadcasts
 * "viewTimeTable", which only Tab1 hears; this screen passes it on as "viewTimeTableTab" so every
 * tab fills its day, and sends "viewTimeTableTab" again on each tab change.
 */
public class TimeTable extends AppCompatActivity {

    /**
     * Index 0 is Sunday because the today offset in init counts from Calendar.SUNDAY. Reordering
     * these entries would put the tabs out of step with that offset and with DayPager.
     */
    public static final String[] DAYS = {"Sunday", "Monday", "Tuesday", "Wednesday", "Thursday",
            "Friday", "Saturday"};

    ViewPager viewPager;
    TabLayout tabLayout;
    ImageButton backbtn;
    Button btnHome;
    TextView txttitle;
    ProgressDialog progressDialog;
    UtilFunctions utilFunctions;
    /**
     * Passed unchanged to getTimetable on each start, and left empty when the launching intent
     * carries no "classID".
     */
    String classID = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notice_list);
        setTitle("");

        utilFunctions = new UtilFunctions();
        utilFunctions.initializeVariables(this);

        // getStringExtra gives null when the extra is missing, so the next lines turn null into an
        // empty string.
        classID = getIntent().getStringExtra("classID");
        if (classID == null) {
            classID = "";
        }

        // Built before init and onStart because onStart hands it to getTimetable. Being
        // non-cancelable, the back key cannot dismiss it while loading.
        progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(false);
        progressDialog.setMessage("Loading...");

        init();
    }

    private void init() {
        txttitle = findViewById(R.id.txttitle);
        tabLayout = findViewById(R.id.tabLayout);
        viewPager = findViewById(R.id.pager);
        backbtn = findViewById(R.id.backbtn);
        btnHome = findViewById(R.id.btnHome);

        txttitle.setText("Time Table");

        tabLayout.setVisibility(View.VISIBLE);
        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        for (int i = 0; i < DAYS.length; i++) {
            tabLayout.addTab(tabLayout.newTab().setText(DAYS[i]));
        }

        // The adapter creates the seven fragments in the same order as the tabs added above.
        viewPager.setAdapter(new DayPager(getSupportFragmentManager()));
        // All seven tabs stay alive so each one hears the refresh broadcasts.
        viewPager.setOffscreenPageLimit(DAYS.length - 1);
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                viewPager.setCurrentItem(tab.getPosition());
                // Only a local broadcast goes out on a tab change, and no new request is made. The
                // loaded list is reused.
                sendBroadcast(new Intent("viewTimeTableTab"));
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });

        // The tabs run from Sunday, so today's tab is DAY_OF_WEEK counted from Calendar.SUNDAY.
        int today = Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
        // Example: on a Wednesday, DAY_OF_WEEK is 4 and Calendar.SUNDAY is 1, giving 3, which is
        // "Wednesday" at DAYS[3]. Because the listener is already attached, selecting that tab
        // also sends "viewTimeTableTab".
        viewPager.setCurrentItem(today);
        TabLayout.Tab todayTab = tabLayout.getTabAt(today);
        // today is always 0..6, so getTabAt finds a tab here. On a Sunday, tab 0 is already
        // selected from addTab, so select() reaches onTabReselected and nothing is broadcast.
        if (todayTab != null) {
            todayTab.select();
        }

        backbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        btnHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                // The empty "url" extra is handed to MainActivity unchanged.
                intent.putExtra("url", "");
                startActivity(intent);
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registered on every start and paired with the unregister in onStop. A reply arriving
        // after onStop is not passed on to the tabs.
        registerReceiver(timetableLoaded, new IntentFilter("viewTimeTable"));
        // The timetable is requested again each time the screen comes back to the foreground, not
        // only on first creation.
        utilFunctions.getTimetable(this, AppData.userID, AppData.userType, classID, progressDialog);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Safe to call here because onStart always registers first. Unregistering a receiver that
        // was never registered throws IllegalArgumentException.
        unregisterReceiver(timetableLoaded);
        // Closing the dialog keeps it from being left on screen over a stopped activity when a
        // load is still running.
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * The timetable arrived: tell every day tab (Tab2..Tab7 listen only to "viewTimeTableTab").
     */
    BroadcastReceiver timetableLoaded = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Relays the load under the name that all seven tabs listen to.
            sendBroadcast(new Intent("viewTimeTableTab"));
        }
    };

    /**
     * Tab1..Tab7 in Sunday..Saturday order.
     */
    private static class DayPager extends FragmentStatePagerAdapter {

        DayPager(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Positions 0..5 map to Tab1..Tab6. The default branch returns Tab7 for position 6 and
            // for any other value.
            switch (position) {
                case 0:
                    return new Tab1();
                case 1:
                    return new Tab2();
                case 2:
                    return new Tab3();
                case 3:
                    return new Tab4();
                case 4:
                    return new Tab5();
                case 5:
                    return new Tab6();
                default:
                    return new Tab7();
            }
        }

        @Override
        public int getCount() {
            // Tied to DAYS, so a changed day list also changes the page count. Any extra position
            // would fall to Tab7 in getItem.
            return DAYS.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Titles come from DAYS, so they match the tab texts added in init.
            return DAYS[position];
        }
    }
}
