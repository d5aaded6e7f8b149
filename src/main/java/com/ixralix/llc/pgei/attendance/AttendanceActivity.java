/*
 * Drives a month-by-month attendance screen: onCreate starts at the current month, empties the
 * shared static day list and calls getAttendance, and the previous and next buttons shift
 * shownMonth and shownYear and call it again. getAttendance clears the list, posts the user and
 * month to the server, and on a successful answer hands the JSON to fillMonth, which merges
 * records, holidays, week-off weekdays and events into one row per day and writes the counts to
 * the summary line. dateKey normalises server dates so they match the padded key built for each
 * day. The private adapter keeps no list of its own and reads AttendanceModel.attendanceList on
 * every call, so each batch of changes to that list is followed by notifyDataSetChanged. Answers
 * that arrive after the user has moved to another month are dropped by comparing the month
 * captured with the request.
 */
package com.ixralix.llc.pgei.attendance;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.ixralix.llc.pgei.MainActivity;
import com.ixralix.llc.pgei.R;
import com.ixralix.llc.pgei.control.AppData;
import com.ixralix.llc.pgei.control.UtilFunctions;
import com.ixralix.llc.pgei.model.AttendanceModel;
import com.ixralix.llc.pgei.utilclass.UtilityFunctions;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * The logged-in user's attendance for one month, day by day, from fetch_attendance/userapi.
 * Every day of the month gets one AttendanceModel in AttendanceModel.attendanceList: the day's
 * record ("1" present, "2" absent, "H" leave), else a holiday, a weekly off day, an event, or no
 * record. The previous/next buttons load the neighbouring months.
 */
