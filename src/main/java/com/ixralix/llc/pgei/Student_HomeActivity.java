/*
 * Drives the student home screen. onCreate fills the profile header from the student record held
 * by DataStoring, loads cached shortcut icons from the local database, and queues four Volley POST
 * requests: shortcuts, support contacts, test papers and quizzes. Their main-thread responses
 * refill shared static lists that back the adapters. onStart registers three broadcast receivers
 * that redraw the attendance and fee pie charts and reload notices, then refills the notice strip
 * from the database and asks the server for newer notices; onStop unregisters the same receivers.
 * The grid and button handlers first check the floating menu, so while it is open a tap only
 * closes it.
 */
package com.ixralix.llc.pgei;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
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
import com.ixralix.llc.pgei.adapters.Callstudentadapter;
import com.ixralix.llc.pgei.adapters.HomeAdapter;
import com.ixralix.llc.pgei.adapters.NoticeAdapter;
import com.ixralix.llc.pgei.adapters.Quizadapter;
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
import com.ixralix.llc.pgei.model.QuiztestModel;
import com.ixralix.llc.pgei.model.ShortCutModel;
import com.ixralix.llc.pgei.model.Studentsuportcell;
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
 * Activity for Student Home.
 */
public class Student_HomeActivity extends AppCompatActivity implements OnClickListener {

    /**
     * Fixed 13-tile feature grid, filled by gridViewAction from the parallel nameStr and images
     * arrays.
     */
    MyGridView mainGridView;
    LinearLayout profile, logout;
    ImageView userImage;
    TextView txtStudentName, txtDob, txtFatherName, txtMotherName;
    /**
     * Floating menu created in fabButtonAction, which init calls. Every handler that tests
     * fam.isOpen() depends on it being built before any view can be tapped.
     */
    FloatingActionMenu fam;
    CoordinatorLayout rootLayout;
    FloatingActionButton fab;
    /**
     * Layer shown while the floating menu is open and hidden when it closes, driven by the state
     * listener set in fabButtonAction.
     */
    View layerview;
    /**
     * Shared dialog passed to the attendance and fee utility calls in onStart. The four request
     * methods each create their own dialog instead.
     */
    ProgressDialog progressDialog;
    UtilFunctions utilFunctions;

    //Notice board
    RecyclerView noticeScrollRecycler;
    NoticeAdapter noticeAdapter;

    //test papers and quiz
    TextView viewallTest, viewallQuiz;
    RecyclerView gridtestquiz, gridtestpaper;
    /**
     * Two instances of the same adapter class, told apart by the "quiz" or "test" mode string and
     * backed by the separate static lists QuiztestModel.quizDataList and testDataList.
     */
    Quizadapter quizadapter, testpaperadapter;

    /**
     * Support contact grid. callstudent hides it together with its callmanager container when no
     * contact has a mobile number or the reply cannot be parsed.
     */
    GridView gridViewcallmgt;
    Callstudentadapter callstudentadapter;
    LinearLayout callmanager;
    /**
     * Shortcut grid backed by the static ShortCutModel.shortCutItemList. onCreate fills that list
     * from the database, and getShortCutItem replaces it with the server's list.
     */
    GridView gridView;
    ShortCutItemAdapter shortCutItemAdapter;
    DataBaseHelper dataBaseHelper;
    /**
     * Taken from index 2 of the stored student record. It is sent with the fee status call and
     * passed to the timetable screen.
     */
    String classID;
    DataStoring dataStoring;
    LinearLayout testPaperLayout, quizLayout; //to hide these layouts if data not available
    LinearLayout btnHome;
    ImageView btnTimeTable; Button btnSearch, btnHome_top;
    PieChartView attendanceChart, feeChart;
    ImageView schoolLogo;
    /**
     * Set by attendanceChart to the month's length minus holidays. It is kept as a field because
     * the chart's click listener reads it later.
     */
    int daysInMonth;
    Calendar calendar;
    /**
     * Zero-based value from Calendar.MONTH. onStart adds 1 before sending it to the attendance
     * call, while attendanceChart passes it unchanged to GregorianCalendar, which is also
     * zero-based.
     */
    int month;
    int year;

