/*
 * Builds the instructor's home screen on the shared student home layout. onCreate finds the views,
 * hides the sections a teacher does not use, fills the profile card from stored teacher data and
 * the launch intent, and shows shortcut tiles from the local database before replacing them from
 * the server. onStart registers two broadcast receivers, asks for this month's attendance counts,
 * and shows cached notices before refreshing them. The receivers then redraw the pie chart or
 * reload the notice strip when their broadcasts arrive, and onStop unregisters both. A floating
 * action menu sits over the screen; while it is open, a tile or toolbar-button click only closes
 * it. The shortcut and notice lists are static lists on their model classes, so they are cleared
 * before being refilled.
 */
package com.ixralix.llc.pgei;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.ixralix.llc.pgei.adapters.HomeAdapter;
import com.ixralix.llc.pgei.adapters.NoticeAdapter;
import com.ixralix.llc.pgei.adapters.ShortCutItemAdapter;
import com.ixralix.llc.pgei.attendance.AttendanceActivity;
import com.ixralix.llc.pgei.control.AppData;
import com.ixralix.llc.pgei.control.MyGridView;
import com.ixralix.llc.pgei.control.UtilFunctions;
import com.ixralix.llc.pgei.databasehelper.DataBaseHelper;
import com.ixralix.llc.pgei.databasehelper.DataStoring;
import com.ixralix.llc.pgei.library.FloatingActionButton;
import com.ixralix.llc.pgei.library.FloatingActionMenu;
import com.ixralix.llc.pgei.library.SubActionButton;
import com.ixralix.llc.pgei.model.NoticeModel;
import com.ixralix.llc.pgei.model.ShortCutModel;
import com.ixralix.llc.pgei.noticeboard.NoticeBoard;
import com.ixralix.llc.pgei.timetable.TimeTable;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lecho.lib.hellocharts.model.PieChartData;
import lecho.lib.hellocharts.model.SliceValue;
import lecho.lib.hellocharts.view.PieChartView;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Activity for the instructor's home: the student home's layout with the parts a teacher has no
 * use for (fee chart, test papers and quizzes, support contacts) hidden.
 */
public class Teacher_HomeActivity extends AppCompatActivity implements OnClickListener {

    /**
     * Holds the eight fixed teacher tiles built from nameStr and images; the server-driven
     * shortcut tiles go in gridView instead.
     */
    MyGridView mainGridView;
    LinearLayout profile, logout, btnHome;
    ImageView userImage, schoolLogo, btnTimeTable;
    Button btnSearch, btnHome_top;
    TextView txtTeacherName, txtDesignation, txtUserName, txtSex;
    /**
     * Built by fabButtonAction during init. Its open state gates the tile and button handlers, so
     * it must exist before any click can arrive.
     */
    FloatingActionMenu fam;
    FloatingActionButton fab;
    CoordinatorLayout rootLayout;
    /**
     * Overlay shown while the floating menu is open and hidden when it closes; the menu's state
     * listener sets it.
     */
    View layerview;
    /**
     * Non-cancelable "Loading..." dialog that onStart hands to getAttendanceCount.
     */
    ProgressDialog progressDialog;
    UtilFunctions utilFunctions;
    DataBaseHelper dataBaseHelper;
    DataStoring dataStoring;

    //Notice board
    RecyclerView noticeScrollRecycler;
    /**
     * Recreated on every onStart over the static NoticeModel.noticeList, and passed with the
     * recycler to AppData.getNoticeData.
     */
    NoticeAdapter noticeAdapter;

    //shortcut menu
    GridView gridView;
    /**
     * Backed by the static ShortCutModel.shortCutItemList. Every clear or add on that list must be
     * followed by notifyDataSetChanged to keep the grid in step.
     */
    ShortCutItemAdapter shortCutItemAdapter;