public class AttendanceActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Each day model carries one of these strings; statusColor picks the colour from it, present,
     * absent and leave each have their own count, and holiday and weekoff both add to the holiday
     * count.
     */
    public static final String TYPE_PRESENT = "present", TYPE_ABSENT = "absent", TYPE_LEAVE = "leave",
            TYPE_HOLIDAY = "holiday", TYPE_WEEKOFF = "weekoff", TYPE_EVENT = "event",
            TYPE_OTHER = "other", TYPE_NONE = "none";

    ImageButton backbtn;
    Button btnHome, btnPrevious, btnNext;
    TextView txttitle, txtMonth, txtSummary, txtEmpty;
    ListView attendanceListView;
    ProgressDialog progressDialog;
    AttendanceListAdapter adapter;
    UtilFunctions utilFunctions;

    /**
     * The month on screen, 1..12, and its year.
     */
    int shownMonth, shownYear;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_attendance);
        setTitle("");

        utilFunctions = new UtilFunctions();
        utilFunctions.initializeVariables(this);
        // getAttendance builds its URL from AppData.baseUrl, so the empty case is handled here
        // before any request.
        if (AppData.baseUrl.isEmpty()) {
            UtilityFunctions.setBaseUrl();
        }

        progressDialog = new ProgressDialog(this);
        // The dialog cannot be cancelled by the user; only the response and error listeners
        // dismiss it.
        progressDialog.setCancelable(false);
        progressDialog.setMessage("Loading...");

        Calendar calendar = Calendar.getInstance();
        // Calendar.MONTH is 0-based, while the screen and the server use 1..12: March reads 2 and
        // is stored as 3.
        shownMonth = calendar.get(Calendar.MONTH) + 1;
        shownYear = calendar.get(Calendar.YEAR);

        // init must run before the list is cleared, because it creates the adapter that is
        // notified next.
        init();

        // The list is static and shared, so the previous visit's days are dropped first.
        AttendanceModel.attendanceList.clear();
        adapter.notifyDataSetChanged();

        getAttendance();
    }

    private void init() {
        backbtn = findViewById(R.id.backbtn);
        btnHome = findViewById(R.id.btnHome);
        btnPrevious = findViewById(R.id.btnPrevious);
        btnNext = findViewById(R.id.btnNext);
        txttitle = findViewById(R.id.txttitle);
        txtMonth = findViewById(R.id.txtMonth);
        txtSummary = findViewById(R.id.txtSummary);
        txtEmpty = findViewById(R.id.txtEmpty);
        attendanceListView = findViewById(R.id.attendanceList);

        txttitle.setText("Attendance");

        // The adapter reads the static list directly, so there is nothing to hand it here.
        adapter = new AttendanceListAdapter(this);
        attendanceListView.setAdapter(adapter);

        backbtn.setOnClickListener(this);
        btnHome.setOnClickListener(this);
        btnPrevious.setOnClickListener(this);
        btnNext.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.backbtn:
                finish();
                break;
            case R.id.btnHome:
                // The home screen gets an empty url extra, passed as it is.
                Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                intent.putExtra("url", "");
                startActivity(intent);
                break;
            case R.id.btnPrevious:
                // Stepping back from January wraps to December of the year before: month 1 of year
                // Y becomes month 12 of Y-1.
                shownMonth--;
                if (shownMonth < 1) {
                    shownMonth = 12;
                    shownYear--;
                }
                getAttendance();
                break;
            case R.id.btnNext:
                // Stepping forward from December wraps to January of the next year: month 12 of
                // year Y becomes month 1 of Y+1.
                shownMonth++;
                if (shownMonth > 12) {
                    shownMonth = 1;
                    shownYear++;
                }
                getAttendance();
                break;
            default:
                break;
        }
    }

    /**
     * Asks fetch_attendance/userapi for the shown month and fills the list from the answer.
     */
    public void getAttendance() {
        // The month and year are copied into finals so the request parameters and the stale checks
        // in both listeners use this call's values, even after a later click changes the fields.
        final int month = shownMonth;
        final int year = shownYear;
        txtMonth.setText(monthTitle(month, year));
        txtSummary.setText("");
        // The previous month's rows go before the request is sent, so a failed or stale answer
        // leaves an empty list instead of the wrong month.
        AttendanceModel.attendanceList.clear();
        adapter.notifyDataSetChanged();
        txtEmpty.setVisibility(View.GONE);

        progressDialog.show();
        String url = AppData.baseUrl + "fetch_attendance/userapi";
        StringRequest postRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.e("response", response);
                        progressDialog.dismiss();
                        // A later click may have moved to another month; this answer is stale.
                        if (month != shownMonth || year != shownYear) {
                            return;
                        }
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // Only an "error" value of "false", in any case, counts as success; a
                            // missing "error" key throws and ends in the catch below.
                            if (jsonObject.getString("error").equalsIgnoreCase("false")) {
                                fillMonth(jsonObject, month, year);
                            } else {
                                // The failure text comes from "message", else from "msg", else a
                                // fixed fallback.
                                String message = jsonObject.optString("message", "");
                                if (message.isEmpty()) {
                                    message = jsonObject.optString("msg", "Something went wrong");
                                }
                                Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
                                txtEmpty.setVisibility(View.VISIBLE);
                            }
                        } catch (Exception exp) {
                            exp.printStackTrace();
                            Toast.makeText(getApplicationContext(), "Something went wrong", Toast.LENGTH_LONG).show();
                            txtEmpty.setVisibility(View.VISIBLE);
                        }
                        // Runs for every answer that is not stale, so the list shows what
                        // fillMonth built or stays empty after a failure.
                        adapter.notifyDataSetChanged();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e("error", error.toString());
                        progressDialog.dismiss();
                        Toast.makeText(getApplicationContext(), "Something went wrong", Toast.LENGTH_LONG).show();
                        // The toast shows for any error, but the empty notice appears only when
                        // the failed request is for the month still on screen.
                        if (month == shownMonth && year == shownYear) {
                            txtEmpty.setVisibility(View.VISIBLE);
                        }
                    }
                }
        ) {
            // A 10-second initial timeout with up to two retries, so at most three attempts are
            // made before the error listener runs.
            final RetryPolicy retryPolicy = new DefaultRetryPolicy(10000, 2, 1.0f);

            @Override
            public RetryPolicy getRetryPolicy() {
                return retryPolicy;
            }

            @Override
            protected Map<String, String> getParams() {
                // Sent as form fields; the month is unpadded, so March goes as "3".
                Map<String, String> params = new HashMap<String, String>();
                params.put("userID", AppData.userID);
                params.put("userType", AppData.userType);
                params.put("thismonth", String.valueOf(month));
                params.put("thisyear", String.valueOf(year));
                return params;
            }
        };

        // The request joins the app's single Volley queue.
        RequestQueue requestQueue = AppData.getRequestQueue(this);
        requestQueue.add(postRequest);
    }

    /**
     * One AttendanceModel per day of the month: the day's record wins, then a holiday, then the
     * weekly off day, then an event; a day with none of these reads "No Record".
     */
    private void fillMonth(JSONObject jsonObject, int month, int year) throws Exception {
        Map<String, String> records = new HashMap<String, String>();
        // With no records array, every day still gets a holiday, week-off, event or no-record row.
        JSONArray attendanceArray = jsonObject.optJSONArray("attandence");
        if (attendanceArray != null) {
            for (int i = 0; i < attendanceArray.length(); i++) {
                JSONObject record = attendanceArray.getJSONObject(i);
                String key = dateKey(record.optString("date", ""));
                if (key != null) {
                    // A later record for the same date replaces an earlier one, and a record whose
                    // date dateKey rejects is skipped.
                    records.put(key, record.optString("status", ""));
                }
            }
        }

        Map<String, String> holidays = titlesByDate(jsonObject.optJSONArray("holiday"));
        Map<String, String> events = titlesByDate(jsonObject.optJSONArray("event"));

        // The server numbers weekdays 1 = Monday .. 7 = Sunday.
        Set<Integer> weekoffDays = new HashSet<Integer>();
        JSONArray weekoffArray = jsonObject.optJSONArray("weekoff");
        if (weekoffArray != null) {
            for (int i = 0; i < weekoffArray.length(); i++) {
                try {
                    // An entry may be a number or a numeric string; any other entry is skipped and
                    // the rest still apply.
                    weekoffDays.add(Integer.parseInt(weekoffArray.get(i).toString().trim()));
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
        }

        // A week-off or holiday day that has its own attendance record counts only under that
        // record, not under holidays.
        int present = 0, absent = 0, leave = 0, holidayCount = 0;
        AttendanceModel.attendanceList.clear();

        Calendar calendar = Calendar.getInstance();
        // clear() drops the current time and fields, so getActualMaximum and DAY_OF_WEEK depend
        // only on the date set.
        calendar.clear();
        calendar.set(year, month - 1, 1);
        // The last day follows month length and leap years: 28 or 29 for February, 30 or 31
        // otherwise.
        int maxDay = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        for (int day = 1; day <= maxDay; day++) {
            calendar.set(year, month - 1, day);
            int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
            // Calendar numbers Sunday 1 to Saturday 7; this maps Sunday to 7, Monday (2) to 1 and
            // Saturday (7) to 6, the server's scheme.
            int serverWeekday = dayOfWeek == Calendar.SUNDAY ? 7 : dayOfWeek - 1;
            boolean isWeekoff = weekoffDays.contains(serverWeekday);
            // Built in the same zero-padded form dateKey returns, so the map lookups match.
            String completeDate = String.format(Locale.US, "%04d-%02d-%02d", year, month, day);

            String title;
            String status = "";
            String type;
            if (records.containsKey(completeDate)) {
                status = records.get(completeDate);
                if (status.equals("1")) {
                    title = "Present";
                    type = TYPE_PRESENT;
                    present++;
                } else if (status.equals("2")) {
                    title = "Absent";
                    type = TYPE_ABSENT;
                    absent++;
                } else if (status.equalsIgnoreCase("H")) {
                    title = "Leave";
                    type = TYPE_LEAVE;
                    leave++;
                } else {
                    // An unknown status code is still shown in brackets but adds to no count.
                    title = "Marked (" + status + ")";
                    type = TYPE_OTHER;
                }
            } else if (holidays.containsKey(completeDate)) {
                String name = holidays.get(completeDate);
                // A holiday whose title is empty, including one sent as null, reads just
                // "Holiday".
                title = name.isEmpty() ? "Holiday" : "Holiday: " + name;
                type = TYPE_HOLIDAY;
                holidayCount++;
            } else if (isWeekoff) {
                title = "Week Off";
                type = TYPE_WEEKOFF;
                holidayCount++;
            } else if (events.containsKey(completeDate)) {
                String name = events.get(completeDate);
                title = name.isEmpty() ? "Event" : "Event: " + name;
                type = TYPE_EVENT;
            } else {
                title = "No Record";
                type = TYPE_NONE;
            }

            // status stays empty unless a record exists, and the week-off flag is "1" on every
            // week-off weekday even when a record or holiday took the title.
            AttendanceModel.attendanceList.add(new AttendanceModel(title, String.valueOf(day),
                    String.valueOf(month), String.valueOf(year), status, isWeekoff ? "1" : "0", type, completeDate));
        }

        txtSummary.setText("Present: " + present + "   Absent: " + absent + "   Leave: " + leave
                + "   Holidays: " + holidayCount);
        txtEmpty.setVisibility(View.GONE);
    }

    /**
     * date -> title of each entry of a holiday or event list (missing list = none).
     */
    private Map<String, String> titlesByDate(JSONArray array) throws Exception {
        Map<String, String> map = new HashMap<String, String>();
        if (array == null) {
            return map;
        }
        for (int i = 0; i < array.length(); i++) {
            // An entry may be an object with date and title or a plain date string; optJSONObject
            // gives null for the string form.
            JSONObject item = array.optJSONObject(i);
            String key;
            String title = "";
            if (item != null) {
                key = dateKey(item.optString("date", ""));
                title = item.optString("title", "");
                // A JSON null title reads through optString as the text "null", so it is blanked.
                if (title.equalsIgnoreCase("null")) {
                    title = "";
                }
            } else {
                // A plain date string is taken as a date without a title.
                key = dateKey(array.get(i).toString());
            }
            if (key != null) {
                // When two entries share a date, the later title replaces the earlier.
                map.put(key, title);
            }
        }
        return map;
    }

    /**
     * "yyyy-M-d" (a time part after the date is ignored) as "yyyy-MM-dd", or null when it is not a
     * date.
     */
    static String dateKey(String date) {
        if (date == null) {
            return null;
        }
        date = date.trim();
        // A padded value with a time part, shaped "yyyy-MM-dd HH:mm" or "yyyy-MM-ddTHH:mm", has
        // the separator at index 10 and is cut to its first ten characters.
        if (date.length() > 10 && (date.charAt(10) == ' ' || date.charAt(10) == 'T')) {
            date = date.substring(0, 10);
        }
        String parts[] = date.split("-");
        // A date not split into exactly three dash-separated parts, such as one using slashes,
        // gives null.
        if (parts.length != 3) {
            return null;
        }
        try {
            // Each part is parsed as an integer, then zero-padded, so month 3 and day 5 become
            // "03" and "05".
            return String.format(Locale.US, "%04d-%02d-%02d", Integer.parseInt(parts[0].trim()),
                    Integer.parseInt(parts[1].trim()), Integer.parseInt(parts[2].trim()));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    static String monthTitle(int month, int year) {
        // Fixed English names keep the heading the same in any device language: month 3 gives
        // "March" followed by the year.
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(year, month - 1, 1);
        return new SimpleDateFormat("MMMM yyyy", Locale.ENGLISH).format(calendar.getTime());
    }

    @Override
    protected void onDestroy() {
        // The request may still be running when the activity ends; a dialog left showing would
        // outlive its window.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        super.onDestroy();
    }

    /**
     * Lists AttendanceModel.attendanceList: date, weekday and the status word in its colour.
     */
    private static class AttendanceListAdapter extends BaseAdapter {
        Context context;
        LayoutInflater inflater;
        /**
         * These formatters are used from getView, which runs on the main thread.
         */
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd MMM yyyy", Locale.ENGLISH);
        SimpleDateFormat dayFormat = new SimpleDateFormat("EEEE", Locale.ENGLISH);

        AttendanceListAdapter(Context context) {
            this.context = context;
            this.inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return AttendanceModel.attendanceList.size();
        }

        @Override
        public Object getItem(int position) {
            return AttendanceModel.attendanceList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled rows are reused, and every view below is set again so nothing from an
            // earlier day shows.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.layout_attendance_item, parent, false);
            }
            TextView txtDate = convertView.findViewById(R.id.txtDate);
            TextView txtDay = convertView.findViewById(R.id.txtDay);
            TextView txtStatus = convertView.findViewById(R.id.txtStatus);

            AttendanceModel model = AttendanceModel.attendanceList.get(position);
            Calendar calendar = Calendar.getInstance();
            calendar.clear();
            try {
                // The model keeps the month as 1..12 text, so it is turned back into Calendar's
                // 0-based month here.
                calendar.set(Integer.parseInt(model.year), Integer.parseInt(model.month) - 1, Integer.parseInt(model.date));
                txtDate.setText(dateFormat.format(calendar.getTime()));
                txtDay.setText(dayFormat.format(calendar.getTime()));
            } catch (NumberFormatException e) {
                txtDate.setText(model.completeDate);
                txtDay.setText("");
            }
            txtStatus.setText(model.title);
            txtStatus.setTextColor(ContextCompat.getColor(context, statusColor(model.type)));
            return convertView;
        }

        /**
         * Returns a colour resource id that getView resolves with ContextCompat; the other and
         * none kinds, and any unknown type, fall through to grey.
         */
        private int statusColor(String type) {
            if (TYPE_PRESENT.equals(type)) {
                return R.color.green;
            } else if (TYPE_ABSENT.equals(type)) {
                return R.color.absent_color;
            } else if (TYPE_LEAVE.equals(type)) {
                return R.color.leavecolro;
            } else if (TYPE_HOLIDAY.equals(type) || TYPE_WEEKOFF.equals(type) || TYPE_EVENT.equals(type)) {
                return R.color.colorPrimary;
            }
            return R.color.grey;
        }
    }
}