    String studentName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_student__home);
        setTitle("");
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Year and month are captured once on creation, so the attendance month stays fixed even
        // if the activity stays alive across a month change.
        calendar = Calendar.getInstance();
        year = calendar.get(Calendar.YEAR);
        month = calendar.get(Calendar.MONTH);

        utilFunctions = new UtilFunctions();
        utilFunctions.initializeVariables(this);

        // init must run after setContentView, because it looks up every view and builds the
        // floating menu that later handlers use.
        init();
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Loading...");
        progressDialog.setCancelable(false);

        LinearLayoutManager quizLayoutManager
                = new LinearLayoutManager(Student_HomeActivity.this, LinearLayoutManager.HORIZONTAL, false);

        gridtestquiz.setLayoutManager(quizLayoutManager);

        LinearLayoutManager testPaperLayoutManager
                = new LinearLayoutManager(Student_HomeActivity.this, LinearLayoutManager.HORIZONTAL, false);

        gridtestpaper.setLayoutManager(testPaperLayoutManager);
        dataStoring = new DataStoring(getApplicationContext());
        TextView txttitle = (TextView) findViewById(R.id.txttitle);
        // getStudentData returns positional fields. This method reads index 0 (title text), 2
        // (class ID), 3 (class name) and 8 to 10 (date of birth, father's and mother's names), so
        // the array must hold at least 11 entries.
        String studentDataList[] = dataStoring.getStudentData();

        txttitle.setText(studentDataList[0]);
        classID = studentDataList[2];
        /*UI Data*/
        Intent intent = getIntent();
        // imgpath must be present in the launching intent. A missing extra is null, and the
        // contains check below would throw outside any try block.
        final String imgpath = intent.getStringExtra("imgpath");
        final String userName = intent.getStringExtra("username");
        intent.getStringExtra("email");
        intent.getStringExtra("password");


        utilFunctions.getUserData(AppData.userID, AppData.clientID, "student", AppData.branchID, Student_HomeActivity.this);
        String imagepath = imgpath;
        // A path that already points at S3 is used as it is. Any other value is treated as
        // relative to the server's admin folder, so "uploads/a.jpg" becomes baseUrl +
        // "admin/uploads/a.jpg".
        if (!imgpath.contains("s3.amazonaws")) {
            imagepath = AppData.baseUrl + "admin/" + imgpath;
        }
        //loading the user image
        Glide.with(this).load(imagepath).asBitmap().
                centerCrop().
                placeholder(R.drawable.profile_demo).
                into(new BitmapImageViewTarget(userImage) {
                    @Override
                    protected void setResource(Bitmap resource) {
                        // Overrides how the loaded bitmap is set, so the photo is drawn as a
                        // circle instead of a square crop.
                        RoundedBitmapDrawable circularBitmapDrawable =
                                RoundedBitmapDrawableFactory.create(getResources(), resource);
                        circularBitmapDrawable.setCircular(true);
                        userImage.setImageDrawable(circularBitmapDrawable);
                    }
                });

        //loading the school logo
        Glide.with(this).load(AppData.schoolLogo)
                .asBitmap()
                .placeholder(R.drawable.appicon)
                .into(schoolLogo);


        // Two lines leave room for the name plus the class name in brackets.
        txtStudentName.setMaxLines(2);

        studentName = userName;
        // Index 3 of the stored record holds the class name, which also appears in brackets after
        // the student's name.
        className = studentDataList[3];

        txtStudentName.setText(userName + " (" + studentDataList[3] + ")");
        txtDob.setText(Html.fromHtml("<b>Dob</b>: " + studentDataList[8]));
        txtFatherName.setText(Html.fromHtml("<b>Father's name</b>: " + studentDataList[9]));
        txtMotherName.setText(Html.fromHtml("<b>Mother's name</b>: " + studentDataList[10]));

        // Shortcut setup, support-cell setup and callstudent share one try block. An exception in
        // any step skips the rest of the block, but the test paper and quiz setup below still run.
        try {
            dataBaseHelper = new DataBaseHelper(this);
            // The adapter is given the static list. The code below clears and refills that same
            // list, then calls notifyDataSetChanged.
            shortCutItemAdapter = new ShortCutItemAdapter(Student_HomeActivity.this,
                    ShortCutModel.shortCutItemList);
            gridView.setAdapter(shortCutItemAdapter);
            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                public void onItemClick(AdapterView<?> parent, View v,
                                        int position, long id) {

                    // A tap while the floating menu is open only closes the menu; the shortcut
                    // opens on the next tap.
                    if (fam.isOpen()) {
                        fam.close(true);
                    } else {
                        Intent shortcutIntent = new Intent(getApplicationContext(), MainActivity.class);
                        // The position indexes the same static list the adapter was given, so the
                        // url matches the tapped tile.
                        shortcutIntent.putExtra("url", ShortCutModel.shortCutItemList.get(position).url);
                        startActivity(shortcutIntent);

                    }
                }
            });
            // The static list can still hold items from an earlier instance of this activity, so
            // it is emptied before the cached rows are loaded.
            if (ShortCutModel.shortCutItemList.size() > 0) {
                ShortCutModel.shortCutItemList.clear();
            }
            // Columns 3, 4 and 5 of each cached row are read as title, image and url. An empty
            // cursor leaves the list empty and skips the notify.
            Cursor shortcutData = dataBaseHelper.getShortCutIcon(AppData.userID, AppData.userType);
            if (shortcutData.moveToFirst()) {
                do {
                    String title = shortcutData.getString(3);
                    String image = shortcutData.getString(4);
                    String url = shortcutData.getString(5);
                    ShortCutModel.shortCutItemList.add(new ShortCutModel(title, image, url));

                } while (shortcutData.moveToNext());
                shortCutItemAdapter.notifyDataSetChanged();

            }
            shortcutData.close();
            gridViewAction();

            // The cached shortcuts are shown first. This request then replaces them with the
            // server's list and rewrites the cache.
            getShortCutItem();

            /*assign Support Adapter*/
            callstudentadapter = new Callstudentadapter(getApplicationContext(),
                    Studentsuportcell.supportCellList);
            gridViewcallmgt.setAdapter(callstudentadapter);
            gridViewcallmgt.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                    if (fam.isOpen()) {
                        fam.close(true);
                    } else {
                        // Using ACTION_VIEW with a tel: URI opens the dialer with the number
                        // filled in, rather than placing the call.
                        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("tel:" + Studentsuportcell
                                .supportCellList.get(position).number));
                        startActivity(i);

                    }
                }
            });

            // Fills Studentsuportcell.supportCellList, the list the support adapter above was
            // given.
            callstudent();//to get the list of support contact
        } catch (Exception e) {
            e.printStackTrace();

        }

        /*TEST PAPER*/
        teststudent();//to get test paper from server
        testpaperadapter = new Quizadapter(this, QuiztestModel.testDataList, "test");
        gridtestpaper.setAdapter(testpaperadapter);

        /*QUIZ*/
        quizadapter = new Quizadapter(this, QuiztestModel.quizDataList, "quiz");
        gridtestquiz.setAdapter(quizadapter);


        /*FAB BUTTON ACTION*/
        rootLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                fam.close(true);
                return false;
            }
        });

      /*noticeboard management*/
        LinearLayoutManager linearLayoutManager
                = new LinearLayoutManager(Student_HomeActivity.this);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        // The notice adapter is attached in onStart, not here, and a new one is made on every
        // start.
        noticeScrollRecycler.setLayoutManager(linearLayoutManager);


        // Uses the same deferred-delivery pattern as teststudent: quizadapter is already assigned
        // above, before the response can arrive.
        quizteststudent();//to get quiz from server


        AppData.checkForUpdate(Student_HomeActivity.this);

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }


    String className;

    /**
     * Builds the attendance pie. Green present, absent and leave slices are labelled with their
     * counts, and an unlabelled fourth slice shows the month's day count minus holidays. The
     * centre shows the present count in white, and tapping the chart opens the attendance report
     * with the derived day count.
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    private void attendanceChart(int present, int absent, int leave, int holiday) {

        int labelTextSize, centerTextSize;
        // Text sizes depend on AppData.screenSize. A size of 8 gives 14 and 17. A size of 10 first
        // falls into the else branch (10 and 14), and the check below then raises it to 17 and 20.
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

        // getActualMaximum gives the real length of the current month. For a 31-day month with 5
        // holidays, the fourth slice is 26. It is not reduced by present, absent or leave, so it
        // is drawn beside those three slices.
        daysInMonth = new GregorianCalendar(year, month, 1)
                .getActualMaximum(Calendar.DAY_OF_MONTH);

        daysInMonth -= holiday;
        List<SliceValue> pieData = new ArrayList<>();
        pieData.add(new SliceValue(present, ContextCompat.getColor(Student_HomeActivity.this,
                R.color.green)).setLabel("" + present));
        pieData.add(new SliceValue(absent, ContextCompat.getColor(Student_HomeActivity.this,
                R.color.absent_color)).setLabel("" + absent));
        pieData.add(new SliceValue(leave, ContextCompat.getColor(Student_HomeActivity.this,
                R.color.leavecolro)).setLabel("" + leave));
        pieData.add(new SliceValue(daysInMonth, ContextCompat.getColor(Student_HomeActivity.this,
                R.color.icon_color)));
        PieChartData pieChartData = new PieChartData(pieData);
        pieChartData.setHasLabels(true).setValueLabelTextSize(labelTextSize);
        pieChartData.setHasCenterCircle(true).setCenterText1("" + present).setCenterText1FontSize(centerTextSize).
                setCenterText1Color(Color.parseColor("#FFFFFF"));
        attendanceChart.setPieChartData(pieChartData);
        // A new listener is set on each call, so a tap reports the counts from the latest
        // broadcast.
        attendanceChart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                utilFunctions.viewAttendanceReport(Student_HomeActivity.this, "student", daysInMonth
                        , present, absent, leave);
            }
        });


    }

    /*Fee data to show pie chart*/
    private BroadcastReceiver feeStatusUI = new BroadcastReceiver() {
        @RequiresApi(api = Build.VERSION_CODES.O)
        @Override
        public void onReceive(Context context, Intent intent) {
            int labelTextSize, centerTextSize;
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
            int totalFee = intent.getIntExtra("totalFee", 0);
            int lastDue = intent.getIntExtra("lastDue", 0);
            int currentDue = intent.getIntExtra("currentDue", 0);
            int paid = intent.getIntExtra("paid", 0);
            intent.getIntExtra("discountfee", 0);

            List<SliceValue> pieData = new ArrayList<>();
            pieData.add(new SliceValue(paid, ContextCompat.getColor(Student_HomeActivity.this,
                    R.color.green)).setLabel("" + paid));
            pieData.add(new SliceValue(currentDue, ContextCompat.getColor(Student_HomeActivity.this,
                    R.color.absent_color)).setLabel("" + currentDue));
            pieData.add(new SliceValue(lastDue, ContextCompat.getColor(Student_HomeActivity.this,
                    R.color.leavecolro)).setLabel("" + lastDue));
            pieData.add(new SliceValue(totalFee, ContextCompat.getColor(Student_HomeActivity.this,
                    R.color.icon_color)).setLabel("" + totalFee));
            PieChartData pieChartData = new PieChartData(pieData);
            pieChartData.setHasLabels(true).setValueLabelTextSize(labelTextSize);
            pieChartData.setHasCenterCircle(true).setCenterText1("" + paid)
                    .setCenterText1FontSize(centerTextSize)
                    .setCenterText1Color(Color.parseColor("#FFFFFF"));
            feeChart.setPieChartData(pieChartData);
            // The listener is replaced on each broadcast, so the fee report opens with the most
            // recently received amounts.
            feeChart.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    utilFunctions.viewFeeDetailReport(Student_HomeActivity.this, totalFee
                            , paid, lastDue, currentDue);
                }
            });


        }
    };

    /**
     * Reads the four attendance counts from the broadcast, each defaulting to 0, and hands them to
     * attendanceChart.
     */
    private BroadcastReceiver attandanceUI = new BroadcastReceiver() {
        @RequiresApi(api = Build.VERSION_CODES.O)
        @Override
        public void onReceive(Context context, Intent intent) {

            int present = intent.getIntExtra("present", 0);
            int absent = intent.getIntExtra("absent", 0);
            int leave = intent.getIntExtra("leave", 0);
            int holidays = intent.getIntExtra("holidays", 0);
            attendanceChart(present, absent, leave, holidays);

        }
    };

    @Override
    public void onStart() {
        super.onStart();
        // Receivers are registered here and removed in onStop, so chart and notice broadcasts are
        // handled only while the activity is started.
        registerReceiver(attandanceUI, new IntentFilter("attandanceUI"));
        registerReceiver(feeStatusUI, new IntentFilter("feeStatusUI"));
        // Calendar.MONTH is zero-based, so month + 1 sends the usual month number: March is held
        // as 2 and sent as 3.
        utilFunctions.getAttendanceCount(this, progressDialog, month + 1, year);
        utilFunctions.getStudentFeeStatus(this, classID, progressDialog);
        registerReceiver(noticesReceiver, new IntentFilter("reloadnotices"));
        // A new NoticeAdapter over the static notice list is attached on every start.
        noticeAdapter = new NoticeAdapter(this, NoticeModel.noticeList, "Horizontalscroll");
        noticeScrollRecycler.setAdapter(noticeAdapter);


        try {

            // Notices load only when both IDs are non-empty. If either ID is non-numeric, parseInt
            // throws after the list has already been cleared, so the catch below leaves the strip
            // empty.
            if (!AppData.userID.isEmpty() && !AppData.clientID.isEmpty()){

                NoticeModel.noticeList.clear();
                // Columns 1 to 10 of each cached notice row map in order onto the NoticeModel
                // fields, with the numeric ID turned into a string.
                Cursor noticesData = dataBaseHelper.getAllNotices(Integer.parseInt(AppData.userID), AppData.userType,
                        Integer.parseInt(AppData.clientID));
                if (noticesData.moveToFirst()) {
                    do {
                        int noticeID = noticesData.getInt(1);
                        String title = noticesData.getString(2);
                        String notice = noticesData.getString(3);
                        String image = noticesData.getString(4);
                        String noticeFor = noticesData.getString(5);
                        String noticeType = noticesData.getString(6);
                        String branchName = noticesData.getString(7);
                        String startDate = noticesData.getString(8);
                        String insertDate = noticesData.getString(9);
                        String download = noticesData.getString(10);
                        // The static list was cleared above, so each onStart shows the cached
                        // rows once.
                        NoticeModel.noticeList.add(new NoticeModel(noticeID + "", title, notice, image, noticeFor,
                                noticeType, branchName, startDate, insertDate, download));

                    } while (noticesData.moveToNext());
                    noticeAdapter.notifyDataSetChanged();
                }
                noticesData.close();

                // After the cached rows are shown, the server is asked for notices with the same
                // recycler and adapter.
                AppData.getNoticeData(this, noticeScrollRecycler, noticeAdapter);
                noticeAdapter.notifyDataSetChanged();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        // While the shared noticeActivity flag holds "launch", the notice board opens on top of
        // this screen at every start.
        if (AppData.noticeActivity.equalsIgnoreCase("launch")) {
            startActivity(new Intent(getApplicationContext(), NoticeBoard.class));
        }


        //send the token to server
        if (dataStoring.getToken()[1].equalsIgnoreCase("false")) {
            AppData.sendTokenToServer(this, AppData.userType);
        }
    }

    /**
     * Looks up every view from the content layout, then builds the floating menu and attaches the
     * button listeners. fabButtonAction runs before clickevent, so fam exists before any tap can
     * reach onClick.
     */
    private void init() {

        gridtestquiz = (RecyclerView) findViewById(R.id.gridtestquiz);
        gridtestpaper = (RecyclerView) findViewById(R.id.gridtestpaper);
        gridViewcallmgt = (GridView) findViewById(R.id.gridViewcallmgt);
        gridView = (GridView) findViewById(R.id.gridView);

        mainGridView = (MyGridView) findViewById(R.id.mainGridView);
        profile = (LinearLayout) findViewById(R.id.profile);
        logout = (LinearLayout) findViewById(R.id.logout);
        userImage = (ImageView) findViewById(R.id.userImage);
        txtStudentName = (TextView) findViewById(R.id.txtStudentName);
        txtDob = (TextView) findViewById(R.id.txtDob);
        txtFatherName = (TextView) findViewById(R.id.txtFatherName);
        txtMotherName = (TextView) findViewById(R.id.txtMotherName);
        rootLayout = (CoordinatorLayout) findViewById(R.id.rootLayout);
        layerview = findViewById(R.id.layerview);
        quizLayout = (LinearLayout) findViewById(R.id.quizLayout);
        noticeScrollRecycler = (RecyclerView) findViewById(R.id.noticeScrollRecycler);

        viewallTest = (TextView) findViewById(R.id.viewallTest);
        viewallQuiz = (TextView) findViewById(R.id.viewallQuiz);
        testPaperLayout = (LinearLayout) findViewById(R.id.testPaperLayout);
        quizLayout = (LinearLayout) findViewById(R.id.quizLayout);
        callmanager = (LinearLayout) findViewById(R.id.callmanager);
        btnHome = (LinearLayout) findViewById(R.id.btnHome);

        attendanceChart = (PieChartView) findViewById(R.id.attendanceChart);
        feeChart = (PieChartView) findViewById(R.id.feeChart);
        schoolLogo = (ImageView) findViewById(R.id.schoolLogo);

        btnTimeTable = (ImageView) findViewById(R.id.btnTimeTable);
        btnHome_top= (Button) findViewById(R.id.btnHome_top);
        btnSearch=(Button)findViewById(R.id.btnSearch);
        fabButtonAction();

        clickevent();
    }

    /**
     * Routes eight views to this activity's onClick, which tells them apart by view ID.
     */
    private void clickevent() {
        profile.setOnClickListener(this);
        logout.setOnClickListener(this);
        viewallQuiz.setOnClickListener(this);
        viewallTest.setOnClickListener(this);
        btnHome.setOnClickListener(this);
        btnTimeTable.setOnClickListener(this);
        btnHome_top.setOnClickListener(this);
        btnSearch.setOnClickListener(this);
    }

    /**
     * Shared handler for the header, footer and view-all buttons. While the floating menu is open,
     * the tap only closes it.
     */
    @Override
    public void onClick(View v) {
        if (fam.isOpen()) {
            fam.close(true);
        } else {
            switch (v.getId()) {
                // Both home buttons open MainActivity with an empty url.
                case R.id.btnHome:
                case R.id.btnHome_top:
                    Intent in_home = new Intent(getApplicationContext(), MainActivity.class);
                    in_home.putExtra("url", "");
                    startActivity(in_home);
                    break;
                case R.id.btnSearch:
                    Intent searchIntent = new Intent(getApplicationContext(), SearchActivity.class);
                    searchIntent.putExtra("activity", "student");
                    startActivity(searchIntent);
                    break;
                case R.id.btnTimeTable:
                    Intent timeTableIntent = new Intent(getApplicationContext(), TimeTable.class);
                    timeTableIntent.putExtra("classID", classID);
                    startActivity(timeTableIntent);
                    // return has the same effect as break here, since nothing follows the switch.
                    return;

                case R.id.logout:
                    AppData.logout(Student_HomeActivity.this);
                    break;
                case R.id.profile:
                    Intent profileIntent = new Intent(getApplicationContext(), MainActivity.class);
                    // Page paths passed in the url extra are relative, like the shortcut and grid
                    // paths elsewhere in this class.
                    profileIntent.putExtra("url", "profile/student");
                    startActivity(profileIntent);
                    break;

                case R.id.viewallQuiz:
                    Intent quizIntent = new Intent(getApplicationContext(), MainActivity.class);
                    quizIntent.putExtra("url", "dailyquiz/test");
                    startActivity(quizIntent);
                    break;
                case R.id.viewallTest:
                    Intent testIntent = new Intent(getApplicationContext(), MainActivity.class);
                    testIntent.putExtra("url", "mytest/test");
                    startActivity(testIntent);
                    break;

            }

        }

    }

    /**
     * Labels of the feature grid, with line breaks for two-line tiles. gridViewAction matches
     * these exact strings to pick the destination, so renaming a label means changing the matching
     * check too.
     */
    String[] nameStr = {"View\n Attendance", "View\n Assignment", "View\n Subject", "Time \nTable",
            "Exam\n Schedules", "View\n MarkSheet", "Fees\n Payment", "Pay\n Fees", "View\n Books",
            "Return\n Book", "View\n Transport", "View\n Hostel", "Notice \nBoard"};
    /**
     * Icons in the same order as nameStr. Both arrays have 13 entries and must keep the same
     * length and order.
     */
    int[] images = {R.drawable.studenticon, R.drawable.subject, R.drawable.subjecticon,
            R.drawable.classroutine, R.drawable.exam, R.drawable.marksheet, R.drawable.studentfee,
            R.drawable.salary, R.drawable.library, R.drawable.books, R.drawable.transport,
            R.drawable.hostel, R.drawable.noticeboard};

    /**
     * Binds the feature grid and handles taps by comparing the tapped label with each known label.
     * The labels are distinct, so at most one check matches and at most one screen or dialog
     * opens.
     */
    private void gridViewAction() {
        HomeAdapter homeAdapter = new HomeAdapter(Student_HomeActivity.this, nameStr, images);
        mainGridView.setAdapter(homeAdapter);
        mainGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                if (fam.isOpen()) {
                    fam.close(true);
                } else {
                    // The position indexes nameStr directly, which is why the labels and icons
                    // must stay aligned with what HomeAdapter was given.
                    String txtname = nameStr[position];
                    if (txtname.equalsIgnoreCase("View\n Attendance")) {
                        Intent intent_attendance
                                = new Intent(getApplicationContext(), AttendanceActivity.class);
                        startActivity(intent_attendance);
                    }

                    if (txtname.equalsIgnoreCase("View\n Assignment")) {
                        // Opens the assignment dialog instead of starting a screen directly.
                        assignmentMgmt();

                    }
                    if (txtname.equalsIgnoreCase("View\n Subject")) {
                        Intent intent_subject = new Intent(getApplicationContext(), MainActivity.class);
                        intent_subject.putExtra("url", "subject/student");
                        startActivity(intent_subject);
                    }
                    if (txtname.equalsIgnoreCase("Time \nTable")) {
                        Intent intent_classroutine = new Intent(getApplicationContext(), MainActivity.class);
                        intent_classroutine.putExtra("url", "classroutine/student");
                        startActivity(intent_classroutine);
                    }
                    if (txtname.equalsIgnoreCase("Exam\n Schedules")) {
                        Intent intent_examschedule = new Intent(getApplicationContext(), MainActivity.class);
                        intent_examschedule.putExtra("url", "viewexamschedule/student");
                        startActivity(intent_examschedule);
                    }
                    // equalsIgnoreCase lets "View\n Marksheet" match the "View\n MarkSheet" entry
                    // in nameStr.
                    if (txtname.equalsIgnoreCase("View\n Marksheet")) {
                        Intent intent_marksheet = new Intent(getApplicationContext(), MainActivity.class);
                        intent_marksheet.putExtra("url", "viewmarks/student");
                        startActivity(intent_marksheet);
                    }
                    if (txtname.equalsIgnoreCase("Fees\n Payment")) {
                        Intent intent_payment = new Intent(getApplicationContext(), MainActivity.class);
                        intent_payment.putExtra("url", "payment/student");
                        startActivity(intent_payment);
                    }
                    if (txtname.equalsIgnoreCase("Pay\n Fees")) {
                        Intent intent_payment = new Intent(getApplicationContext(), MainActivity.class);
                        intent_payment.putExtra("url", "payfees/student");
                        startActivity(intent_payment);
                    }
                    if (txtname.equalsIgnoreCase("View\n Books")) {
                        Intent intent_viewbook = new Intent(getApplicationContext(), MainActivity.class);
                        intent_viewbook.putExtra("url", "viewbook/student");
                        startActivity(intent_viewbook);
                    }
                    if (txtname.equalsIgnoreCase("Return\n Book")) {
                        Intent intent_returnbook = new Intent(getApplicationContext(), MainActivity.class);
                        intent_returnbook.putExtra("url", "returnbook/student");
                        startActivity(intent_returnbook);
                    }
                    if (txtname.equalsIgnoreCase("View\n Transport")) {
                        Intent intent_transport = new Intent(getApplicationContext(), MainActivity.class);
                        intent_transport.putExtra("url", "transport/student");
                        startActivity(intent_transport);
                    }
                    if (txtname.equalsIgnoreCase("View\n Hostel")) {
                        Intent intent_hostel = new Intent(getApplicationContext(), MainActivity.class);
                        intent_hostel.putExtra("url", "hostel/student");
                        startActivity(intent_hostel);
                    }
                    if (txtname.equalsIgnoreCase("Notice \nBoard")) {
                        // Opens the notice category dialog instead of starting a screen directly.
                        noticeBoardMgmt();
                    }

                }

            }
        });

    }

    /**
     * Asks the server for notices again whenever a "reloadnotices" broadcast arrives, reusing the
     * adapter attached in onStart.
     */
    private BroadcastReceiver noticesReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            AppData.getNoticeData(Student_HomeActivity.this, noticeScrollRecycler, noticeAdapter);
        }
    };


    /**
     * Builds a menu button pinned to the bottom-left of the content frame, sized and placed from
     * AppData values. Five sub-buttons fan out between the configured start and end angles at
     * AppData.radious.
     */
    private void fabButtonAction() {
        ImageView fabIcon = new ImageView(this);
        fabIcon.setImageResource(R.drawable.ic_menu_black_24dp);

        fab = new FloatingActionButton.Builder(this)
                .setContentView(fabIcon).build();

        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(AppData.fabDimens, AppData.fabDimens,
                Gravity.LEFT | Gravity.BOTTOM);
        // The left margin is 10 px and the bottom margin comes from AppData.marginBottom;
        // FrameLayout margins are in pixels.
        lp.setMargins(10, 0, 0, AppData.marginBottom);
        fab.setLayoutParams(lp);

        // One builder is reused for all five sub-buttons. Each build call uses the content view
        // set just before it, so the set-then-build order per button matters.
        SubActionButton.Builder itemBuilder = new SubActionButton.Builder(this);
        FrameLayout.LayoutParams subButtonParams = new FrameLayout.LayoutParams(AppData.subfabDimens,
                AppData.subfabDimens);
        itemBuilder.setLayoutParams(subButtonParams);
        // set the contentView

        ImageView helpIconItem = new ImageView(this);
        helpIconItem.setImageResource(R.drawable.fabhelp);
        SubActionButton fHelp = itemBuilder.setContentView(helpIconItem).build();

        ImageView noticeIconItem = new ImageView(this);
        noticeIconItem.setImageResource(R.drawable.fabnotice);
        SubActionButton btnnotice = itemBuilder.setContentView(noticeIconItem).build();

        ImageView accountIconItem = new ImageView(this);
        accountIconItem.setImageResource(R.drawable.fabaccount);
        SubActionButton btnaccount = itemBuilder.setContentView(accountIconItem).build();


//to open attendance view
        ImageView attendanceIconItem = new ImageView(this);
        attendanceIconItem.setImageResource(R.drawable.fabattendance);
        SubActionButton btnattendance = itemBuilder.setContentView(attendanceIconItem).build();
        //share button
        ImageView shareIconItem = new ImageView(this);
        shareIconItem.setImageResource(R.drawable.ic_share_black_24dp);
        SubActionButton btShare = itemBuilder.setContentView(shareIconItem).build();
        // The sub-buttons are added in the order notice, help, account, share, attendance, and the
        // whole menu is attached to fab.
        fam = new FloatingActionMenu.Builder(this)
                .addSubActionView(btnnotice)
                .addSubActionView(fHelp)
                .addSubActionView(btnaccount)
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
                Intent i = new Intent(getApplicationContext(), NoticeBoard.class);
                startActivity(i);
                // Each sub-button starts its screen and then closes the menu, which also hides
                // layerview through the state listener below.
                fam.close(true);
            }
        });

        fHelp.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent_help = new Intent(getApplicationContext(), HelpActivity.class);
                startActivity(intent_help);
                fam.close(true);
            }
        });
        btnaccount.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent_payment = new Intent(getApplicationContext(), MainActivity.class);
                intent_payment.putExtra("url", "payment/student");
                startActivity(intent_payment);
                fam.close(true);
            }
        });

        btnattendance.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent_attendance = new Intent(getApplicationContext(), AttendanceActivity.class);
                startActivity(intent_attendance);
                fam.close(true);
            }
        });
        btShare.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
