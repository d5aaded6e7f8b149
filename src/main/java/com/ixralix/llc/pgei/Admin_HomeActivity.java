/*
 * Builds the admin home dashboard: a header with the user's name, photo and contacts, four
 * attendance, SMS and expense pie charts, a horizontal notice strip, a shortcut pager, a module
 * grid, a bottom sheet and a floating action menu. onCreate binds views and starts server fetches
 * for user and dashboard data through UtilFunctions. onStart draws the charts from values already
 * in DataStoring and fills the static notice and shortcut lists from the local database. It then
 * asks the server for fresh notices and shortcuts, and two broadcast receivers redraw the charts
 * or reload notices when their actions arrive. The receivers registered in onStart are
 * unregistered in onStop, so those two methods must stay paired. While the floating menu is open,
 * taps elsewhere mostly just close it.
 */
package com.ixralix.llc.pgei;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.bumptech.glide.Glide;
import com.ixralix.llc.pgei.adapters.HomeAdapter;
import com.ixralix.llc.pgei.adapters.NoticeAdapter;
import com.ixralix.llc.pgei.adapters.ShortCutItemAdapter;
import com.ixralix.llc.pgei.adapters.SliderAdapter;
import com.ixralix.llc.pgei.control.AppData;
import com.ixralix.llc.pgei.control.UtilFunctions;
import com.ixralix.llc.pgei.databasehelper.DataBaseHelper;
import com.ixralix.llc.pgei.databasehelper.DataStoring;
import com.ixralix.llc.pgei.library.FloatingActionButton;
import com.ixralix.llc.pgei.library.FloatingActionMenu;
import com.ixralix.llc.pgei.library.SubActionButton;
import com.ixralix.llc.pgei.model.NoticeModel;
import com.ixralix.llc.pgei.model.ShortCutModel;
import com.ixralix.llc.pgei.noticeboard.NoticeBoard;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lecho.lib.hellocharts.model.PieChartData;
import lecho.lib.hellocharts.model.SliceValue;
import lecho.lib.hellocharts.view.PieChartView;

import me.relex.circleindicator.CircleIndicator;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One screen serves both admin and manager roles and every other role. The role only changes which
 * module labels the grid shows and dispatches. Most navigation opens other activities or goes
 * through AdminMethods.
 */