    //attendance
    PieChartView attendanceChart;
    /**
     * Set by attendanceChart and read later by the chart's click listener, so the report gets the
     * value from the latest broadcast.
     */
    int daysInMonth;
    int month; // 1-based
    /**
     * Like month, read once from the device calendar in onCreate. onStart sends both to
     * getAttendanceCount, and attendanceChart uses them for the month length.
     */
    int year;

    /**
     * nameStr and images are parallel arrays; the click handler dispatches on these labels.
     */
    String[] nameStr = {"View\n Attendance", "Time \nTable", "Class\n Routine", "Lesson\n Plan",
            "Add Lesson\n Plan", "Notice \nBoard", "All\n Notices", "My\n Profile"};
    /**
     * Index i is drawn beside nameStr[i], so a new tile needs an entry at the same position in
     * both arrays.
     */
    int[] images = {R.drawable.calendar, R.drawable.classroutine, R.drawable.classinfo, R.drawable.subject,
            R.drawable.subjecticon, R.drawable.noticeboard, R.drawable.message,
            R.drawable.teacher};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reuses the student home layout. init maps the teacher text onto its student-named views,
        // and the unused sections are hidden afterwards.
        setContentView(R.layout.activity_student__home);
        setTitle("");
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        Calendar calendar = Calendar.getInstance();
        year = calendar.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based, so January gives 1 here; attendanceChart subtracts 1 again
        // when building its GregorianCalendar.
        month = calendar.get(Calendar.MONTH) + 1;

        utilFunctions = new UtilFunctions();
        utilFunctions.initializeVariables(this);

        // init must run before hideStudentParts, because hideSection compares against rootLayout
        // and attendanceChart, which init assigns. init also builds the floating menu that every
        // click handler below checks.
        init();
        hideStudentParts();

        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Loading...");
        progressDialog.setCancelable(false);

        dataStoring = new DataStoring(getApplicationContext());
        dataBaseHelper = new DataBaseHelper(this);

        // saveTeacherDetail order: 0 name, 1 code, 2 designation, 3 username, 4 banner, 5 profile, 6 sex.
        String[] teacherData = dataStoring.getTeacherData();
        // The title shows the stored teacher name, index 0 of the saved array.
        TextView txttitle = (TextView) findViewById(R.id.txttitle);
        txttitle.setText(teacherData[0]);

        Intent intent = getIntent();
        String imgpath = intent.getStringExtra("imgpath");
        String userName = intent.getStringExtra("username");
        intent.getStringExtra("email");
        intent.getStringExtra("password");
        // A missing imgpath becomes empty, so the containment check and URL join below never see
        // null; an empty path then resolves to baseUrl + "admin/".
        if (imgpath == null) {
            imgpath = "";
        }
        // Without a username in the intent, the first entry of the stored user data is used.
        if (userName == null) {
            userName = dataStoring.getUserData()[0];
        }

        //refresh the stored profile from the server
        utilFunctions.getUserData(AppData.userID, AppData.clientID, "teacher", AppData.branchID, Teacher_HomeActivity.this);

        String imagepath = imgpath;
        // Paths that already contain the checked storage host are used as given. Any other path is
        // taken as relative to the site's admin folder, e.g. "img/a.jpg" becomes baseUrl +
        // "admin/img/a.jpg".
        if (!imgpath.contains("s3.amazonaws")) {
            imagepath = AppData.baseUrl + "admin/" + imgpath;
        }
        // Loaded as a bitmap so that setResource below can wrap it in a circular drawable instead
        // of showing the square crop.
        Glide.with(this).load(imagepath).asBitmap().
                centerCrop().
                placeholder(R.drawable.profile_demo).
                into(new BitmapImageViewTarget(userImage) {
                    @Override
                    protected void setResource(Bitmap resource) {
                        RoundedBitmapDrawable circularBitmapDrawable =
                                RoundedBitmapDrawableFactory.create(getResources(), resource);
                        circularBitmapDrawable.setCircular(true);
                        userImage.setImageDrawable(circularBitmapDrawable);
                    }
                });
        Glide.with(this).load(AppData.schoolLogo)
                .asBitmap()
                .placeholder(R.drawable.appicon)
                .into(schoolLogo);