//Share some information about App
                Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Subject Here");
                String shareMessage = "https://play.google.com/store/apps/details?id="
                        + "com.infoniti.group.campuscover&hl=en_IN";

                shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareMessage);
                startActivity(Intent.createChooser(shareIntent, "Share via"));
                fam.close(true);
            }
        });
        // layerview follows the menu state, so the layer is visible only while the menu is open.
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


    /*notice board management*/
    private void noticeBoardMgmt() {

        // Shows a dialog of notice categories. The add, daily notice, homework and classwork rows
        // are hidden, so a student sees the list, events, circular and ptm rows, each opening a
        // noticeboard page in MainActivity.
        final Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.layout_noticeboard_mgmt);
        LinearLayout listofnotice = (LinearLayout) dialog.findViewById(R.id.listofnotice);
        LinearLayout addnotice = (LinearLayout) dialog.findViewById(R.id.addnotice);
        addnotice.setVisibility(View.GONE);
        LinearLayout dailynotice = (LinearLayout) dialog.findViewById(R.id.dailynotice);
        LinearLayout homework = (LinearLayout) dialog.findViewById(R.id.homework);
        LinearLayout classwork = (LinearLayout) dialog.findViewById(R.id.classwork);
        LinearLayout events = (LinearLayout) dialog.findViewById(R.id.events);
        LinearLayout circular = (LinearLayout) dialog.findViewById(R.id.circular);
        LinearLayout ptm = (LinearLayout) dialog.findViewById(R.id.ptm);
        homework.setVisibility(View.GONE);
        classwork.setVisibility(View.GONE);
        dailynotice.setVisibility(View.GONE);
        Button btnCancel = (Button) dialog.findViewById(R.id.btnCancel);
        // Taps start MainActivity without dismissing the dialog, so it is still showing when the
        // user returns.
        listofnotice.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent_noticeboard = new Intent(getApplicationContext(), MainActivity.class);
                intent_noticeboard.putExtra("url", "noticeboard/student");
                startActivity(intent_noticeboard);
            }
        });
        dailynotice.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent_noticeboard = new Intent(getApplicationContext(), MainActivity.class);
                intent_noticeboard.putExtra("url", "noticeboard/student/1/dailynotes");
                startActivity(intent_noticeboard);
            }
        });

        homework.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent_noticeboard = new Intent(getApplicationContext(), MainActivity.class);
                intent_noticeboard.putExtra("url", "noticeboard/student/1/homework");
                startActivity(intent_noticeboard);
            }
        });
        classwork.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent_noticeboard = new Intent(getApplicationContext(), MainActivity.class);
                intent_noticeboard.putExtra("url", "noticeboard/student/1/classwork");
                startActivity(intent_noticeboard);
            }
        });
        events.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent_noticeboard = new Intent(getApplicationContext(), MainActivity.class);
                intent_noticeboard.putExtra("url", "noticeboard/student/1/events");
                startActivity(intent_noticeboard);
            }
        });
        circular.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent_noticeboard = new Intent(getApplicationContext(), MainActivity.class);
                intent_noticeboard.putExtra("url", "noticeboard/student/1/circular");
                startActivity(intent_noticeboard);
            }
        });
        ptm.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent_noticeboard = new Intent(getApplicationContext(), MainActivity.class);
                intent_noticeboard.putExtra("url", "noticeboard/student/1/ptm");
                startActivity(intent_noticeboard);
            }
        });
        btnCancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        // This listener replaces the one set just above. Either way, Cancel only dismisses the
        // dialog.
        btnCancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.show();

    }

    /*assignment management*/
    private void assignmentMgmt() {

        // Shows a cancellable dialog with homework, class work and study material rows, each
        // opening its assignment page in MainActivity. The dialog stays open behind the opened
        // page.
        final Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.layout_assignment);
        dialog.setCancelable(true);

        LinearLayout homework = (LinearLayout) dialog.findViewById(R.id.homework);
        LinearLayout classwork = (LinearLayout) dialog.findViewById(R.id.classwork);
        LinearLayout studymaterial = (LinearLayout) dialog.findViewById(R.id.studymaterial);
        Button btnCancel = (Button) dialog.findViewById(R.id.btnCancel);
        homework.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent_homework = new Intent(getApplicationContext(), MainActivity.class);
                intent_homework.putExtra("url", "homework/assignment");
                startActivity(intent_homework);
            }
        });
        classwork.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent_classwork = new Intent(getApplicationContext(), MainActivity.class);
                intent_classwork.putExtra("url", "classwork/assignment");
                startActivity(intent_classwork);
            }
        });
        studymaterial.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent_studymaterial = new Intent(getApplicationContext(), MainActivity.class);
                intent_studymaterial.putExtra("url", "studymaterial/assignment");
                startActivity(intent_studymaterial);
            }
        });

        btnCancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.show();

    }


    /*If user presses back button then to check whether to show the rate dialog or finish*/
    @Override
    public void onBackPressed() {

        // Stored slots are read by position: 0 is the first-launch time, 1 is the launch count and
        // 2 is the last-rated time.
        Long appRateertimes[] = dataStoring.getAppRaterTime();
        long launch_count = appRateertimes[1];
        long date_firstLaunch = appRateertimes[0];
        long date_lastrated = appRateertimes[2];
        // Each back press from this screen counts as one launch for the rate prompt.
        launch_count++;

        // A value of 0 means no first launch was ever recorded, so the current time becomes the
        // start of the waiting period.
        if (date_firstLaunch == 0) {
            date_firstLaunch = System.currentTimeMillis();

        }
        // The last-rated slot is written back as it was read.
        dataStoring.saveAppRaterTime(date_firstLaunch, launch_count, date_lastrated);

        // The rate dialog appears only when all three conditions hold: the count has reached
        // LAUNCHES_UNTIL_PROMPT, enough days have passed, and no rating time is stored. Every
        // other path closes the app.
        if (launch_count >= AppData.LAUNCHES_UNTIL_PROMPT) {
            // The wait is DAYS_UNTIL_PROMPT days in milliseconds. With 3 days that is 3 * 24 * 60
            // * 60 * 1000 = 259,200,000 ms after the first launch.
            if (System.currentTimeMillis() >= date_firstLaunch +
                    (AppData.DAYS_UNTIL_PROMPT * 24 * 60 * 60 * 1000)) {
                // A stored rating time other than 0 means the prompt is not shown again, and the
                // app just closes.
                if(date_lastrated==0){
                    AppData.showRateDialog(Student_HomeActivity.this);

                }else{
                    AppData.closeApp(Student_HomeActivity.this);
                }
            } else {
                AppData.closeApp(Student_HomeActivity.this);

            }
        } else {
            AppData.closeApp(Student_HomeActivity.this);

        }

    }

    /**
     * to recieve short item from server
     */
    private void getShortCutItem() {
        // Each request method makes its own non-cancellable dialog, so several can be stacked
        // while requests are pending. Each one is dismissed by its own response or error.
        final ProgressDialog dialog = new ProgressDialog(Student_HomeActivity.this);
        dialog.setCancelable(false);
        dialog.setMessage("Getting user data from server...");
        dialog.show();
        Cursor cachedShortcuts = dataBaseHelper.getShortCutIcon(AppData.userID, AppData.userType);
        // When cached shortcuts exist they are already on screen, so the blocking dialog closes at
        // once. Otherwise it stays up until the reply or error arrives.
        if (cachedShortcuts.getCount() > 0) {
            dialog.dismiss();
        }
        cachedShortcuts.close();
        final LinearLayout gridLayout = (LinearLayout) findViewById(R.id.gridLayout);
        // The grid stays hidden until a reply with at least one menu arrives. On a network error
        // or an error reply it stays hidden, even if cached items were loaded in onCreate.
        gridLayout.setVisibility(View.GONE);
        String url = AppData.baseUrl + "shortcutmenu/userapi";
        /*Now creating an object request and getting the data from server by send value in post method*/

        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        dialog.dismiss();
                        // The cache and the list are emptied before parsing, so an error reply, an
                        // empty menu or a parse failure leaves both empty.
                        dataBaseHelper.deleteShortCutIcon();
                        if (ShortCutModel.shortCutItemList.size() > 0) {
                            ShortCutModel.shortCutItemList.clear();

                        }

                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // An "error" field equal to "true" in any case means there are no
                            // menus. getString throws if the field is missing, which lands in the
                            // catch below.
                            if (jsonObject.getString("error").equalsIgnoreCase("true")) {
                                gridLayout.setVisibility(View.GONE);

                            } else {
                                JSONArray menus_data = jsonObject.getJSONArray("menus");
                                if (menus_data.length() == 0) {
                                    gridLayout.setVisibility(View.GONE);

                                } else {
                                    for (int i = 0; i < menus_data.length(); i++) {
                                        JSONObject jobj = menus_data.getJSONObject(i);
                                        String title = jobj.getString("title");
                                        String image = jobj.getString("image");
                                        String url = jobj.getString("url");
                                        ShortCutModel.shortCutItemList.add(new ShortCutModel(title, image, url));
                                        // Each item is written to the cache as soon as it is
                                        // added, so a parse failure partway through leaves the
                                        // earlier items cached and listed while the grid is
                                        // hidden.
                                        dataBaseHelper.saveShortCutIcon(AppData.userID, AppData.userType, title, image, url);

                                    }
                                    gridLayout.setVisibility(View.VISIBLE);
                                    shortCutItemAdapter.notifyDataSetChanged();
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            gridLayout.setVisibility(View.GONE);

                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A network failure only closes the dialog and logs; the grid keeps the hidden
                // state set before the request.
                dialog.dismiss();
                Log.e("Volley Error", error.toString());
            }
        }) {

            @Override
            public Map<String, String> getParams() {
                // Sent as form fields in the POST body. Unlike the other three requests, this one
                // does not include clientID.
                Map<String, String> params = new HashMap<String, String>();
                params.put("userType", AppData.userType);
                params.put("userID", AppData.userID);
                return params;
            }

            // The policy object is created once per request, so its attempt count and growing
            // timeout carry over from one retry to the next.
            final RetryPolicy retryPolicy = new DefaultRetryPolicy(10000, 2, 1.0f);

            @Override
            public RetryPolicy getRetryPolicy() {
                // The timeout starts at 10,000 ms, with 2 retries and a backoff multiplier of 1.0:
                // up to 3 attempts, and each retry doubles the timeout (10 s, 20 s, 40 s).
                return retryPolicy;
            }
        };

        // The request goes on the app's one shared queue.
        RequestQueue requestQueue = AppData.getRequestQueue(Student_HomeActivity.this);
        //Adding request to the queue
        requestQueue.add(stringRequest);
    }


    /*to recieve list of contacts*/

    private void callstudent() {
        // Fetches the support contacts by POST and rebuilds the static support list. The
        // grievance, accounts, exam and admission cells are added in that order, each only when
        // its mobile field is non-empty.
        final ProgressDialog dialog = new ProgressDialog(Student_HomeActivity.this);
        dialog.setCancelable(false);
        dialog.setMessage("Getting user data from server...");
        dialog.show();
        String url = AppData.baseUrl + "supportcell/userapi";
        /*Now creating an object request and getting the data from server by send value in post method*/

        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        dialog.dismiss();
                        // The list is cleared before parsing, so a failed parse leaves no
                        // contacts, and the catch hides the section.
                        Studentsuportcell.supportCellList.clear();

                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            JSONObject supportObj = jsonObject.getJSONObject("support");
                            // Each of the four cell objects must exist with name and mobile
                            // fields. getJSONObject or getString throws if one is missing, and the
                            // catch then hides the whole section.
                            JSONObject grievance_obj = supportObj.getJSONObject("grievance_cell");
                            if (!grievance_obj.getString("mobile").isEmpty()) {
                                Studentsuportcell.supportCellList.add(new Studentsuportcell("Grievance cell",
                                        grievance_obj.getString("name"),
                                        grievance_obj.getString("mobile")));
                            }

                            JSONObject account_obj = supportObj.getJSONObject("accounts_department");
                            if (!account_obj.getString("mobile").isEmpty()) {
                                Studentsuportcell.supportCellList.add(new Studentsuportcell("Accounts Department",
                                        account_obj.getString("name"),
                                        account_obj.getString("mobile")));
                            }

                            JSONObject exam_obj = supportObj.getJSONObject("exam_cell");
                            if (!exam_obj.getString("mobile").isEmpty()) {
                                Studentsuportcell.supportCellList.add(new Studentsuportcell("Exam Cell",
                                        exam_obj.getString("name"),
                                        exam_obj.getString("mobile")));
                            }

                            JSONObject admission_obj = supportObj.getJSONObject("admission_cell");
                            if (!admission_obj.getString("mobile").isEmpty()) {
                                Studentsuportcell.supportCellList.add(new Studentsuportcell("Admission Cell",
                                        admission_obj.getString("name"),
                                        admission_obj.getString("mobile")));
                            }
                            // With all four mobiles empty the list is also empty, so the grid and
                            // its header are hidden.
                            if (grievance_obj.getString("mobile").isEmpty() && account_obj.getString("mobile").isEmpty()
                                    && exam_obj.getString("mobile").isEmpty() && admission_obj.getString("mobile").isEmpty()) {
                                gridViewcallmgt.setVisibility(View.GONE);
                                callmanager.setVisibility(View.GONE);
                            }
                            if (supportObj.length() == 0) {
                                gridViewcallmgt.setVisibility(View.GONE);
                                callmanager.setVisibility(View.GONE);
                            }

                            callstudentadapter.notifyDataSetChanged();
                        } catch (Exception e) {
                            e.printStackTrace();
                            gridViewcallmgt.setVisibility(View.GONE);
                            callmanager.setVisibility(View.GONE);

                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On a network error the dialog closes but the grid keeps whatever the list held
                // before.
                dialog.dismiss();
                Log.e("Volley Error", error.toString());
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                // This request and the test paper and quiz requests send the same three form
                // fields.
                Map<String, String> params = new HashMap<String, String>();
                params.put("userID", AppData.userID);
                params.put("userType", AppData.userType);
                params.put("clientID", AppData.clientID);
                return params;
            }

            final RetryPolicy retryPolicy = new DefaultRetryPolicy(10000, 2, 1.0f);

            @Override
            public RetryPolicy getRetryPolicy() {
                return retryPolicy;
            }
        };

        RequestQueue requestQueue = AppData.getRequestQueue(Student_HomeActivity.this);
        //Adding request to the queue
        requestQueue.add(stringRequest);
    }

    /*to get list of test papers*/
    private void teststudent() {
        // Fetches test papers by POST and refills the static test list from the "mytest" array. An
        // empty array or any parse error hides the test section.
        final ProgressDialog dialog = new ProgressDialog(Student_HomeActivity.this);
        dialog.setCancelable(false);
        dialog.setMessage("Getting user data from server...");
        dialog.show();
        String url = AppData.baseUrl + "testpaper/userapi";
        /*Now creating an object request and getting the data from server by send value in post method*/

        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        dialog.dismiss();
                        // Cleared before parsing, so the strip never mixes old and new test
                        // papers.
                        QuiztestModel.testDataList.clear();

                        try {

                            JSONObject jsonObject = new JSONObject(response);
                            JSONArray resultsArray = jsonObject.getJSONArray("mytest");
                            // Every listed field must be present in each item. One missing key
                            // throws, which keeps only the items added before it and hides the
                            // section.
                            for (int i = 0; i < resultsArray.length(); i++) {
                                JSONObject jobj = resultsArray.getJSONObject(i);
                                QuiztestModel.testDataList.add(new QuiztestModel(
                                        jobj.getString("title"),
                                        jobj.getString("login_code"),
                                        jobj.getString("coverImage"),
                                        jobj.getString("start_date"),
                                        jobj.getString("end_date"),
                                        jobj.getString("institutename"),
                                        jobj.getString("subject"),
                                        jobj.getString("testtype"),
                                        jobj.getString("testID"),
                                        jobj.getString("amount"),
                                        jobj.getString("examDuration"),
                                        jobj.getString("class"),
                                        jobj.getString("questiontotal")
                                ));
                            }
                            if (resultsArray.length() == 0) {
                                gridtestpaper.setVisibility(View.GONE);
                                testPaperLayout.setVisibility(View.GONE);
                            }
                            // notifyDataSetChanged runs on any parsed reply, including an empty
                            // one.
                            testpaperadapter.notifyDataSetChanged();
                        } catch (Exception e) {
                            e.printStackTrace();
                            gridtestpaper.setVisibility(View.GONE);
                            testPaperLayout.setVisibility(View.GONE);

                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dialog.dismiss();
                Log.e("Volley Error", error.toString());
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("userID", AppData.userID);
                params.put("userType", AppData.userType);
                params.put("clientID", AppData.clientID);
                return params;
            }

            final RetryPolicy retryPolicy = new DefaultRetryPolicy(10000, 2, 1.0f);

            @Override
            public RetryPolicy getRetryPolicy() {
                return retryPolicy;
            }
        };

        RequestQueue requestQueue = AppData.getRequestQueue(Student_HomeActivity.this);
        //Adding request to the queue
        requestQueue.add(stringRequest);
    }

    /*to get list of quiz*/
    private void quizteststudent() {
        // Follows the same steps as teststudent, but reads the "quiz" array into the static quiz
        // list and hides the quiz section on an empty array or parse error.
        final ProgressDialog dialog = new ProgressDialog(Student_HomeActivity.this);
        dialog.setCancelable(false);
        dialog.setMessage("Getting user data from server...");
        dialog.show();
        // The URL is the same as in teststudent, and so are the parameters. Only the array key
        // read from the reply differs.
        String url = AppData.baseUrl + "testpaper/userapi";
        /*Now creating an object request and getting the data from server by send value in post method*/

        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        dialog.dismiss();
                        QuiztestModel.quizDataList.clear();

                        try {

                            JSONObject jsonObject = new JSONObject(response);
                            JSONArray resultsArray = jsonObject.getJSONArray("quiz");
                            for (int i = 0; i < resultsArray.length(); i++) {
                                JSONObject jobj = resultsArray.getJSONObject(i);
                                QuiztestModel.quizDataList.add(new QuiztestModel(
                                        jobj.getString("title"),
                                        jobj.getString("login_code"),
                                        jobj.getString("coverImage"),
                                        jobj.getString("start_date"),
                                        jobj.getString("end_date"),
                                        jobj.getString("institutename"),
                                        jobj.getString("subject"),
                                        jobj.getString("testtype"),
                                        jobj.getString("testID"),
                                        jobj.getString("amount"),
                                        jobj.getString("examDuration"),
                                        jobj.getString("class"),
                                        jobj.getString("questiontotal")
                                ));
                            }
                            if (resultsArray.length() == 0) {
                                // Both the recycler and its surrounding layout are hidden, so the
                                // empty quiz header does not show.
                                gridtestquiz.setVisibility(View.GONE);
                                quizLayout.setVisibility(View.GONE);
                            }
                            quizadapter.notifyDataSetChanged();
                        } catch (Exception e) {
                            e.printStackTrace();
                            gridtestquiz.setVisibility(View.GONE);
                            quizLayout.setVisibility(View.GONE);

                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dialog.dismiss();
                Log.e("Volley Error", error.toString());
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("userID", AppData.userID);
                params.put("userType", AppData.userType);
                params.put("clientID", AppData.clientID);
                return params;
            }

            final RetryPolicy retryPolicy = new DefaultRetryPolicy(10000, 2, 1.0f);

            @Override
            public RetryPolicy getRetryPolicy() {
                return retryPolicy;
            }
        };

        RequestQueue requestQueue = AppData.getRequestQueue(Student_HomeActivity.this);
        //Adding request to the queue
        requestQueue.add(stringRequest);
    }


    @Override
    protected void onPause() {
        super.onPause();
        // Closing the menu on pause means the screen is not left with the menu and its layer
        // showing when the user comes back.
        fam.close(true);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Removes the three receivers registered in onStart. Each start and stop must stay paired,
        // since unregistering a receiver that is not registered throws IllegalArgumentException.
        unregisterReceiver(noticesReceiver);
        unregisterReceiver(attandanceUI);
        unregisterReceiver(feeStatusUI);

    }


}