public class Admin_HomeActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Static, so it holds the button built by the most recently created instance of this screen;
     * fabButtonAction assigns it on every init.
     */
    public static FloatingActionButton fab;
    /**
     * Created at the end of onCreate, after init. The grid listener uses it only when an item is
     * clicked, so it is ready by then.
     */
    AdminMethods adminMethods;
    CoordinatorLayout rootLayout;
    /**
     * Dim overlay that the menu state listener shows while the floating menu is open and hides
     * when it closes.
     */
    View layerview;
    RecyclerView noticeScrollRecycler;
    NoticeAdapter noticeAdapter;
    /**
     * Passed to the dashboard fetch in onCreate; getShortCutItem uses its own local dialog
     * instead.
     */
    ProgressDialog progressDialog;
    LinearLayout gridLayout;
    GridView gridView;
    UtilFunctions utilFunctions;
    LinearLayout btnSetting, btnProfile;
    DrawerLayout drawer;
    DataBaseHelper dataBaseHelper;
    DataStoring dataStoring;
    LinearLayout btnHome, btnLogout;
    Button btnHome_top, btnSearch;
    CircleImageView userImage;
    ImageView schoolLogo;
    RelativeLayout bottomLayout;
    TextView txtAdminName, txtRole;
    /**
     * Index i of this array pairs with index i of images (21 entries each). The same label text is
     * also matched literally in gridViewAction, so a renamed label must be renamed in both places.
     */
    String[] nameStr = {"Class\nManagement", "Student\nManagement", "Teacher/Staff\nManagement", "Assignment\n/Study Material", "Exam\nManagement", "Test\nManagement", "Transfer\nCertificate", "Account\nManagement", "Department\nManagement", "Payroll\nManagement","Library\nManagement","Transport\nManagement","Hostel\nManagement","Payment\nMode","Notice\nBoard","Message\nBox","Counsellor\nManagement","User\nManagement","Visitor\nManagement","Branch\nManagement","Holiday\nManagement"};
    int[] images = {R.drawable.classinfo, R.drawable.studenticon, R.drawable.teacher, R.drawable.subject, R.drawable.subject, R.drawable.testicon, R.drawable.ic_track_changes_black_24dp, R.drawable.fee, R.drawable.account, R.drawable.payroll,R.drawable.library,R.drawable.transport,R.drawable.hostel,R.drawable.salary,R.drawable.noticeboard,R.drawable.message,R.drawable.ic_group_black_24dp,R.drawable.usermgmt,R.drawable.admission,R.drawable.branchmgmt,R.drawable.calendar};
    /**
     * Reduced module set (11 labels, 11 icons in matching order) shown to any role other than
     * admin or manager.
     */
    String[] nameStrAc = { "Exam\nManagement", "Test\nManagement","Transfer\nCertificate", "Account\nManagement","Library\nManagement","Transport\nManagement","Hostel\nManagement","Notice\nBoard","Message\nBox","Counsellor\nManagement","Visitor\nManagement"};
    int[] imagesAc = {R.drawable.subject, R.drawable.testicon,R.drawable.ic_track_changes_black_24dp, R.drawable.fee,R.drawable.library,R.drawable.transport,R.drawable.hostel,R.drawable.noticeboard,R.drawable.message,R.drawable.ic_group_black_24dp,R.drawable.admission};

    //fabmenu
    FloatingActionMenu fam;

    //shortcutmenu user attributes
    SliderAdapter sliderAdapter;
    ShortCutItemAdapter shortCutItemAdapter;
    /**
     * Static pager whose adapter is rebuilt by slider over the shared ShortCutModel list.
     */
    private static ViewPager mPager;
    CircleIndicator indicator;

    /**
     * Sheet whose slide offset drives the background colour and the rotation of mLeftArrow.
     */
    private LinearLayout mBottomSheet;
    private ImageView mLeftArrow;
    GridView mainGridView;

    //piechart
    PieChartView studentChart, teacherChart, smsChart, expensesChart;
    TextView txtEmail, txtMobile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_admin__home);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        utilFunctions = new UtilFunctions();
        utilFunctions.initializeVariables(this);

        init();

        dataBaseHelper = new DataBaseHelper(Admin_HomeActivity.this);
        dataStoring = new DataStoring(Admin_HomeActivity.this);

        progressDialog = new ProgressDialog(Admin_HomeActivity.this);
        progressDialog.setMessage("Plz wait, getting user data from server...");
        progressDialog.setCancelable(false);

        TextView txttitle = (TextView) findViewById(R.id.txttitle);
        // Toolbar title comes from element 0 of the stored admin data array.
        txttitle.setText(dataStoring.getAdminData()[0]);

        //data intent
        Intent i = getIntent();
        // imgpath must be present in the launching intent, because contains is called on it
        // directly below.
        String imgpath = i.getStringExtra("imgpath");
        String username = i.getStringExtra("username");
        i.getStringExtra("email");
        i.getStringExtra("password");

        //getUser data from server and store in local db
        utilFunctions.getUserData(AppData.userID, AppData.clientID, "admin", AppData.branchID, Admin_HomeActivity.this);

        txtAdminName.setMaxLines(2);
        txtAdminName.setText(Html.fromHtml("<b>" + username));
        txtRole.setVisibility(View.GONE);

        //set user image with circleimageview and glide
        String imgURL = "";
        // A path that already contains s3.amazonaws is used as is. Any other value is treated as
        // relative, so an imgpath of pic.jpg becomes baseUrl + "admin/pic.jpg".
        if (!imgpath.contains("s3.amazonaws")) {
            imgURL = AppData.baseUrl + "admin/" + imgpath;
        } else {
            imgURL = imgpath;
        }
        Glide.with(Admin_HomeActivity.this)
                .load(imgURL)
                .asBitmap()
                .placeholder(R.drawable.profile_demo)
                .into(userImage);
        Glide.with(Admin_HomeActivity.this)
                .load(AppData.schoolLogo)
                .asBitmap()
                .placeholder(R.drawable.appicon)
                .into(schoolLogo);

        // Index 9 of the stored user array is shown as the email and index 13 as the mobile
        // number.
        String[] userData = dataStoring.getUserData();
        txtEmail.setText(Html.fromHtml("<b>Email</b> : " + userData[9]));
        txtMobile.setText(Html.fromHtml("<b>Mob</b>   : " + userData[13]));

        // Any touch on the root layout closes the floating menu. Returning false leaves the event
        // unconsumed, so normal touch handling continues.
        rootLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                fam.close(true);
                return false;
            }
        });


        // Notices scroll sideways; the adapter is attached later, in onStart.
        final LinearLayoutManager recycle = new LinearLayoutManager(this);
        recycle.setOrientation(recycle.HORIZONTAL);
        noticeScrollRecycler.setLayoutManager(recycle);

        //check if token is already send to server or not if not then send to server else not
        String[] tokenArr = dataStoring.getToken();
        // Element 1 of the stored token array is a text flag. Only the value false, compared
        // without case, triggers sending the token again.
        if (tokenArr[1].equalsIgnoreCase("false")) {
            AppData.sendTokenToServer(Admin_HomeActivity.this, AppData.userType);
        }

        //check for upgrade of an application
        AppData.checkForUpdate(this);

        // Both IDs are parsed with Integer.parseInt, so a non-numeric clientID or branchID throws
        // NumberFormatException here and aborts onCreate.
        utilFunctions.getDashBoardData(Admin_HomeActivity.this, dataStoring, progressDialog, Integer.parseInt(AppData.clientID), Integer.parseInt(AppData.branchID));

        adminMethods = new AdminMethods(Admin_HomeActivity.this);

        // Bottom sheet and grid are set up last, after adminMethods exists for the grid's click
        // handler.
        initializeBottomSheet();
        gridViewAction();
    }

    /**
     * Binds every view field by ID, then builds the floating menu and wires the click listeners.
     * fam is built before clickEvent, and onClick relies on it.
     */
    private void init() {
        noticeScrollRecycler = (RecyclerView) findViewById(R.id.noticeScrollRecycler);
        gridLayout = (LinearLayout) findViewById(R.id.gridLayout);
        bottomLayout = (RelativeLayout) findViewById(R.id.bottomLayout);
        txtAdminName = (TextView) findViewById(R.id.txtAdminName);
        bottomLayout = (RelativeLayout) findViewById(R.id.bottomLayout);
        txtRole = (TextView) findViewById(R.id.txtRole);
        userImage = (CircleImageView) findViewById(R.id.userImage);
        schoolLogo = (ImageView) findViewById(R.id.schoolLogo);
        gridView = (GridView) findViewById(R.id.gridView);
        rootLayout = (CoordinatorLayout) findViewById(R.id.rootLayout);
        layerview = (View) findViewById(R.id.layerview);

        //pie chart
        studentChart = (PieChartView) findViewById(R.id.studentChart);
        teacherChart = (PieChartView) findViewById(R.id.teacherChart);
        smsChart = (PieChartView) findViewById(R.id.smsChart);
        expensesChart = (PieChartView) findViewById(R.id.expensesChart);

        //btn Settings Help
        btnSetting = (LinearLayout) findViewById(R.id.btnsetting);

        //btn profile and logout
        btnProfile = (LinearLayout) findViewById(R.id.profile);
        btnLogout = (LinearLayout) findViewById(R.id.logout);

        //bottom sheet
        mBottomSheet = (LinearLayout) findViewById(R.id.bottom_sheet);
        mLeftArrow = (ImageView) findViewById(R.id.arrow);
        mainGridView = (GridView) findViewById(R.id.mainGridView);

        //bottom menu button
        btnHome = (LinearLayout) findViewById(R.id.btnHome);
        btnHome_top = (Button) findViewById(R.id.btnHome_top);
        btnSearch = (Button) findViewById(R.id.btnSearch);

        //shortcutmenu
        mPager = (ViewPager) findViewById(R.id.pager);
        indicator = (CircleIndicator) findViewById(R.id.indicator);

        //userdata
        txtMobile = (TextView) findViewById(R.id.txtMobile);
        txtEmail = (TextView) findViewById(R.id.txtEmail);

        fabButtonAction();
        clickEvent();
    }

    /**
     * All six buttons share onClick, which branches on the view ID.
     */
    private void clickEvent() {
        btnSetting.setOnClickListener(this);
        btnProfile.setOnClickListener(this);
        btnLogout.setOnClickListener(this);
        btnHome.setOnClickListener(this);
        btnHome_top.setOnClickListener(this);
        btnSearch.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // While the floating menu is open, a click on these buttons does nothing at all. Unlike
        // the grid and pager handlers, it does not close the menu either.
        if (!fam.isOpen()) {
            int id = v.getId();
            switch (id) {
                case R.id.btnsetting:
                    startActivity(new Intent(getApplicationContext(), SettingActivity.class));
                    break;
                case R.id.btnHome:
                    // Both home buttons open MainActivity with an empty url extra; the profile
                    // button passes profile/setting instead.
                    Intent homeIntent = new Intent(getApplicationContext(), MainActivity.class);
                    homeIntent.putExtra("url", "");
                    startActivity(homeIntent);
                    break;
                case R.id.btnHome_top:
                    Intent topHomeIntent = new Intent(getApplicationContext(), MainActivity.class);
                    topHomeIntent.putExtra("url", "");
                    startActivity(topHomeIntent);
                    break;
                case R.id.profile:
                    Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                    intent.putExtra("url", "profile/setting");
                    startActivity(intent);
                    break;
                case R.id.btnSearch:
                    Intent searchIntent = new Intent(getApplicationContext(), SearchActivity.class);
                    searchIntent.putExtra("activity","admin");
                    startActivity(searchIntent);
                    break;
                case R.id.logout:
                    AppData.logout(Admin_HomeActivity.this);
                    break;

            }
        }
    }

    //draw Chart
    private void drawChart() {
        // Label and centre font sizes are chosen by AppData.screenSize. The starting values are
        // always replaced. For example, size 7 gives labels 14 and centre 17, size 5 gives 10 and
        // 14, and size 10 falls to the else branch but then gets 17 and 20 from the check below.
        int chartDataSize = 17;
        int centerDataSize = 14;
        if (AppData.screenSize > 6 && AppData.screenSize < 10) {
            chartDataSize = 14;
            centerDataSize = 17;
        } else {
            chartDataSize = 10;
            centerDataSize = 14;
        }
        if (AppData.screenSize >= 10) {
            centerDataSize = 20;
            chartDataSize = 17;
        }
        //StudentChart
        int[] dataArr = dataStoring.getDashBoardData();
        List<SliceValue> studentValues = new ArrayList<SliceValue>();
        // Present, absent and leave slices are added only when greater than zero, so a zero count
        // gets no slice and no "0" label.
        if (dataArr[7] > 0) {//present
            studentValues.add(new SliceValue(dataArr[7], ContextCompat.getColor(Admin_HomeActivity.this, R.color.green)).setLabel("" + dataArr[7]));
        }
        if (dataArr[8] > 0) {//absent
            studentValues.add(new SliceValue(dataArr[8], ContextCompat.getColor(Admin_HomeActivity.this, R.color.absent_color)).setLabel("" + dataArr[8]));
        }
        if (dataArr[9] > 0) {//leave
            studentValues.add(new SliceValue(dataArr[9], ContextCompat.getColor(Admin_HomeActivity.this, R.color.leavecolro)).setLabel("" + dataArr[9]));
        }
        // Index 6 is always added as an unlabeled grey-toned slice, even when it is zero.
        studentValues.add(new SliceValue(dataArr[6], ContextCompat.getColor(Admin_HomeActivity.this, R.color.icon_color)));

        PieChartData studentData = new PieChartData(studentValues);

        studentData.setHasLabels(true).setValueLabelTextSize(chartDataSize);
        // The centre circle shows the present count (index 7) in white.
        studentData.setHasCenterCircle(true).setCenterText1("" + dataArr[7]).setCenterText1FontSize(centerDataSize).setCenterText1Color(Color.parseColor("#FFFFFF"));

        studentChart.setPieChartData(studentData);


        // teacherChart
        List<SliceValue> teacherValues = new ArrayList<SliceValue>();
        if (dataArr[3] > 0) {//present
            teacherValues.add(new SliceValue(dataArr[3], ContextCompat.getColor(Admin_HomeActivity.this, R.color.green)).setLabel("" + dataArr[3]));
        }
        if (dataArr[4] > 0) {//absent
            teacherValues.add(new SliceValue(dataArr[4], ContextCompat.getColor(Admin_HomeActivity.this, R.color.absent_color)).setLabel("" + dataArr[4]));
        }
        if (dataArr[5] > 0) {//leave
            teacherValues.add(new SliceValue(dataArr[5], ContextCompat.getColor(Admin_HomeActivity.this, R.color.leavecolro)).setLabel("" + dataArr[5]));
        }
        // Same pattern as the student chart: present count at index 3 goes in the centre, and
        // index 2 is the unlabeled slice that is always added.
        teacherValues.add(new SliceValue(dataArr[2], ContextCompat.getColor(Admin_HomeActivity.this, R.color.grey)));

        PieChartData teacherData = new PieChartData(teacherValues);
        teacherData.setHasLabels(true).setValueLabelTextSize(chartDataSize);
        teacherData.setHasCenterCircle(true).setCenterText1("" + dataArr[3]).setCenterText1FontSize(centerDataSize).setCenterText1Color(Color.parseColor("#FFFFFF"));
        teacherChart.setPieChartData(teacherData);


        //sms Chart
        List<SliceValue> smsValues = new ArrayList<SliceValue>();

        // Remaining SMS is index 11 minus index 10. With 1000 and 250, a green slice labeled 750
        // and a red slice labeled 250 are drawn. When both are zero, the chart gets no slices at
        // all.
        if (dataArr[11] - dataArr[10] > 0) {//remaining sms
            smsValues.add(new SliceValue(dataArr[11] - dataArr[10], ContextCompat.getColor(Admin_HomeActivity.this, R.color.green)).setLabel("" + (dataArr[11] - dataArr[10])));
        }
        if (dataArr[10] > 0) {//sent sms
            smsValues.add(new SliceValue(dataArr[10], ContextCompat.getColor(Admin_HomeActivity.this, R.color.absent_color)).setLabel("" + dataArr[10]));
        }
        PieChartData smsData = new PieChartData(smsValues);
        smsData.setHasLabels(true).setValueLabelTextSize(chartDataSize);
        // The centre repeats the difference, so it shows a negative number if index 10 exceeds
        // index 11.
        smsData.setHasCenterCircle(true).setCenterText1("" + (dataArr[11] - dataArr[10])).setCenterText1FontSize(centerDataSize).setCenterText1Color(Color.parseColor("#FFFFFF"));
        smsChart.setPieChartData(smsData);


        //exepenses Chart
        List<SliceValue> expensesValues = new ArrayList<SliceValue>();
        // All three expense slices are added unconditionally and without labels. The centre shows
        // index 13 minus index 12, so 5000 and 3000 display 2000.
        expensesValues.add(new SliceValue(dataArr[14], ContextCompat.getColor(Admin_HomeActivity.this, R.color.green)));
        expensesValues.add(new SliceValue(dataArr[13], ContextCompat.getColor(Admin_HomeActivity.this, R.color.icon_color)));
        expensesValues.add(new SliceValue(dataArr[12], ContextCompat.getColor(Admin_HomeActivity.this, R.color.absent_color)));

        PieChartData expensesData = new PieChartData(expensesValues);
        expensesData.setHasLabels(true).setValueLabelTextSize(chartDataSize);
        expensesData.setHasCenterCircle(true).setCenterText1("" + (dataArr[13] - dataArr[12])).setCenterText1FontSize(centerDataSize).setCenterText1Color(Color.parseColor("#FFFFFF"));

        expensesChart.setPieChartData(expensesData);

        // These listeners are set again on every redraw, replacing the previous ones. Each chart
        // opens the report matching its kind.
        studentChart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                utilFunctions.viewReport(Admin_HomeActivity.this, "student", dataStoring);
            }
        });
        teacherChart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                utilFunctions.viewReport(Admin_HomeActivity.this, "teacher", dataStoring);
            }
        });
        smsChart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                utilFunctions.viewReport(Admin_HomeActivity.this, "sms", dataStoring);
            }
        });
        expensesChart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                utilFunctions.viewReport(Admin_HomeActivity.this, "expense", dataStoring);
            }
        });
    }


    @Override
    public void onBackPressed() {
        // Stored rater values are read by position: 0 is the first-launch time, 1 the press count
        // and 2 the rated marker.
        Long[] timeArr = dataStoring.getAppRaterTime();
        long launchCount = timeArr[1] + 1;
        long firstLaunch = timeArr[0];
        long rated = timeArr[2];

        // A zero first-launch time means nothing was stored yet, so the current time starts the
        // waiting period.
        if (firstLaunch == 0) {
            firstLaunch = System.currentTimeMillis();
        }
        // The count and start time are saved before deciding, so the next back press sees the
        // incremented count. The rated value is written back as it was read.
        dataStoring.saveAppRaterTime(firstLaunch, launchCount, rated);

        // The rate dialog needs all three conditions: enough presses, a full DAYS_UNTIL_PROMPT
        // period elapsed (each day counted as 86,400,000 ms), and rated still 0. Otherwise the app
        // is closed, so a back press never simply returns to a previous screen.
        if (launchCount >= AppData.LAUNCHES_UNTIL_PROMPT
                && System.currentTimeMillis() >= firstLaunch + (AppData.DAYS_UNTIL_PROMPT * 24 * 60 * 60 * 1000)
                && rated == 0) {
            AppData.showRateDialog(Admin_HomeActivity.this);
        } else {
            AppData.closeApp(Admin_HomeActivity.this);
        }
    }

    /**
     * Registered in onStart for the reloadnotices action; each broadcast asks AppData to fetch
     * notices into the current recycler and adapter.
     */
    private BroadcastReceiver noticesReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            AppData.getNoticeData(Admin_HomeActivity.this, noticeScrollRecycler, noticeAdapter);
        }
    };
    /**
     * Registered in onStart for the dashboarddata action; each broadcast redraws all four charts
     * from whatever DataStoring holds at that moment.
     */
    public BroadcastReceiver chartdatareciever = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            drawChart();
        }
    };


    @Override
    public void onStart() {
        // Runs every time the screen becomes visible, so charts, notices and shortcuts are rebuilt
        // from local data and refreshed from the server on each return.
        super.onStart();

        drawChart();

        //chartdatareciever
        IntentFilter chartfilter = new IntentFilter("dashboarddata");
        registerReceiver(chartdatareciever, chartfilter);

        // A new adapter is created over the static notice list on every start. It is handed to
        // both the receiver and AppData.getNoticeData.
        noticeAdapter = new NoticeAdapter(Admin_HomeActivity.this, NoticeModel.noticeList, "Horizontalscroll");

        //notice reciever
        IntentFilter filter = new IntentFilter("reloadnotices");
        // Every registration here must be matched by the unregistration in onStop.
        registerReceiver(noticesReceiver, filter);
        noticeScrollRecycler.setAdapter(noticeAdapter);

        // Any exception in the notice steps, such as a non-numeric ID or an empty userID, is
        // printed and swallowed. The remaining notice steps are skipped, but the shortcut loading
        // below still runs.
        try {
            if (!AppData.userID.isEmpty() && !AppData.clientID.isEmpty()) {
                // The static list is cleared first so repeated starts don't append duplicates.
                NoticeModel.noticeList.clear();
                Cursor noticeCursor = dataBaseHelper.getAllNotices(Integer.parseInt(AppData.userID), AppData.userType, Integer.parseInt(AppData.clientID));
                if (noticeCursor.moveToFirst()) {
                    do {
                        // Columns are read by position from 1 to 10; column 0 is not used.
                        int noticeID = noticeCursor.getInt(1);
                        String title = noticeCursor.getString(2);
                        String notice = noticeCursor.getString(3);
                        String image = noticeCursor.getString(4);
                        String noticeFor = noticeCursor.getString(5);
                        String noticeType = noticeCursor.getString(6);
                        String branchName = noticeCursor.getString(7);
                        String startDate = noticeCursor.getString(8);
                        String insertDate = noticeCursor.getString(9);
                        String download = noticeCursor.getString(10);

                        NoticeModel.noticeList.add(new NoticeModel("" + noticeID, title, notice, image, noticeFor, noticeType, branchName, startDate, insertDate, download));

                    } while (noticeCursor.moveToNext());
                    noticeAdapter.notifyDataSetChanged();
                }
                noticeCursor.close();

                // Cached notices appear first; fresh ones are then requested from the server
                // through AppData.
                AppData.getNoticeData(Admin_HomeActivity.this, noticeScrollRecycler, noticeAdapter);
                noticeAdapter.notifyDataSetChanged();

                // Whenever AppData.noticeActivity equals launch at this point, the notice board
                // opens on top of this screen.
                if (AppData.noticeActivity.equalsIgnoreCase("launch")) {
                    startActivity(new Intent(getApplicationContext(), NoticeBoard.class));
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        //shortcut menu
        if(ShortCutModel.shortCutItemList.size() >0){
            ShortCutModel.shortCutItemList.clear();
        }

        // Columns 3, 4 and 5 of the stored shortcut rows hold title, image and url.
        Cursor shortCutcursor = dataBaseHelper.getShortCutIcon(AppData.userID, AppData.userType);
        if (shortCutcursor.moveToFirst()) {
            do {
                String title = shortCutcursor.getString(3);
                String image = shortCutcursor.getString(4);
                String url = shortCutcursor.getString(5);

                ShortCutModel.shortCutItemList.add(new ShortCutModel(title, image, url));
            } while (shortCutcursor.moveToNext());
            // The pager is built from cache only when rows exist. The server response below
            // rebuilds it in every case.
            slider();
        }
        shortCutcursor.close();

        // Called on every start, so the shortcut menu is requested from the server each time.
        getShortCutItem();
    }

    private void slider() {
        // Touching the pager closes an open floating menu. Returning false lets the swipe still
        // reach the pager.
        mPager.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (fam.isOpen()) {
                    fam.close(true);
                }
                return false;
            }
        });

        // Each call builds a fresh adapter over the shared static list and rebinds the indicator
        // to the pager.
        sliderAdapter = new SliderAdapter(Admin_HomeActivity.this, ShortCutModel.shortCutItemList);
        mPager.setAdapter(sliderAdapter);
        indicator.setViewPager(mPager);

    }

    //fabmenu all action
    private void fabButtonAction() {
        // Builds the menu button and its sub-buttons. They all come from one
        // SubActionButton.Builder whose content view is swapped before each build.
        ImageView fabIcon = new ImageView(this);
        fabIcon.setImageResource(R.drawable.ic_menu_black_24dp);
        fab = new FloatingActionButton.Builder(this)
                .setContentView(fabIcon)
                .build();

        // The button is pinned to the bottom-left with AppData sizes, a 10 px left margin and
        // AppData.marginBottom below.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(AppData.fabDimens, AppData.fabDimens, Gravity.BOTTOM | Gravity.LEFT);
        params.setMargins(10, 0, 0, AppData.marginBottom);
        fab.setLayoutParams(params);

        SubActionButton.Builder itemBuilder = new SubActionButton.Builder(this);
        itemBuilder.setLayoutParams(new FrameLayout.LayoutParams(AppData.subfabDimens, AppData.subfabDimens));

        ImageView fablayoutUP = new ImageView(this);
        fablayoutUP.setImageResource(R.drawable.fabhelp);
        // Only the help icon is given an explicit 100 by 100 size.
        fablayoutUP.setLayoutParams(new ViewGroup.LayoutParams(100, 100));
        SubActionButton btnfabUp = itemBuilder.setContentView(fablayoutUP).build();

        ImageView fabimgDown = new ImageView(this);
        fabimgDown.setImageResource(R.drawable.fabsetting);
        SubActionButton btnFabDown = itemBuilder.setContentView(fabimgDown).build();

        ImageView fabLayoutleft = new ImageView(this);
        fabLayoutleft.setImageResource(R.drawable.fabnotice);
        SubActionButton btnfabLeft = itemBuilder.setContentView(fabLayoutleft).build();

        ImageView fabLayoutRight = new ImageView(this);
        fabLayoutRight.setImageResource(R.drawable.fabcompose);
        SubActionButton btnfabRight = itemBuilder.setContentView(fabLayoutRight).build();

        ImageView fabAttendance = new ImageView(this);
        fabAttendance.setImageResource(R.drawable.fabattendance);
        SubActionButton btnfabAttendance = itemBuilder.setContentView(fabAttendance).build();

        ImageView fabShareLink = new ImageView(this);
        fabShareLink.setImageResource(R.drawable.ic_share_black_24dp);
        SubActionButton btnfabShareLink = itemBuilder.setContentView(fabShareLink).build();

        // The menu holds help, notice, compose and share, in that order, spread over the arc from
        // startAngle to endAngle at radius AppData.radious.
        fam = new FloatingActionMenu.Builder(this)
                .addSubActionView(btnfabUp)
                .addSubActionView(btnfabLeft)
                .addSubActionView(btnfabRight)
                .addSubActionView(btnfabShareLink)
                .attachTo(fab)
                .setRadius(AppData.radious)
                .setStartAngle(AppData.startAngle)
                .setEndAngle(AppData.endAngle)
                .build();


        // Each sub-button opens its target and then closes the menu, which also hides layerview
        // through the state listener.
        btnfabLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), NoticeBoard.class);
                startActivity(intent);
                fam.close(true);
            }
        });
        btnFabDown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), SettingActivity.class);
                startActivity(intent);
                fam.close(true);
            }
        });
        btnfabUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), HelpActivity.class);
                startActivity(intent);
                fam.close(true);
            }
        });
        btnfabRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                intent.putExtra("url", "compose/message");
                startActivity(intent);

                fam.close(true);
            }
        });
        btnfabAttendance.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(getApplicationContext(), "attendance Clicked", Toast.LENGTH_SHORT).show();
                fam.close(true);
            }
        });

        btnfabShareLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Subject Here");
                sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.example.schoolapp&hl=en_IN");
                startActivity(Intent.createChooser(sharingIntent, "Share via"));
                fam.close(true);
            }
        });

        // This listener is the only place that toggles layerview, so the overlay always follows
        // the menu state.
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

    //shortcut menu user data
    private void getShortCutItem() {
        // Shows a blocking dialog, but dismisses it at once when cached shortcuts exist, so the
        // cached pager stays usable while the refresh runs. Without a cache, the dialog stays
        // until the response or the error listener.
        Log.e("userID", AppData.userID + " usertype " + AppData.userType + " userrole " + AppData.userRole);
        final ProgressDialog progressDialog = new ProgressDialog(Admin_HomeActivity.this);
        progressDialog.setCancelable(false);
        progressDialog.setMessage("Getting user data from server...");
        progressDialog.show();

        Cursor cachedShortcuts = dataBaseHelper.getShortCutIcon(AppData.userID, AppData.userType);
        if (cachedShortcuts.getCount() > 0) {
            progressDialog.dismiss();
        }
        cachedShortcuts.close();

        String url = AppData.baseUrl + "shortcutmenu/userapi";
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Stored shortcuts and the static list are cleared before the response is
                        // parsed. If parsing then fails, both stay empty and the grid layout is
                        // hidden.
                        progressDialog.dismiss();
                        dataBaseHelper.deleteShortCutIcon();

                        if (ShortCutModel.shortCutItemList.size() > 0) {
                            ShortCutModel.shortCutItemList.clear();
                        }
                        Log.e("response", response);
                        try {
                            JSONObject jsonObject = new JSONObject(response);

                            String error = jsonObject.getString("error");
                            // The error field is compared as text. A value of true hides the grid
                            // layout and leaves the list empty.
                            if (error.equalsIgnoreCase("true")) {
                                gridLayout.setVisibility(View.GONE);
                            } else {

                                JSONArray jsonArray = jsonObject.getJSONArray("menus");
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject obj = jsonArray.getJSONObject(i);
                                    String title = obj.getString("title");
                                    String image = obj.getString("image");
                                    String url = obj.getString("url");

                                    ShortCutModel.shortCutItemList.add(new ShortCutModel(title, image, url));

                                    // Each menu is stored under the current user ID and type, so
                                    // the next onStart can rebuild the pager from the database.
                                    dataBaseHelper.saveShortCutIcon(AppData.userID, AppData.userType, title, image, url);

                                }

                            }
                            // Runs after both the error and the success branch, so the pager is
                            // rebuilt even when it ends up empty.
                            slider();

                        } catch (Exception e) {
                            e.printStackTrace();
                            gridLayout.setVisibility(View.GONE);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                progressDialog.dismiss();
                Log.e("Volley Error", volleyError.toString());
            }
        }) {
            // Created once per request object, so every retry of this request uses the same
            // policy.
            final RetryPolicy retryPolicy = new DefaultRetryPolicy(10000, 2, 1f);

            @Override
            public RetryPolicy getRetryPolicy() {
                // The first attempt waits 10,000 ms; with multiplier 1 each retry doubles the
                // timeout, so two retries give attempts of 10, 20 and 40 s, about 70 s before the
                // error listener runs.
                return retryPolicy;
            }

            @Override
            public Map<String, String> getParams() {
                // The POST body carries only the user type and user ID.
                Map<String, String> reqdata = new HashMap<String, String>();
                reqdata.put("userType", AppData.userType);
                reqdata.put("userID", AppData.userID);


                return reqdata;
            }
        };
        // The request goes to the queue that AppData provides for this context.
        RequestQueue requestQueue = AppData.getRequestQueue(Admin_HomeActivity.this);
        requestQueue.add(stringRequest);
    }

    @Override
    protected void onResume() {
        super.onResume();


    }

    @Override
    public void onPause() {
        super.onPause();
        // Closing the menu here means the overlay is not left showing when the user comes back.
        fam.close(true);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Both receivers must already be registered, which onStart guarantees. Android throws
        // IllegalArgumentException when unregistering a receiver that is not registered.
        unregisterReceiver(noticesReceiver);
        unregisterReceiver(chartdatareciever);
    }

    private void initializeBottomSheet() {


        // The sheet starts collapsed. Its callback reacts only to sliding, not to state changes.
        final BottomSheetBehavior sheetBehavior = BottomSheetBehavior.from(mBottomSheet);
        sheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        sheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);


        sheetBehavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState) {
            }

            @Override
            public void onSlide(@NonNull View bottomSheet, float slideOffset) {
                // slideOffset is 0 when collapsed and 1 when expanded, and the sheet's colour and
                // arrow follow it continuously.
                transitionBottomSheetBackgroundColor(slideOffset);
                animateBottomSheetArrows(slideOffset);
            }
        });

    }

    private void transitionBottomSheetBackgroundColor(float slideOffset) {
        final int startColor = getResources().getColor(R.color.white);
        // Start and end colours are the same white, so every offset gives white.
        final int endColor = getResources().getColor(R.color.white);
        final int newColor = interpolateColor(slideOffset, startColor, endColor);
        mBottomSheet.setBackgroundColor(newColor);
    }

    /**
     * Each ARGB channel is blended linearly. For example, alpha from 0 to 255 at fraction 0.5
     * gives 0 + (int)(127.5) = 127.
     */
    private int interpolateColor(float fraction, int startValue, int endValue) {
        int startA = Color.alpha(startValue);
        int startR = Color.red(startValue);
        int startG = Color.green(startValue);
        int startB = Color.blue(startValue);

        int endA = Color.alpha(endValue);
        int endR = Color.red(endValue);
        int endG = Color.green(endValue);
        int endB = Color.blue(endValue);

        // Truncation toward zero applies to each channel. With a negative fraction from a hidden
        // sheet, equal colours still give a difference of 0.
        int newA = startA + (int) ((endA - startA) * fraction);
        int newR = startR + (int) ((endR - startR) * fraction);
        int newG = startG + (int) ((endG - startG) * fraction);
        int newB = startB + (int) ((endB - startB) * fraction);

        // Channels are packed back into ARGB order. Opaque white (255 in every channel) becomes
        // 0xFFFFFFFF, which is -1 as an int.
        return ((newA << 24) | (newR << 16) | (newG << 8) | newB);
    }

    private void animateBottomSheetArrows(float slideOffset) {
        // Half expanded (0.5) turns the arrow to -90 degrees, and fully expanded to -180.
        mLeftArrow.setRotation(-180 * slideOffset);

    }

    private void gridViewAction() {
        HomeAdapter adapter = null;
        // The role check is case-insensitive. Admin and manager get all 21 modules; any other role
        // gets the 11-item list.
        if (AppData.userRole.equalsIgnoreCase("admin") || AppData.userRole.equalsIgnoreCase("manager")) {
            adapter = new HomeAdapter(getApplicationContext(), nameStr, images);
        } else {
            adapter = new HomeAdapter(getApplicationContext(), nameStrAc, imagesAc);
        }
        mainGridView.setAdapter(adapter);
        mainGridView.setOnItemClickListener(new GridView.OnItemClickListener() {
            public void onItemClick(
                    AdapterView<?> parent,
                    View view,
                    int position,
                    long id) {
                // While the menu is open, a grid tap only closes it and opens nothing.
                if (fam.isOpen()) {
                    fam.close(true);
                } else {
                    String adminhome_title = "";
                    // The position indexes the same array chosen for the adapter, picked again
                    // with the same role check.
                    if (AppData.userRole.equalsIgnoreCase("admin") || AppData.userRole.equalsIgnoreCase("manager")) {
                        adminhome_title = nameStr[position];
                    } else {
                        adminhome_title = nameStrAc[position];
                    }

                    // Each label is tested in its own if, and the comparison needs the exact text
                    // including the line break. Only the block whose text equals the clicked label
                    // runs.
                    if (adminhome_title.equalsIgnoreCase("Class\nManagement")) {
                        adminMethods.classMgmt();
                    }
                    if (adminhome_title.equalsIgnoreCase("Student\nManagement")) {
                        adminMethods.studentMgmt();

                    }
                    if (adminhome_title.equalsIgnoreCase("Teacher/Staff\nManagement")) {
                        adminMethods.teacherMgmt();

                    }
                    if (adminhome_title.equalsIgnoreCase("Assignment\n/Study Material")) {
                        adminMethods.studymaterialOpt();
                    }
                    if (adminhome_title.equalsIgnoreCase("Exam\nManagement")) {
                        adminMethods.examMgmt();
                    }
                    if (adminhome_title.equalsIgnoreCase("Test\nManagement")) {
                        adminMethods.testMgmt();
                    }
                    if (adminhome_title.equalsIgnoreCase("Transfer\nCertificate")) {
                        // Transfer Certificate and Holiday Management open MainActivity with a web
                        // path; the other modules go through AdminMethods.
                        Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                        intent.putExtra("url", "transfercertificate/exam");
                        startActivity(intent);

                    }
                    if (adminhome_title.equalsIgnoreCase("Account\nManagement")) {
                        adminMethods.adminAccountingMgmt();

                    }
                    if (adminhome_title.equalsIgnoreCase("Payroll\nManagement")) {
                        adminMethods.payRollMgmt();

                    }
                    if (adminhome_title.equalsIgnoreCase("Department\nManagement")) {
                        adminMethods.departmentMgmt();

                    }
                    if (adminhome_title.equalsIgnoreCase("Library\nManagement")) {
                        adminMethods.libraryMgmt();

                    }
                    if (adminhome_title.equalsIgnoreCase("Transport\nManagement")) {
                        adminMethods.transportMgmt();
                    }
                    if (adminhome_title.equalsIgnoreCase("Hostel\nManagement")) {

                        adminMethods.hostelMgmt();

                    }
                    if (adminhome_title.equalsIgnoreCase("Notice\nBoard")) {
                        adminMethods.noticeBoardMgmt();

                    }
                    if (adminhome_title.equalsIgnoreCase("Message\nBox")) {
                        adminMethods.messageMgmt();

                    }
                    if (adminhome_title.equalsIgnoreCase("Counsellor\nManagement")) {
                        adminMethods.counsellorMgmt();

                    }
                    if (adminhome_title.equalsIgnoreCase("User\nManagement")) {
                        adminMethods.userMgmt();

                    }
                    if (adminhome_title.equalsIgnoreCase("Branch\nManagement")) {
                        adminMethods.branchMgmt();

                    }
                    if (adminhome_title.equalsIgnoreCase("Holiday\nManagement")) {
                        Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                        intent.putExtra("url", "viewholiday/holiday");
                        startActivity(intent);
                    }
                    if (adminhome_title.equalsIgnoreCase("Payment\nMode")) {
                        adminMethods.paymentModeMgmt();
                    }
                    if (adminhome_title.equalsIgnoreCase("Visitor\nManagement")) {
                        adminMethods.visitorMgmt();
                    }

                }
            }
        });
    }

}
