/*
 * Builds report dialogs from one shared layout and sends POST requests with Volley whose replies
 * are parsed, then stored through DataStoring, written into AppData's static fields, or published
 * as broadcast intents for receivers elsewhere. Each request method returns as soon as the request
 * is queued, and its work continues later in the response or error listener. The attendance
 * counters are instance fields: getAttendanceCount resets them when called and fills them in its
 * callback. initializeVariables loads AppData from storage, while getUserData refreshes AppData
 * from the server and persists the result, including the base URL that every later request in this
 * class reads when it is built.
 */
package com.ixralix.llc.pgei.control;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.common.base.Preconditions;
import com.ixralix.llc.pgei.MainActivity;
import com.ixralix.llc.pgei.R;
import com.ixralix.llc.pgei.adapters.NoticeAdapter;
import com.ixralix.llc.pgei.attendance.AttendanceActivity;
import com.ixralix.llc.pgei.databasehelper.DataStoring;
import com.ixralix.llc.pgei.model.NoticeModel;
import com.ixralix.llc.pgei.model.TimeTableModel;
import com.ixralix.llc.pgei.utilclass.UtilityFunctions;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class UtilFunctions
{
    /**
     * Shared by every instance; getUserData's callback and initializeVariables each replace it
     * with a new DataStoring. viewReport and getDashBoardData take a parameter of the same name,
     * which shadows this field inside them.
     */
    static DataStoring dataStoring;
    ArrayList<String> monthlist = new ArrayList<>(Arrays.asList("1", "2", "3", "4", "5", "6", "7", "8", "9", "10", "11", "12"));
    ArrayList<String> unpaidMonth = new ArrayList<>();
    /**
     * Attendance tallies for getAttendanceCount. They are zeroed when that method is called,
     * incremented in its response listener, and then broadcast, so their values only mean
     * something after that callback has run.
     */
    int present = 0, absent = 0, leave = 0, holidays = 0;
    /**
     * Maps a server weekday number to a Calendar constant, with 1 meaning Monday and 7 meaning
     * Sunday. The index is the number minus one, so server value 6 gives Calendar.SATURDAY. A
     * value outside 1..7 throws ArrayIndexOutOfBoundsException inside the response listener, and
     * the catch there then skips the broadcast.
     */
    int days[] = new int[]{Calendar.MONDAY, Calendar.TUESDAY, Calendar.WEDNESDAY, Calendar.THURSDAY,
            Calendar.FRIDAY, Calendar.SATURDAY, Calendar.SUNDAY};
    /**
     * inputFormat parses the server's year-month-day birthday and outputFormat writes it back as
     * day, short month name and year. The month name follows the device's default locale.
     */
    static DateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd");
    static DateFormat outputFormat = new SimpleDateFormat("dd MMM yyyy");

    /**
     * Guava's checkArgument throws IllegalArgumentException for any value outside 1..31.
     */
    public String getDayOfMonthSuffix(final int n) {
        Preconditions.checkArgument(n >= 1 && n <= 31, "illegal day of month: " + n);
        // The teens must be tested before the last-digit switch, because 11, 12 and 13 end in 1, 2
        // and 3 yet take "th". Traced: 12 gives "th", 22 gives 22 % 10 = 2 and so "nd", 23 gives
        // "rd", and 31 gives "st".
        if (n >= 11 && n <= 13) {
            return "th";
        }
        switch (n % 10) {
            case 1:  return "st";
            case 2:  return "nd";
            case 3:  return "rd";
            default: return "th";
        }
    }


    /**
     * Shows the fee section of the report dialog, with each amount prefixed by the R.string.Rs
     * text and no space between. The figure labelled total due is derived here, not passed in.
     */
    public void viewFeeDetailReport(final Context context, final int totalfee, final int paid, final int dues, final int currentdue) {
        final Dialog dialog = new Dialog(context);
        // requestWindowFeature must run before setContentView, because Android rejects a feature
        // request once the window already has content.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.layout_reportdetails);
        dialog.getWindow().setBackgroundDrawableResource(R.color.transparent_color);
        // Copying the current window attributes first keeps every other attribute, so only width
        // and height change. The dialog then spans the screen width and is as tall as its content.
        WindowManager.LayoutParams wlmp = new WindowManager.LayoutParams();
        wlmp.copyFrom(dialog.getWindow().getAttributes());
        wlmp.width = WindowManager.LayoutParams.MATCH_PARENT;
        wlmp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialog.getWindow().setAttributes(wlmp);

        LinearLayout feedetailLayout = (LinearLayout) dialog.findViewById(R.id.feedetailLayout);
        TextView txtTotalFee = (TextView) dialog.findViewById(R.id.txtTotalFee);
        TextView txtPaid = (TextView) dialog.findViewById(R.id.txtPaid);
        TextView txtCurrentDue = (TextView) dialog.findViewById(R.id.txtCurrentDue);
        TextView txtDues = (TextView) dialog.findViewById(R.id.txtLastDue);
        TextView txtTotalDue = (TextView) dialog.findViewById(R.id.txtTotalDue);

        // Only the fee section is switched on here. The other sections keep whatever visibility
        // the layout gives them.
        feedetailLayout.setVisibility(View.VISIBLE);

        txtTotalFee.setText(context.getResources().getString(R.string.Rs) + totalfee);
        txtPaid.setText(context.getResources().getString(R.string.Rs) + paid);
        txtCurrentDue.setText(context.getResources().getString(R.string.Rs) + currentdue);
        txtDues.setText(context.getResources().getString(R.string.Rs) + dues);
        // Total due is currentdue plus dues. For example, 1500 current plus 500 earlier gives
        // 2000, shown in absent_color, while a sum of zero or less is shown in white.
        txtTotalDue.setText(context.getResources().getString(R.string.Rs) + (currentdue + dues));
        if ((currentdue + dues)>0){
            txtTotalDue.setTextColor(ContextCompat.getColor(context,R.color.absent_color));
        }else {
            txtTotalDue.setTextColor(ContextCompat.getColor(context,R.color.white));
        }
        dialog.show();
    }

    /**
     * Fills the attendance section of the same report dialog. The present, absent and leave
     * parameters shadow the instance counters of the same names, so this method never reads those
     * fields. The view button is always shown, and tapping it opens AttendanceActivity and closes
     * the dialog.
     */
    public void viewAttendanceReport(final Context context, final String userType, final int total, final int present, final int absent, final int leave) {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.layout_reportdetails);
        dialog.getWindow().setBackgroundDrawableResource(R.color.transparent_color);
        WindowManager.LayoutParams wlmp = new WindowManager.LayoutParams();
        wlmp.copyFrom(dialog.getWindow().getAttributes());
        wlmp.width = WindowManager.LayoutParams.MATCH_PARENT;
        wlmp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialog.getWindow().setAttributes(wlmp);

        LinearLayout studentLayout = (LinearLayout) dialog.findViewById(R.id.studentLayout);
        TextView txtTotal = (TextView) dialog.findViewById(R.id.txtTotalStudent);
        TextView txtTotalLabel = (TextView) dialog.findViewById(R.id.txtLabel);
        TextView txtPresent = (TextView) dialog.findViewById(R.id.txtStdPresentCount);
        TextView txtAbsent = (TextView) dialog.findViewById(R.id.txtStdAbsentCount);
        TextView txtLeave = (TextView) dialog.findViewById(R.id.txtStdLeaveCount);
        TextView txtstdtitle = (TextView) dialog.findViewById(R.id.txtstdtitle);

        ImageView btnView = (ImageView) dialog.findViewById(R.id.btnView);
        btnView.setVisibility(View.VISIBLE);
        // This label is set for every userType, even when the attendance section is not made
        // visible.
        txtTotalLabel.setText("Total Working days:");

        // A null userType throws NullPointerException here, before the dialog is shown. Any value
        // other than "student" or "teacher" leaves the section untouched, and the two branches
        // fill the fields in the same way.
        if (userType.equals("student") || userType.equals("teacher")) {
            studentLayout.setVisibility(View.VISIBLE);
            if (userType.equals("student")) {
                txtstdtitle.setText("Attendance");
                txtTotal.setText("" + total);
                txtPresent.setText("" + present);
                txtAbsent.setText("" + absent);
                txtLeave.setText("" + leave);
            } else if (userType.equals("teacher")) {
                txtstdtitle.setText("Attendance");
                txtTotal.setText("" + total);
                txtPresent.setText("" + present);
                txtAbsent.setText("" + absent);
                txtLeave.setText("" + leave);
            }

        }
        btnView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent attendanceActivity = new Intent(context, AttendanceActivity.class);
                context.startActivity(attendanceActivity);
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Shows the progress dialog and POSTs the user ID and user type held in AppData. When "error"
     * is "false", the reply's attendance rows, weekly-off days and holiday list are counted, and
     * the four counts are broadcast as "attandanceUI". A network failure dismisses the dialog and
     * shows a toast with no broadcast. A parse failure only prints the stack trace.
     */
    public void getAttendanceCount( final Context context, final ProgressDialog progressDialog , final int month , final int year ) {
        // Zeroing the counters before the request is sent stops a repeat call from adding onto the
        // previous totals.
        holidays = 0;
        leave = 0;
        absent = 0;
        present = 0;
        progressDialog.show();
        String url = AppData.baseUrl + "fetch_attendance/userapi";
        StringRequest postRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        progressDialog.dismiss();
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            if (jsonObject.getString("error").equalsIgnoreCase("false")) {
                                // getJSONArray throws when a key is missing, so all four arrays
                                // must be present, including "event", which is only fetched.
                                // Otherwise nothing is counted or broadcast.
                                JSONArray jsonArray = jsonObject.getJSONArray("attandence");
                                JSONArray weekoffArray = jsonObject.getJSONArray("weekoff");
                                JSONArray dateHoliday = jsonObject.getJSONArray("holiday");
                                JSONArray dateEvent = jsonObject.getJSONArray("event");

                                // Status "1" counts as present, "2" as absent and "H" as leave,
                                // and any other status is ignored. For example, statuses 1, 1, 2,
                                // H and X give present 2, absent 1 and leave 1.
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    String currentstatus = jsonArray.getJSONObject(i).getString("status");
                                    if (currentstatus.equals("1")) {
                                        present++;
                                    } else if (currentstatus.equals("2")) {
                                        absent++;
                                    } else if (currentstatus.equals("H")) {
                                        leave++;
                                    }
                                }

                                // Each weekly-off weekday adds the number of times it falls in the
                                // requested month. With Saturday and Sunday off in a 30-day month
                                // that starts on a Saturday, this adds 5 + 5 = 10. The month and
                                // year only feed this count; they are not sent to the server.
                                for (int i = 0; i < weekoffArray.length(); i++) {
                                    // The element is turned into a string before parsing, so both
                                    // a number and a numeric string work. Anything else throws
                                    // NumberFormatException, which ends in the catch with no
                                    // broadcast.
                                    int weekDayNo = Integer.parseInt(weekoffArray.get(i).toString());
                                    int dayOfWeek = days[weekDayNo - 1];
                                    holidays = holidays + countWeekendDays(year, month, dayOfWeek);
                                    Log.e("no",""+holidays);
                                }
                                // Each entry in the holiday array adds exactly one, with no check
                                // against the weekly-off days already counted. For example, 10
                                // weekly-off days plus 2 holiday entries give 12.
                                holidays = holidays + dateHoliday.length();
                            }

                            // The broadcast sits outside the error check, so when "error" is not
                            // "false" the receivers still get the freshly reset values, all zero.
                            Intent homeUI = new Intent("attandanceUI");
                            homeUI.putExtra("present", present);
                            homeUI.putExtra("absent",absent);
                            homeUI.putExtra("leave", leave);
                            homeUI.putExtra("holidays", holidays);
                            context.sendBroadcast(homeUI);

                        } catch (Exception exp) {
                            exp.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        progressDialog.dismiss();
                        Toast.makeText(context, "Something went wrong!!!", Toast.LENGTH_LONG).show();
                    }
                }
        ) {
            // Ten-second first timeout, up to two retries, and backoff multiplier 1. Volley adds
            // timeout times multiplier on each retry, so the three attempts wait 10000, 20000 and
            // 40000 ms. The one policy object lives with this request, so its retry count carries
            // over between attempts.
            final RetryPolicy retryPolicy = new DefaultRetryPolicy(10000, 2, 1.0f);
            @Override
            public RetryPolicy getRetryPolicy(){
                return retryPolicy;
            }
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                // Month and year go out empty. The month and year parameters are used only for the
                // local weekly-off count.
                params.put("userID", AppData.userID);
                params.put("userType", AppData.userType);
                params.put("thismonth", "");
                params.put("thisyear", "");
                return params;
            }
        };

        RequestQueue requestQueue = AppData.getRequestQueue(context);
        requestQueue.add(postRequest);
    }

    /**
     * month is 1-based (1 = January) and dayOfWeek is a Calendar.DAY_OF_WEEK value (1 = SUNDAY
     * .. 7 = SATURDAY). Returns how many days of that month fall on that weekday. The result is
     * always 4 or 5 for a valid weekday, and 0 for a value outside 1..7.
     */
    public int countWeekendDays(int year, int month, int dayOfWeek) {
        // Setting day 1 before asking for the actual maximum makes the maximum that of the target
        // month, so February of a leap year gives 29. Calendar is lenient by default, so a month
        // outside 1..12 rolls into the neighbouring year, and 13 is read as January of the next
        // year.
        int count = 0;
        Calendar calendar = Calendar.getInstance();
        // Calendar months are zero-based, which is why one is taken off the 1-based month.
        calendar.set(year, month - 1, 1);
        int maxDay = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        for (int i = 1; i <= maxDay; i++) {
            // Set the calendar to month and year
            calendar.set(year, month - 1, i);
            if (dayOfWeek == (calendar.get(Calendar.DAY_OF_WEEK))) {
                count++;
            }
        }
        return count;
    }

    /**
     * Fills one section of the report dialog from the cached dashboard array, chosen by tag. The
     * indices used here follow the argument order that getDashBoardData passes to
     * dataStoring.dashBoardData. Those are 2..5 for the teacher total, present, absent and leave,
     * 6..9 for the same student figures, 10 and 11 for SMS sent and the SMS maximum, and 12..14
     * for expense, monthly income and today's income.
     */
    public void viewReport(final Context context, final String tag, DataStoring dataStoring) {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.layout_reportdetails);
        dialog.getWindow().setBackgroundDrawableResource(R.color.transparent_color);
        WindowManager.LayoutParams wlmp = new WindowManager.LayoutParams();
        wlmp.copyFrom(dialog.getWindow().getAttributes());
        wlmp.width = WindowManager.LayoutParams.MATCH_PARENT;
        wlmp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialog.getWindow().setAttributes(wlmp);

        LinearLayout studentLayout = (LinearLayout) dialog.findViewById(R.id.studentLayout);
        LinearLayout smsLayout = (LinearLayout) dialog.findViewById(R.id.smsLayout);
        LinearLayout expenseLayout = (LinearLayout) dialog.findViewById(R.id.expenseLayout);

        TextView txtTotal = (TextView) dialog.findViewById(R.id.txtTotalStudent);
        TextView txtPresent = (TextView) dialog.findViewById(R.id.txtStdPresentCount);
        TextView txtAbsent = (TextView) dialog.findViewById(R.id.txtStdAbsentCount);
        TextView txtLeave = (TextView) dialog.findViewById(R.id.txtStdLeaveCount);
        TextView txtstdtitle = (TextView) dialog.findViewById(R.id.txtstdtitle);

        TextView txtSmsTitle = (TextView) dialog.findViewById(R.id.txtSmsTitle);
        TextView txtSmsBalance = (TextView) dialog.findViewById(R.id.txtsmsBalance);
        TextView txtSmsMax = (TextView) dialog.findViewById(R.id.txtmaxsms);
        TextView txtSmsSent = (TextView) dialog.findViewById(R.id.txtsentsms);

        TextView txtExpense = (TextView) dialog.findViewById(R.id.txttotalexpense);
        TextView txtMonthlyIncome = (TextView) dialog.findViewById(R.id.txtmonthlyincome);
        TextView txtTodayIncome = (TextView) dialog.findViewById(R.id.txttodayincome);
        TextView txtRevenue = (TextView) dialog.findViewById(R.id.txtrevenue);
        ImageView btnViewReport = (ImageView) dialog.findViewById(R.id.btnViewReport);
        // The array is read before the tag is checked. A tag that matches no branch still shows
        // the dialog, with no section switched on.
        int values[] = dataStoring.getDashBoardData();

        if (tag.equals("student") || tag.equals("teacher")) {
            studentLayout.setVisibility(View.VISIBLE);
            if (tag.equals("student")) {
                txtstdtitle.setText("Students");
                txtTotal.setText("" + values[6]);
                txtPresent.setText("" + values[7]);
                txtAbsent.setText("" + values[8]);
                txtLeave.setText("" + values[9]);
            } else if (tag.equals("teacher")) {
                txtstdtitle.setText("Teachers");
                txtTotal.setText("" + values[2]);
                txtPresent.setText("" + values[3]);
                txtAbsent.setText("" + values[4]);
                txtLeave.setText("" + values[5]);
            }
        } else if (tag.equals("sms")) {
            smsLayout.setVisibility(View.VISIBLE);
            txtSmsTitle.setText("SMS Count");
            txtSmsSent.setText(values[10] + "");
            // Balance is the maximum minus the number sent. For example, a maximum of 1000 with
            // 240 sent shows 760.
            txtSmsBalance.setText("" + (values[11] - values[10]));
            txtSmsMax.setText((values[11] + ""));
        } else if (tag.equals("expense")) {
            expenseLayout.setVisibility(View.VISIBLE);
            txtExpense.setText(context.getResources().getString(R.string.Rs)+" " + values[12]);
            txtMonthlyIncome.setText(context.getResources().getString(R.string.Rs)+" " + values[13]);
            txtTodayIncome.setText(context.getResources().getString(R.string.Rs)+" " + values[14]);
            // Revenue is monthly income minus expense. For example, 50000 income and 62000 expense
            // show -12000 in absent_color, and any result of zero or more is shown in white.
            txtRevenue.setText(context.getResources().getString(R.string.Rs)+" " + (values[13]-values[12]));
            if ((values[13]-values[12])<0){
                txtRevenue.setTextColor(ContextCompat.getColor(context,R.color.absent_color));
            }else {
                txtRevenue.setTextColor(ContextCompat.getColor(context,R.color.white));
            }

            // The report button gets a listener only in the expense case. It opens MainActivity
            // with the "monthlyreport/account" path as its "url" extra and leaves the dialog open.
            btnViewReport.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent mainactivity = new Intent(context,MainActivity.class);
                    mainactivity.putExtra("url", "monthlyreport/account");
                    context.startActivity(mainactivity);
                }
            });

        }
        dialog.show();
    }

    /**
     * Refreshes the cached dashboard figures for the given client and branch, then broadcasts
     * "dashboarddata" with no extras, so receivers read the new values back from DataStoring. A
     * network error only dismisses the progress dialog. A reply missing any field leaves the cache
     * as it was and sends no broadcast.
     */
    public void getDashBoardData(final Context context, final DataStoring dataStoring, final ProgressDialog progressDialog, final int clientId, final int branchId) {
        progressDialog.show();
        String url = AppData.baseUrl + "dashboarddata/userapi";
        int dashbData[] = dataStoring.getDashBoardData();
        // When the cache already belongs to the current client, the progress dialog is closed at
        // once so the cached figures can be shown while the request still goes out.
        // Integer.parseInt throws NumberFormatException if AppData.clientID is not numeric, before
        // anything is queued.
        if (dashbData[0] == Integer.parseInt(AppData.clientID)) {
            progressDialog.dismiss();
        }
        StringRequest postRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        progressDialog.dismiss();
                        try {

                            JSONObject jsonObject = new JSONObject(response);
                            // Each getInt call needs its key to be present and numeric, and
                            // org.json also accepts numeric strings here. The first failure jumps
                            // to the catch before anything is stored.
                            int totalStudent = jsonObject.getInt("total_student");
                            int studentAttendance = jsonObject.getInt("student_attendance");
                            int studentAbsent = jsonObject.getInt("student_absent");
                            int studentLeave = jsonObject.getInt("student_leave");
                            int totalTeacher = jsonObject.getInt("total_teacher");
                            int teacherAttendance = jsonObject.getInt("teacher_attendance");
                            int teacherAbsent = jsonObject.getInt("teacher_absent");
                            int teacherLeave = jsonObject.getInt("teacher_leave");
                            int totalSms = jsonObject.getInt("total_sms");
                            int maxSms = jsonObject.getInt("max_sms");
                            int totalExpense = jsonObject.getInt("totalexpense");
                            int totalIncome = jsonObject.getInt("totalIncome");
                            int perDayIncome = jsonObject.getInt("perdayincome");

                            // This argument order sets the array layout that viewReport indexes.
                            // Slots 0 and 1 hold the client and branch IDs, and slot 0 is the
                            // value compared against AppData.clientID above.
                            dataStoring.dashBoardData(clientId, branchId, totalTeacher, teacherAttendance, teacherAbsent, teacherLeave, totalStudent, studentAttendance, studentAbsent, studentLeave, totalSms, maxSms, totalExpense, totalIncome, perDayIncome);
                            Intent dashboardIntent = new Intent( "dashboarddata");
                            context.sendBroadcast(dashboardIntent);

                        } catch (Exception exp) {
                            exp.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        progressDialog.dismiss();

                    }
                }
        ) {
            @Override
            public RetryPolicy getRetryPolicy() {
                // The policy set below, kept by the request, so that its retries add up.
                return super.getRetryPolicy();
            }

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                // These IDs come from the method arguments, not from AppData.
                params.put("clientID", clientId + "");
                params.put("branchID", branchId + "");
                return params;
            }
        };

        // Set before the request is queued. One retry with multiplier 1 allows two attempts, at
        // 10000 and then 20000 ms.
        postRequest.setRetryPolicy(new DefaultRetryPolicy(10000, 1, 1.f));
        RequestQueue requestQueue = AppData.getRequestQueue(context);
        requestQueue.add(postRequest);
    }

    /**
     * Fetches the login profile for the given IDs. Unless "error" is "true", it updates AppData,
     * saves the profile, school and layout-specific details through a new DataStoring, registers
     * the token and finally calls UtilityFunctions.setBaseUrl. No progress dialog or broadcast is
     * involved, and a failure is only logged.
     */
    public void getUserData( final String userID, final String clientID, final String userType ,final String branchID, final Context context) {
        String url = AppData.baseUrl + "login/userapi";
        StringRequest postRequest = new StringRequest(Request.Method.POST , url,
                new Response.Listener<String>() {
                    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
                    @Override
                    public void onResponse(String response) {
                        Log.e("utliresponse", response);
                        try {
                            JSONObject result = new JSONObject(response);
                            String error = result.getString("error");
                            // Any value other than the exact string "true" goes ahead, including
                            // "false" or "TRUE".
                            if (!error.equals("true")) {
                                String apikey = result.getString("apiKey"); //token of the user
                                String theme = result.getString("theme"); //theme of mobile
                                String webLink = result.getString("website"); //weblink of the school/institution
                                String backupLink = result.getString("backupsite");
                                JSONObject jsonObject = result.getJSONObject("user");

                                // All of these reads come before any AppData assignment. A missing
                                // key therefore throws while AppData is still unchanged.
                                String schoolName = jsonObject.getString("institutename");
                                String schoolCode = jsonObject.getString("institutecode");
                                String schoolBanner = jsonObject.getString("institutebanner");
                                String schoolShortName = jsonObject.getString("instituteshortname");
                                String schoolLogo = jsonObject.getString("instituteprofile");
                                // These locals shadow the method parameters. From here on,
                                // clientID, userID and branchID are the values returned by the
                                // server.
                                String clientID = jsonObject.getString("clientID"); //clientID aka institution/school Id
                                String noticeCount = jsonObject.getString("notice");
                                String userID = jsonObject.getString("userID");//id of current logged in user
                                String userAuth = jsonObject.getString("auth");//authentication of the user
                                String userImage = jsonObject.getString("userImage");//profile picture of the user
                                String userFirstName = jsonObject.getString("firstName");//firstname of the user
                                String userLastName = jsonObject.getString("lastName");//lastname of the user
                                String usertype = jsonObject.getString("userType");//type of the user
                                String layout = jsonObject.getString("layout"); //layout of current logged in user
                                String branchID =  jsonObject.getString("branchID");
                                String email =  jsonObject.getString("email");
                                String phone =  jsonObject.getString("phone");
                                String userRole = jsonObject.getString("userRole");

                                // From here on, a failure leaves AppData and the saved data partly
                                // updated, because each step below runs in turn.
                                AppData.schoolName = schoolName;
                                // The new base is the server's website value plus a slash. Every
                                // request built afterwards in this class reads AppData.baseUrl
                                // when it is created, so it goes to this host.
                                AppData.baseUrl = webLink + "/";
                                // This must follow the baseUrl assignment. A logo path that does
                                // not start with "http" is joined to the new base under "admin/".
                                // DataStoring is still given the raw schoolLogo value, not this
                                // resolved one.
                                AppData.schoolLogo = schoolLogo.startsWith("http") ? schoolLogo : AppData.baseUrl + "admin/" + schoolLogo;
                                AppData.userRole = userRole;
                                AppData.branchID = branchID;

                                dataStoring = new DataStoring(context);
                                // The stored display name is first name, a space and last name, so
                                // an empty last name leaves a trailing space.
                                dataStoring.saveData(email, "",usertype, (userFirstName + " " + userLastName), userImage, userID, apikey, webLink, backupLink , theme, clientID, userRole,  branchID,phone);
                                dataStoring.saveSchoolLogo(schoolName, schoolCode, schoolBanner, schoolLogo, schoolShortName);
                                // Passes AppData.userType, which this method does not set. The
                                // user type from the reply reaches only saveData.
                                AppData.sendTokenToServer(context, AppData.userType);

                                // Extra details are saved only for the "administrator",
                                // "instructor" and "student" layouts, and any other layout saves
                                // nothing more.
                                if (layout.equals("administrator")) {
                                    dataStoring.saveAdminDetail(schoolName, schoolCode, schoolBanner, schoolLogo);
                                } else if (layout.equals("instructor")) {
                                    String designation = jsonObject.getString("designation");
                                    String username = jsonObject.getString("username");
                                    String sex = jsonObject.getString("sex");
                                    dataStoring.saveTeacherDetail(schoolName,schoolCode, designation, username, schoolBanner, schoolLogo, sex);
                                } else if (layout.equals("student")) {
                                    String classId = jsonObject.getString("class_id");
                                    String className = jsonObject.getString("class_name");
                                    String username = jsonObject.getString("username");
                                    String sex = jsonObject.getString("sex");
                                    String birthday = jsonObject.getString("birthday");
                                    String fatherName = jsonObject.getString("father_name");
                                    String motherName = jsonObject.getString("mother_name");
                                    // An empty birthday is stored as empty. A non-empty one that
                                    // does not match the input pattern throws ParseException, and
                                    // because saveData and saveSchoolLogo have already run, the
                                    // student details and setBaseUrl are then skipped.
                                    if (!birthday.isEmpty()) {
                                        Date date = inputFormat.parse(birthday);
                                        birthday = outputFormat.format(date);
                                    }
                                    dataStoring.saveStudentDetail(schoolName,schoolCode,classId,className, username, sex, schoolBanner, schoolLogo, birthday, fatherName, motherName);
                                }

                                // Reached only when every step above has succeeded.
                                UtilityFunctions.setBaseUrl();

                            } //end if
                        } catch (Exception exp) {
                            exp.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e("login activity", error.toString());
                    }
                }

        ) {
            @Override
            public RetryPolicy getRetryPolicy(){
                // The policy set below, kept by the request, so that its retries add up.
                return super.getRetryPolicy();
            }
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                // getParams is outside onResponse, so these are the method arguments, not the
                // server values that the listener reads into variables with the same names.
                params.put("userID", userID);
                params.put("userType", userType);
                params.put("clientID", clientID);
                params.put("branchID", branchID);
                return params;
            }
        };
        // The same one-retry policy as the dashboard request, set before queueing.
        postRequest.setRetryPolicy(new DefaultRetryPolicy(10000 ,1, 1.f));

        RequestQueue requestQueue = AppData.getRequestQueue(context);
        requestQueue.add(postRequest);

    }


    /**
     * Loads the stored app data into AppData. Only indices 11, 0 and 13 are tested for emptiness,
     * while 14..18 are parsed anyway. An empty or non-numeric value there throws
     * NumberFormatException to the caller, after the earlier fields have already been assigned.
     * The array needs at least 19 entries.
     */
    public void initializeVariables(Context context) {
        dataStoring = new DataStoring(context);
        String appData[] = dataStoring.getAppData();
        // This guard keeps the double parse of index 11 and the int parse of index 13 from meeting
        // an empty string.
        if (!appData[11].isEmpty() && !appData[0].isEmpty() &&!appData[13].isEmpty()) {
            AppData.userID = appData[0];
            AppData.userType = appData[1];
            AppData.userRole = appData[2];
            AppData.branchID = appData[3];
            AppData.clientID = appData[4];
            AppData.apikey = appData[5];
            AppData.imstheme = appData[6];
            AppData.schoolName = appData[7];
            AppData.layout = appData[8];
            AppData.schoolLogo = appData[9];
            AppData.noticeActivity = appData[10];
            AppData.screenSize = Double.parseDouble(appData[11]);
            // parseBoolean gives true only for "true", ignoring case, and false for anything else,
            // including an empty string.
            AppData.noticeDisplaying = Boolean.parseBoolean(appData[12]);
            AppData.fabDimens = Integer.parseInt(appData[13]);
            AppData.subfabDimens = Integer.parseInt(appData[14]);
            AppData.radious = Integer.parseInt(appData[15]);
            AppData.startAngle = Integer.parseInt(appData[16]);
            AppData.endAngle = Integer.parseInt(appData[17]);
            AppData.marginBottom = Integer.parseInt(appData[18]);
        }
    }

    /**
     * Loads the latest notices into the caller's list and adapter. It looks at no more than eight
     * entries, keeps those that pass the type filter, and broadcasts "reloadnotices" with error
     * "true" when none are kept or parsing fails. A network error shows a toast and leaves the
     * list as it was.
     */
    public static void getNoticeData(final Context context, final NoticeAdapter noticeAdapter, final ArrayList<NoticeModel> noticeList, final ProgressDialog pd, final String type, final String noticefor) {
        final String url = AppData.baseUrl + "latestnoticetest/userapi";
        pd.show();
        StringRequest postRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // The list is cleared as soon as any reply arrives, so a reply that fails
                        // to parse leaves it empty.
                        noticeList.clear();
                        pd.dismiss();
                        try {
                            JSONArray jsonArray = new JSONArray(response);
                            // The cap is applied before filtering. With 12 entries, only the first
                            // 8 are examined, so fewer than 8 may be kept even when later entries
                            // would match.
                            int len = 8;
                            if (jsonArray.length() < 8) {
                                len = jsonArray.length();
                            }
                            for (int i = 0; i < len; i++) {
                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                String noticeID = jsonObject.getString("noticeID");
                                String title = jsonObject.getString("title");
                                String notice = jsonObject.getString("notice");
                                String image = jsonObject.getString("image");
                                String noticeFor = jsonObject.getString("noticefor");
                                String noticetype = jsonObject.getString("noticetype");
                                String branchName = jsonObject.getString("branchname");
                                String publishDate = jsonObject.getString("startdate");
                                String noticeDate = jsonObject.getString("insert_date");
                                String attachment = jsonObject.getString("download");
                                // When noticefor is "studymaterial", each examined entry is added,
                                // because both branches build and add the same model.
                                if (noticefor.equals("studymaterial")) {
                                    if (type.equals(noticetype)) {
                                        NoticeModel noticeModel = new NoticeModel(noticeID, title, notice, image, noticeFor, noticetype, branchName, publishDate, noticeDate, attachment);
                                        noticeList.add(noticeModel);
                                    } else {
                                        NoticeModel noticeModel = new NoticeModel(noticeID, title, notice, image, noticeFor, noticetype, branchName, publishDate, noticeDate, attachment);
                                        noticeList.add(noticeModel);
                                    }
                                } else if (type.equals("all") && (noticetype.equals("teacher") || noticetype.equals("student") || noticetype.equals("other") || noticetype.equals("reminder"))) {
                                    NoticeModel noticeModel = new NoticeModel(noticeID, title, notice, image, noticeFor, noticetype, branchName, publishDate, noticeDate, attachment);
                                    noticeList.add(noticeModel);
                                } else if (type.equals(noticetype)) {
                                    NoticeModel noticeModel = new NoticeModel(noticeID, title, notice, image, noticeFor, noticetype, branchName, publishDate, noticeDate, attachment);
                                    noticeList.add(noticeModel);
                                }
                            } //end for
                            // The adapter is told about the change before the empty check, so an
                            // empty list is drawn as well as broadcast.
                            noticeAdapter.notifyDataSetChanged();

                            if (noticeList.size()==0){
                                Intent reloadnotices = new Intent("reloadnotices");
                                reloadnotices.putExtra("error", "true");
                                context.sendBroadcast(reloadnotices);
                            }

                        } catch (Exception exp) {
                            exp.printStackTrace();
                            Intent reloadnotices = new Intent("reloadnotices");
                            reloadnotices.putExtra("error", "true");
                            context.sendBroadcast(reloadnotices);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        pd.dismiss();
                        Toast.makeText(context, "Something went wrong!!!", Toast.LENGTH_LONG).show();
                    }
                }
        ) {
            final RetryPolicy retryPolicy = new DefaultRetryPolicy(10000 ,2, 1.0f);
            @Override
            public RetryPolicy getRetryPolicy(){
                return retryPolicy;
            }

            @Override
            public Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                // clientID goes out empty, and noticefor is not sent because it only filters on
                // the device.
                params.put("clientID", "");
                params.put("userID", AppData.userID);
                params.put("userType", AppData.userType);
                params.put("type", type);

                return params;
            }
        };

        RequestQueue requestQueue = AppData.getRequestQueue(context);
        requestQueue.add(postRequest);

    }

    /**
     * Clears the shared static TimeTableModel list before the request, so readers see it empty
     * until the reply is handled. The reply's entries are then added with "hour:minute" start and
     * end times, and "viewTimeTable" is broadcast. A network error only dismisses the progress
     * dialog, leaving the list empty.
     */
    public void getTimetable(final Context context, final String userID, final String userType, final String classID, final ProgressDialog progressDialog) {
        String url = AppData.baseUrl + "today_timetable/userapi";
        progressDialog.show();
        TimeTableModel.timetableList.clear();
        StringRequest postRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.e("response",response);
                        progressDialog.dismiss();
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            JSONArray jsonArray = jsonObject.getJSONArray("timetable");
                            for (int i = 0; i < jsonArray.length(); i++) {
                                jsonObject = jsonArray.getJSONObject(i);
                                String timtableID = jsonObject.getString("class_routine_id");
                                String classId = jsonObject.getString("class_id");
                                String subjectId = jsonObject.getString("subject_id");
                                String timeStart = "";
                                String timeEnd = "";
                                // A single-digit minute gets a leading zero, so hour "9" with
                                // minute "5" becomes "9:05" and minute "30" gives "9:30". The hour
                                // is not padded.
                                if (jsonObject.getString("time_start_min").length() == 1) {
                                    timeStart = jsonObject.getString("time_start") + ":" + "0" + jsonObject.getString("time_start_min");
                                }else {
                                    timeStart = jsonObject.getString("time_start") + ":" + jsonObject.getString("time_start_min");
                                }
                                if (jsonObject.getString("time_end_min").length() == 1) {
                                    timeEnd = jsonObject.getString("time_end") + ":" + "0" + jsonObject.getString("time_end_min");
                                }else {
                                    timeEnd = jsonObject.getString("time_end") + ":" + jsonObject.getString("time_end_min");
                                }
                                String day = jsonObject.getString("day");
                                String endingAmPm = jsonObject.getString("ending_ampm");
                                String subjectName = jsonObject.getString("subjectName");
                                String classNames = jsonObject.getString("className");
                                String classTeacher = jsonObject.getString("teachername");

                                // org.json's getString turns a JSON null into the text "null", and
                                // these checks replace that text with an empty string.
                                if (subjectName==null || subjectName.equalsIgnoreCase("null")){
                                    subjectName="";
                                }
                                if (classNames==null || classNames.equalsIgnoreCase("null")){
                                    classNames="";
                                }
                                if (classTeacher==null || classTeacher.equalsIgnoreCase("null")){
                                    classTeacher="";
                                }

                                String am_pm = "";
                                // Only "1" means AM, and any other value, including "0" or empty,
                                // gives PM. A single marker is stored for each entry.
                                if (endingAmPm.equalsIgnoreCase("1")){
                                    am_pm = "AM";
                                }else {
                                    am_pm = "PM";
                                }

                                // If a later entry fails to parse, the entries added so far stay
                                // in the shared list and no broadcast is sent.
                                TimeTableModel.timetableList.add(new TimeTableModel(timtableID, classId, subjectId, timeStart, timeEnd, day , subjectName , classNames ,classTeacher ,am_pm ));
                            }
                            Intent viewTimeTable = new Intent("viewTimeTable");
                            context.sendBroadcast(viewTimeTable);

                        } catch (Exception exp) {
                            exp.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        progressDialog.dismiss();

                    }
                }
        ) {
            final RetryPolicy retryPolicy = new DefaultRetryPolicy(10000 ,2, 1.0f);
            @Override
            public RetryPolicy getRetryPolicy(){
                return retryPolicy;
            }
            @Override
            public Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                // The userType argument is not sent.
                params.put("classID", classID);
                params.put("userID", userID);
                return params;
            }
        };

        RequestQueue requestQueue = AppData.getRequestQueue(context);
        requestQueue.add(postRequest);

    }

    /**
     * Works out the student's fee totals from the demand-slip reply and broadcasts them as
     * "feeStatusUI". When parsing fails, the same intent is sent with every amount zero so the
     * receiver still gets an update. A network error does nothing.
     */
    public void getStudentFeeStatus(final Context context, final String classId, final ProgressDialog progressDialog){
        String url = AppData.baseUrl + "demandslipnew/userapi";
        StringRequest postRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            JSONArray allList = jsonObject.getJSONArray("allList");
                            JSONObject stdDue = jsonObject.getJSONObject("stddue");
                            JSONArray allFees = jsonObject.getJSONArray("allfees");
                            JSONArray allPaidMonth = jsonObject.getJSONArray("allpaidmonth");
                            // This read only requires "feemonth" to be present; when it is
                            // missing, the all-zero broadcast is sent.
                            jsonObject.getJSONArray("feemonth");

                            // Only the first element of allList and of allPaidMonth is used. An
                            // empty array throws, which leads to the all-zero broadcast.
                            JSONObject amounts = allList.getJSONObject(0);

                            int discountamt = amounts.getInt("discount_amt");
                            int routeFee = amounts.getInt("route_fare");

                            // The earlier dues come straight from the server's "dueamt" and are
                            // not computed here.
                            int totaldues = stdDue.getInt("dueamt");
                            int totalpaid = 0;
                            int totalFee = 0;
                            int currentdue = 0;

                            // For example, "3,3,4" counts as two paid months once duplicates are
                            // dropped below.
                            String paidmonth = allPaidMonth.getJSONObject(0).getString("monthname");
                            // The paid months arrive as one comma-separated string. Passing them
                            // through a HashSet drops duplicates, so "3,3,4" counts as two paid
                            // months. Entries are matched as the plain strings "1".."12", so a
                            // value such as "03" never counts as paid. An empty string means no
                            // month is paid, so its single empty entry is dropped.
                            ArrayList<String> pmonthlist = new ArrayList<>(new HashSet(Arrays.asList(paidmonth.split(","))));
                            // Splitting an empty string gives one empty entry, and removing it
                            // leaves zero paid months.
                            pmonthlist.remove("");
                            ArrayList<Integer> monthFees = new ArrayList<>();
                            monthFees.clear();

                            // Every fee row adds all twelve month columns. For example, rows of
                            // 1000 and 200 a month with paid months {1,2,3} give paid 3×1200 =
                            // 3600, current due 9×1200 = 10800 and total 14400.
                            for (int j = 0; j < allFees.length(); j++) {
                                monthFees.clear();
                                monthFees.add(allFees.getJSONObject(j).getInt("month1"));
                                monthFees.add(allFees.getJSONObject(j).getInt("month2"));
                                monthFees.add(allFees.getJSONObject(j).getInt("month3"));
                                monthFees.add(allFees.getJSONObject(j).getInt("month4"));
                                monthFees.add(allFees.getJSONObject(j).getInt("month5"));
                                monthFees.add(allFees.getJSONObject(j).getInt("month6"));
                                monthFees.add(allFees.getJSONObject(j).getInt("month7"));
                                monthFees.add(allFees.getJSONObject(j).getInt("month8"));
                                monthFees.add(allFees.getJSONObject(j).getInt("month9"));
                                monthFees.add(allFees.getJSONObject(j).getInt("month10"));
                                monthFees.add(allFees.getJSONObject(j).getInt("month11"));
                                monthFees.add(allFees.getJSONObject(j).getInt("month12"));

                                // Month i+1 is paid only if its plain number string is in the set,
                                // so an entry such as "03" never matches.
                                for (int i = 0; i < 12; i++) {
                                    if (pmonthlist.contains("" + (i + 1))) {
                                        totalpaid = totalpaid + monthFees.get(i);
                                        Log.e("totalpaid", totalpaid + " j " + j + " ");
                                    } else {
                                        currentdue = currentdue + monthFees.get(i);
                                        Log.e("totalCurrentdue", currentdue + " j " + j + " ");

                                    }
                                    totalFee = totalFee + monthFees.get(i);
                                    Log.e("totalFee", totalFee + " j " + j + " ");

                                }
                            }

                            // Route fare is charged once per month whatever the number of fee
                            // rows. With a fare of 300 and 3 paid months, paid grows by 900,
                            // current due by 2700 and total by 3600.
                            totalpaid = totalpaid + (pmonthlist.size() * routeFee);
                            currentdue = currentdue + ((12 - pmonthlist.size()) * routeFee);
                            totalFee = totalFee + (12 * routeFee);

                            Intent feeUI = new Intent("feeStatusUI");
                            feeUI.putExtra("totalFee", totalFee);
                            feeUI.putExtra("lastDue", totaldues);
                            feeUI.putExtra("currentDue", currentdue);
                            feeUI.putExtra("paid", totalpaid);
                            // The discount is passed through as received and is not taken off any
                            // of the totals above.
                            feeUI.putExtra("discountfee", discountamt);
                            context.sendBroadcast(feeUI);
                        } catch (Exception exp){
                            // Any failure in parsing or arithmetic ends here and sends the same
                            // intent with every amount zero.
                            exp.printStackTrace();
                            Intent feeUI = new Intent("feeStatusUI");
                            feeUI.putExtra("totalFee", 0);
                            feeUI.putExtra("lastDue", 0);
                            feeUI.putExtra("currentDue", 0);
                            feeUI.putExtra("paid", 0);
                            feeUI.putExtra("discountfee", 0);
                            context.sendBroadcast(feeUI);

                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                    }
                }
        ) {
            final RetryPolicy retryPolicy = new DefaultRetryPolicy(10000 ,2, 1.0f);
            @Override
            public RetryPolicy getRetryPolicy(){
                return retryPolicy;
            }
            @Override
            public Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                // The class comes from the argument, while the student, branch and client IDs are
                // read from AppData when the request body is built.
                params.put("classID", classId);
                params.put("studentID", AppData.userID);
                params.put("branchID", AppData.branchID);
                params.put("clientID", AppData.clientID);
                return params;
            }
        };

        RequestQueue requestQueue = AppData.getRequestQueue(context);
        requestQueue.add(postRequest);

    }
}