        txtTeacherName.setMaxLines(2);
        // With an empty designation (index 2) the bare username is shown; otherwise the
        // designation is appended in parentheses, e.g. "user1 (Lecturer)".
        if (teacherData[2].isEmpty()) {
            txtTeacherName.setText(userName);
        } else {
            txtTeacherName.setText(userName + " (" + teacherData[2] + ")");
        }
        // Html.fromHtml renders the bold labels; indexes 2, 3 and 6 follow the stored order noted
        // above.
        txtDesignation.setText(Html.fromHtml("<b>Designation</b>: " + teacherData[2]));
        txtUserName.setText(Html.fromHtml("<b>Username</b>: " + teacherData[3]));
        txtSex.setText(Html.fromHtml("<b>Gender</b>: " + teacherData[6]));

        //shortcut menu: cached items first, then the server copy
        shortCutItemAdapter = new ShortCutItemAdapter(Teacher_HomeActivity.this, ShortCutModel.shortCutItemList);
        gridView.setAdapter(shortCutItemAdapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // While the floating menu is open, the tap only closes it; otherwise the tile's
                // url is opened in MainActivity.
                if (fam.isOpen()) {
                    fam.close(true);
                } else {
                    Intent shortcutIntent = new Intent(getApplicationContext(), MainActivity.class);
                    shortcutIntent.putExtra("url", ShortCutModel.shortCutItemList.get(position).url);
                    startActivity(shortcutIntent);
                }
            }
        });
        // The list is static and may still hold items from an earlier screen, so it is emptied
        // before the cache is read; the adapter already points at this same list.
        if (ShortCutModel.shortCutItemList.size() > 0) {
            ShortCutModel.shortCutItemList.clear();
        }
        // Columns 3, 4 and 5 of each cached row are passed in the same argument order (title,
        // image, url) that getShortCutItem uses when saving.
        Cursor shortcutData = dataBaseHelper.getShortCutIcon(AppData.userID, AppData.userType);
        if (shortcutData.moveToFirst()) {
            do {
                ShortCutModel.shortCutItemList.add(new ShortCutModel(shortcutData.getString(3),
                        shortcutData.getString(4), shortcutData.getString(5)));
            } while (shortcutData.moveToNext());
            shortCutItemAdapter.notifyDataSetChanged();
        }
        shortcutData.close();
        // Runs after the cache is shown. A successful response replaces the list; after a network
        // error the cached tiles remain.
        getShortCutItem();

        gridViewAction();

        // Any touch on the background closes the menu. Returning false leaves the touch
        // unconsumed, so other handlers still get it.
        rootLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                fam.close(true);
                return false;
            }
        });

        // The notice strip scrolls sideways; its adapter is attached in onStart.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(Teacher_HomeActivity.this);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        noticeScrollRecycler.setLayoutManager(linearLayoutManager);

        //send the token to server once
        if (dataStoring.getToken()[1].equalsIgnoreCase("false")) {
            // The token is sent only when the second stored token value reads "false", in any
            // case; any other value skips sending.
            AppData.sendTokenToServer(this, AppData.userType);
        }

        AppData.checkForUpdate(Teacher_HomeActivity.this);
    }

    /**
     * Binds views by id and maps the teacher fields onto the layout's student-named views: name,
     * date of birth, father and mother become name, designation, username and gender. It then
     * builds the floating menu and routes six clickable views to onClick.
     */
    private void init() {
        gridView = (GridView) findViewById(R.id.gridView);
        mainGridView = (MyGridView) findViewById(R.id.mainGridView);
        profile = (LinearLayout) findViewById(R.id.profile);
        logout = (LinearLayout) findViewById(R.id.logout);
        userImage = (ImageView) findViewById(R.id.userImage);
        txtTeacherName = (TextView) findViewById(R.id.txtStudentName);
        txtDesignation = (TextView) findViewById(R.id.txtDob);
        txtUserName = (TextView) findViewById(R.id.txtFatherName);
        txtSex = (TextView) findViewById(R.id.txtMotherName);
        rootLayout = (CoordinatorLayout) findViewById(R.id.rootLayout);
        layerview = findViewById(R.id.layerview);
        noticeScrollRecycler = (RecyclerView) findViewById(R.id.noticeScrollRecycler);
        btnHome = (LinearLayout) findViewById(R.id.btnHome);
        attendanceChart = (PieChartView) findViewById(R.id.attendanceChart);
        schoolLogo = (ImageView) findViewById(R.id.schoolLogo);
        btnTimeTable = (ImageView) findViewById(R.id.btnTimeTable);
        btnHome_top = (Button) findViewById(R.id.btnHome_top);
        btnSearch = (Button) findViewById(R.id.btnSearch);

        // The menu must exist before any click arrives, since onClick and the tile handlers first
        // ask fam.isOpen.
        fabButtonAction();

        profile.setOnClickListener(this);
        logout.setOnClickListener(this);
        btnHome.setOnClickListener(this);
        btnTimeTable.setOnClickListener(this);
        btnHome_top.setOnClickListener(this);
        btnSearch.setOnClickListener(this);
    }

    /**
     * Hides the student-only sections of the shared layout: fee chart, test papers, quizzes and
     * support contacts.
     */
    private void hideStudentParts() {
        // The fee chart is hidden along with its enclosing cards, stopping below the first
        // container that also holds the attendance chart, so the attendance chart stays visible
        // when both share a row.
        hideSection(findViewById(R.id.feeChart), attendanceChart);
        int[] ids = {R.id.testPaperLayout, R.id.gridtestpaper, R.id.quizLayout, R.id.gridtestquiz,
                R.id.callmanager, R.id.gridViewcallmgt};
        // Ids absent from the layout give null and are skipped. Each of these views is hidden on
        // its own, without its containers.
        for (int id : ids) {
            View view = findViewById(id);
            if (view != null) {
                view.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Hides view together with its enclosing containers (e.g. the card with its label), climbing
     * up to, but not including, the first container that also holds keep.
     */
    private void hideSection(View view, View keep) {
        // A missing view leaves the layout untouched.
        if (view == null) {
            return;
        }
        View hide = view;
        ViewParent parent = view.getParent();
        // Climbing stops at the root layout, at the activity's content frame, at a parent that is
        // not a ViewGroup, or at a container holding keep. For example, with the fee chart inside
        // a card inside a row that also holds the attendance chart, the card is hidden and the row
        // is kept.
        while (parent instanceof ViewGroup && parent != rootLayout
                && ((View) parent).getId() != android.R.id.content && !isAncestor((View) parent, keep)) {
            hide = (View) parent;
            parent = parent.getParent();
        }
        // If the very first parent already holds keep, only view itself is hidden.
        hide.setVisibility(View.GONE);
    }

    /**
     * Walks up from view's parent to the top and returns true once ancestor is met. A null view
     * counts as inside every ancestor, so hideSection with a null keep hides only the view itself.
     */
    private boolean isAncestor(View ancestor, View view) {
        if (view == null) {
            return true;
        }
        ViewParent parent = view.getParent();
        while (parent != null) {
            if (parent == ancestor) {
                return true;
            }
            parent = parent.getParent();
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        // An open menu turns any click into a close, so the first tap after the menu opens never
        // navigates.
        if (fam.isOpen()) {
            fam.close(true);
        } else {
            switch (v.getId()) {
                case R.id.btnHome:
                case R.id.btnHome_top:
                    openPage("");
                    break;
                case R.id.btnSearch:
                    Intent searchIntent = new Intent(getApplicationContext(), SearchActivity.class);
                    // Marks the caller as the teacher screen under the "activity" extra.
                    searchIntent.putExtra("activity", "teacher");
                    startActivity(searchIntent);
                    break;
                case R.id.btnTimeTable:
                    openTimeTable();
                    break;
                case R.id.logout:
                    AppData.logout(Teacher_HomeActivity.this);
                    break;
                case R.id.profile:
                    openPage("profile/instructor");
                    break;
            }
        }
    }

    /**
     * Starts MainActivity with the given site path in its "url" extra, the same extra the shortcut
     * tiles use for their own urls.
     */
    private void openPage(String url) {
        Intent intent = new Intent(getApplicationContext(), MainActivity.class);
        intent.putExtra("url", url);
        startActivity(intent);
    }

    private void openTimeTable() {
        Intent intent = new Intent(getApplicationContext(), TimeTable.class);
        // A teacher's timetable is not tied to one class.
        intent.putExtra("classID", "");
        startActivity(intent);
    }

    /**
     * Binds the eight fixed tiles and dispatches on the clicked tile's label rather than its
     * position. Reordering nameStr and images together keeps each tile's action, but a label
     * changed without its branch here makes the tile do nothing.
     */
    private void gridViewAction() {
        HomeAdapter homeAdapter = new HomeAdapter(Teacher_HomeActivity.this, nameStr, images);
        mainGridView.setAdapter(homeAdapter);
        mainGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                if (fam.isOpen()) {
                    fam.close(true);
                    return;
                }
                String txtname = nameStr[position];
                if (txtname.equalsIgnoreCase("View\n Attendance")) {
                    startActivity(new Intent(getApplicationContext(), AttendanceActivity.class));
                } else if (txtname.equalsIgnoreCase("Time \nTable")) {
                    openTimeTable();
                } else if (txtname.equalsIgnoreCase("Class\n Routine")) {
                    openPage("classroutine/instructor");
                } else if (txtname.equalsIgnoreCase("Lesson\n Plan")) {
                    startActivity(new Intent(getApplicationContext(), ViewLessonPlan.class));
                } else if (txtname.equalsIgnoreCase("Add Lesson\n Plan")) {
                    startActivity(new Intent(getApplicationContext(), LessonPlan.class));
                } else if (txtname.equalsIgnoreCase("Notice \nBoard")) {
                    startActivity(new Intent(getApplicationContext(), NoticeBoard.class));
                } else if (txtname.equalsIgnoreCase("All\n Notices")) {
                    openPage("noticeboard/instructor");
                } else if (txtname.equalsIgnoreCase("My\n Profile")) {
                    openPage("profile/instructor");
                }
            }
        });
    }

    /**
     * Draws the month's attendance pie from the broadcast counts: present, absent and leave
     * slices, plus a fourth, unlabeled slice sized by the month's days less holidays. The present
     * count is shown in the center circle.
     */
    private void attendanceChart(final int present, final int absent, final int leave, int holiday) {
        int labelTextSize, centerTextSize;
        // Text sizes depend on AppData.screenSize: above 6 and below 10 gives 14/17, 10 or more
        // gives 17/20, and anything else 10/14. For example, 7 gives label 14 and center 17.
        if (AppData.screenSize > 6 && AppData.screenSize < 10) {
            labelTextSize = 14;
            centerTextSize = 17;
        } else {
            labelTextSize = 10;
            centerTextSize = 14;
        }
        if (AppData.screenSize >= 10) {
            labelTextSize = 17;
            centerTextSize = 20;
        }

        // Working days of the current month: its days less week-offs and holidays.
        daysInMonth = new GregorianCalendar(year, month - 1, 1).getActualMaximum(Calendar.DAY_OF_MONTH);
        // For example, a 31-day month with 4 holidays gives 27. The result stays in the field so
        // the click listener can report it.
        daysInMonth -= holiday;
        List<SliceValue> pieData = new ArrayList<>();
        pieData.add(new SliceValue(present, ContextCompat.getColor(this, R.color.green)).setLabel("" + present));
        pieData.add(new SliceValue(absent, ContextCompat.getColor(this, R.color.absent_color)).setLabel("" + absent));
        pieData.add(new SliceValue(leave, ContextCompat.getColor(this, R.color.leavecolro)).setLabel("" + leave));
        // This slice is not reduced by the present, absent or leave counts, so it is drawn at the
        // full working-day size beside them.
        pieData.add(new SliceValue(daysInMonth, ContextCompat.getColor(this, R.color.icon_color)));
        PieChartData pieChartData = new PieChartData(pieData);
        pieChartData.setHasLabels(true).setValueLabelTextSize(labelTextSize);
        pieChartData.setHasCenterCircle(true).setCenterText1("" + present).setCenterText1FontSize(centerTextSize).
                setCenterText1Color(Color.parseColor("#FFFFFF"));
        attendanceChart.setPieChartData(pieChartData);
        // Each call replaces the listener. Its captured counts come from this broadcast, and the
        // day count is read from the field at click time.
        attendanceChart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                utilFunctions.viewAttendanceReport(Teacher_HomeActivity.this, "teacher", daysInMonth,
                        present, absent, leave);
            }
        });
    }

    /**
     * Attendance counts broadcast by UtilFunctions.getAttendanceCount.
     */
    private BroadcastReceiver attandanceUI = new BroadcastReceiver() {
        // Missing extras fall back to 0, so a broadcast without holidays uses the whole month for
        // the fourth slice.
        @Override
        public void onReceive(Context context, Intent intent) {
            attendanceChart(intent.getIntExtra("present", 0), intent.getIntExtra("absent", 0),
                    intent.getIntExtra("leave", 0), intent.getIntExtra("holidays", 0));
        }
    };

    /**
     * Reloads the notice strip when a "reloadnotices" broadcast arrives.
     */
    private BroadcastReceiver noticesReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Reuses the adapter created in the latest onStart.
            AppData.getNoticeData(Teacher_HomeActivity.this, noticeScrollRecycler, noticeAdapter);
        }
    };

    @Override
    public void onStart() {
        super.onStart();
        // Paired with the unregister calls in onStop.
        registerReceiver(attandanceUI, new IntentFilter("attandanceUI"));
        registerReceiver(noticesReceiver, new IntentFilter("reloadnotices"));
        // Requested after registration so the resulting attandanceUI broadcast has a receiver; the
        // counts are for the month and year fixed in onCreate.
        utilFunctions.getAttendanceCount(this, progressDialog, month, year);

        // A new adapter is created on each start over the shared static notice list, tagged
        // "Horizontalscroll" for the strip.
        noticeAdapter = new NoticeAdapter(this, NoticeModel.noticeList, "Horizontalscroll");
        noticeScrollRecycler.setAdapter(noticeAdapter);
        try {
            // Skipped when the user or client id is empty. A non-numeric id makes parseInt throw;
            // the catch below prints the trace, and the server refresh is skipped.
            if (!AppData.userID.isEmpty() && !AppData.clientID.isEmpty()) {
                // The cached notices are shown first, then refreshed from the server.
                NoticeModel.noticeList.clear();
                Cursor noticesData = dataBaseHelper.getAllNotices(Integer.parseInt(AppData.userID), AppData.userType,
                        Integer.parseInt(AppData.clientID));
                if (noticesData.moveToFirst()) {
                    do {
                        // Column 1 is read as an int and turned into the id string; columns 2 to
                        // 10 pass to the constructor in order.
                        NoticeModel.noticeList.add(new NoticeModel(noticesData.getInt(1) + "",
                                noticesData.getString(2), noticesData.getString(3), noticesData.getString(4),
                                noticesData.getString(5), noticesData.getString(6), noticesData.getString(7),
                                noticesData.getString(8), noticesData.getString(9), noticesData.getString(10)));
                    } while (noticesData.moveToNext());
                }
                noticesData.close();
                noticeAdapter.notifyDataSetChanged();
                AppData.getNoticeData(this, noticeScrollRecycler, noticeAdapter);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // A "launch" marker opens the full notice board on top of this screen. It is checked on
        // every start.
        if (AppData.noticeActivity.equalsIgnoreCase("launch")) {
            startActivity(new Intent(getApplicationContext(), NoticeBoard.class));
        }
    }

    /**
     * Builds the bottom-left menu button with four sub-buttons (notices, help, share, attendance)
     * spread over an arc set by AppData's radius and angles. Each sub-button starts its action and
     * then closes the menu.
     */
    private void fabButtonAction() {
        ImageView fabIcon = new ImageView(this);
        fabIcon.setImageResource(R.drawable.ic_menu_black_24dp);
        fab = new FloatingActionButton.Builder(this)
                .setContentView(fabIcon).build();
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(AppData.fabDimens, AppData.fabDimens,
                Gravity.LEFT | Gravity.BOTTOM);
        lp.setMargins(10, 0, 0, AppData.marginBottom);
        fab.setLayoutParams(lp);

        // One builder makes all four sub-buttons; each build uses the content view set just before
        // it.
        SubActionButton.Builder itemBuilder = new SubActionButton.Builder(this);
        itemBuilder.setLayoutParams(new FrameLayout.LayoutParams(AppData.subfabDimens, AppData.subfabDimens));

        ImageView noticeIcon = new ImageView(this);
        noticeIcon.setImageResource(R.drawable.fabnotice);
        SubActionButton btnnotice = itemBuilder.setContentView(noticeIcon).build();

        ImageView helpIcon = new ImageView(this);
        helpIcon.setImageResource(R.drawable.fabhelp);
        SubActionButton fHelp = itemBuilder.setContentView(helpIcon).build();

        ImageView attendanceIcon = new ImageView(this);
        attendanceIcon.setImageResource(R.drawable.fabattendance);
        SubActionButton btnattendance = itemBuilder.setContentView(attendanceIcon).build();

        ImageView shareIcon = new ImageView(this);
        shareIcon.setImageResource(R.drawable.ic_share_black_24dp);
        SubActionButton btShare = itemBuilder.setContentView(shareIcon).build();

        fam = new FloatingActionMenu.Builder(this)
                .addSubActionView(btnnotice)
                .addSubActionView(fHelp)
                .addSubActionView(btShare)
                .addSubActionView(btnattendance)
                .attachTo(fab)
                .setRadius(AppData.radious)
                .setStartAngle(AppData.startAngle)
                .setEndAngle(AppData.endAngle)
                .build();

        btnnotice.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(getApplicationContext(), NoticeBoard.class));
                fam.close(true);
            }
        });
        fHelp.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(getApplicationContext(), HelpActivity.class));
                fam.close(true);
            }
        });
        btnattendance.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(getApplicationContext(), AttendanceActivity.class));
                fam.close(true);
            }
        });
        btShare.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Subject Here");
                // The shared text is the app's store page link, built from this package name.
                shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id="
                        + getPackageName() + "&hl=en_IN");
                startActivity(Intent.createChooser(shareIntent, "Share via"));
                fam.close(true);
            }
        });
        // The overlay follows the menu state, whichever way the menu is opened or closed.
        fam.setStateChangeListener(new FloatingActionMenu.MenuStateChangeListener() {
            @Override
            public void onMenuOpened(FloatingActionMenu menu) {
                layerview.setVisibility(View.VISIBLE);
            }

            @Override
            public void onMenuClosed(FloatingActionMenu menu) {
                layerview.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Shortcut items from the server, replacing the cached ones.
     */
    private void getShortCutItem() {
        // With nothing cached, the section starts hidden and only shows again if the server
        // returns at least one item.
        final LinearLayout gridLayout = (LinearLayout) findViewById(R.id.gridLayout);
        if (ShortCutModel.shortCutItemList.isEmpty()) {
            gridLayout.setVisibility(View.GONE);
        }
        String url = AppData.baseUrl + "shortcutmenu/userapi";
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // A successful response clears both the database cache and the static list
                        // before parsing, so an error flag or bad JSON leaves both empty and the
                        // section hidden.
                        dataBaseHelper.deleteShortCutIcon();
                        ShortCutModel.shortCutItemList.clear();
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            if (jsonObject.getString("error").equalsIgnoreCase("true")) {
                                gridLayout.setVisibility(View.GONE);
                            } else {
                                JSONArray menus_data = jsonObject.getJSONArray("menus");
                                for (int i = 0; i < menus_data.length(); i++) {
                                    JSONObject jobj = menus_data.getJSONObject(i);
                                    String title = jobj.getString("title");
                                    String image = jobj.getString("image");
                                    String url = jobj.getString("url");
                                    ShortCutModel.shortCutItemList.add(new ShortCutModel(title, image, url));
                                    dataBaseHelper.saveShortCutIcon(AppData.userID, AppData.userType, title, image, url);
                                }
                                // For example, three menus show the section with three tiles,
                                // while zero menus hide it.
                                gridLayout.setVisibility(menus_data.length() == 0 ? View.GONE : View.VISIBLE);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            gridLayout.setVisibility(View.GONE);
                        }
                        // Runs in every success path, including a parse failure, so the grid
                        // matches the emptied or refilled list.
                        shortCutItemAdapter.notifyDataSetChanged();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The cached shortcuts stay.
                Log.e("Volley Error", error.toString());
            }
        }) {
            @Override
            public Map<String, String> getParams() {
                // Sent as POST form fields; the user type and id select which shortcuts come back.
                Map<String, String> params = new HashMap<String, String>();
                params.put("userType", AppData.userType);
                params.put("userID", AppData.userID);
                return params;
            }

            // Allows up to 2 retries after the first try. The timeout starts at 10000 ms and
            // Volley grows it by the 1.0 multiplier on each retry, giving 10 s, then 20 s, then 40
            // s.
            final RetryPolicy retryPolicy = new DefaultRetryPolicy(10000, 2, 1.0f);

            @Override
            public RetryPolicy getRetryPolicy() {
                return retryPolicy;
            }
        };
        RequestQueue requestQueue = AppData.getRequestQueue(Teacher_HomeActivity.this);
        requestQueue.add(stringRequest);
    }

    /*If user presses back button then to check whether to show the rate dialog or finish*/
    @Override
    public void onBackPressed() {
        Long[] appRateertimes = dataStoring.getAppRaterTime();
        // Each back press counts as a launch: the stored count goes up by one and is saved, and on
        // the first press a zero first-launch time is set to now.
        long launch_count = appRateertimes[1] + 1;
        long date_firstLaunch = appRateertimes[0];
        long date_lastrated = appRateertimes[2];
        if (date_firstLaunch == 0) {
            date_firstLaunch = System.currentTimeMillis();
        }
        dataStoring.saveAppRaterTime(date_firstLaunch, launch_count, date_lastrated);

        // The rating dialog shows only when the count reaches LAUNCHES_UNTIL_PROMPT,
        // DAYS_UNTIL_PROMPT days have passed since the first launch, and no rating time is stored;
        // otherwise the app closes. For example, with a threshold of 5, the fifth back press after
        // the waiting period prompts.
        if (launch_count >= AppData.LAUNCHES_UNTIL_PROMPT
                && System.currentTimeMillis() >= date_firstLaunch + (AppData.DAYS_UNTIL_PROMPT * 24 * 60 * 60 * 1000)
                && date_lastrated == 0) {
            AppData.showRateDialog(Teacher_HomeActivity.this);
        } else {
            AppData.closeApp(Teacher_HomeActivity.this);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Closing the menu on pause also hides the overlay through the state listener, so it is
        // not still showing when the user returns.
        fam.close(true);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Both receivers must have been registered in onStart, since unregistering a receiver that
        // is not registered throws.
        unregisterReceiver(noticesReceiver);
        unregisterReceiver(attandanceUI);
    }
}
