/*
 * Builds one class-routine entry (class, subject, teacher, day, start and end time) from spinners
 * and posts it to the server. onCreate resets the shared class list to a placeholder row and
 * requests classes. That response builds the class, subject and teacher spinners. Picking a class
 * starts teacher and subject requests, and their responses rebuild those two spinners. Each
 * spinner listener writes its pick into a string field, onClick checks that none of those fields
 * is empty, and saveClassRoutine sends them. The spinner lists live statically on LessonplanModel,
 * apart from the instance teacherList, and all of them are cleared in onDestroy.
 */
package com.ixralix.llc.pgei;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.ixralix.llc.pgei.adapters.ClassAdapter;
import com.ixralix.llc.pgei.adapters.SpinnerAdapter;
import com.ixralix.llc.pgei.control.AppData;
import com.ixralix.llc.pgei.control.UtilFunctions;
import com.ixralix.llc.pgei.model.LessonplanModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class TimeTable extends AppCompatActivity implements View.OnClickListener {

    Spinner classSpnr, subjectSpnr,teacherSpnr, daySpnr, strtHourSpnr, strtMinutsSpnr, strtAmPmSpnr, endHourSpnr, endMinutsSpnr, endAmPmSpnr;
    Button btnSave;
    LinearLayout rootLayout;
    /**
     * Index 0 always holds the "Select Teacher" placeholder, added by the class and teacher
     * responses. The teacher listener reads this list by spinner position, so the placeholder must
     * stay first for positions to match.
     */
    ArrayList<LessonplanModel> teacherList=new ArrayList<>();

    /**
     * Every entry is a real day with no label row, so the day listener stores days[i] without an
     * index check.
     */
    String[] days = {"Monday", "Tuesday", "Wednesday", "Thursday", "Friday", "Saturday", "Sunday"};
    /**
     * Index 0 is the "Hour" label, which the hour listeners skip. The other entries, "0" to "12",
     * are sent as they are in time_start and time_end.
     */
    String[] hours = {"Hour", "0", "1", "2", "3", "4", "5", "6", "7", "8", "9", "10", "11", "12"};
    String[] minuts = {"Minutes", "0", "5", "10", "15", "20", "25", "30", "35", "40", "45", "50", "55"};
    /**
     * There is no label entry here. The listeners send position + 1 instead of the text, so "AM"
     * becomes "1" and "PM" becomes "2".
     */
    String[] am_pm = {"AM", "PM"};

    /**
     * Empty string means "not chosen yet". onClick refuses to save while any of these is still
     * empty, so each one is set only by its spinner listener (a class change empties the subject
     * and teacher again).
     */
    String classID = "", subjectID = "",teacherID = "", day = "",
            strtHour = "", strtMinut = "", strtAmPm = "",
            endHour = "", endMinut = "", endAmPm = "";

    UtilFunctions utilFunctions;
    ClassAdapter classAdapter;
    /**
     * Shown only while a save is in flight. It is not cancelable, so the user cannot dismiss it
     * and submit again before the reply arrives.
     */
    ProgressDialog progressDialog;

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_time_table);
        setTitle("Class Time Table");
        // Must run before onStart, which reads daySpnr.getAdapter().
        init();
        utilFunctions = new UtilFunctions();
        utilFunctions.initializeVariables(this);

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        // Both save listeners dismiss this dialog, so a reply or an error always clears it.
        progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(false);
        progressDialog.setMessage("Loading...");

        // The class list is static and may still hold rows from another screen. Clearing it first
        // and then adding the placeholder puts "Select Class" at index 0, which matches the
        // listener's i > 0 check. The class response appends after it.
        LessonplanModel.classList.clear();
        LessonplanModel.classList.add(new LessonplanModel("", "", "Select Class", ""));

        // The URL becomes AppData.baseUrl + "lesson/userapi", and the "class" array is read from
        // the reply.
        getData("class", "lesson");
    }

    private void init() {
        classSpnr = (Spinner) findViewById(R.id.classSpnr);
        subjectSpnr = (Spinner) findViewById(R.id.subjectSpnr);
        teacherSpnr = (Spinner) findViewById(R.id.teacherSpnr);
        daySpnr = (Spinner) findViewById(R.id.daySpnr);
        strtHourSpnr = (Spinner) findViewById(R.id.strtHourSpnr);
        strtMinutsSpnr = (Spinner) findViewById(R.id.strtMinutsSpnr);
        strtAmPmSpnr = (Spinner) findViewById(R.id.strtAmPmSpnr);
        endHourSpnr = (Spinner) findViewById(R.id.endHourSpnr);
        endMinutsSpnr = (Spinner) findViewById(R.id.endMinutsSpnr);
        endAmPmSpnr = (Spinner) findViewById(R.id.endAmPmSpnr);
        btnSave = (Button) findViewById(R.id.btnSave);
        rootLayout= (LinearLayout) findViewById(R.id.rootLayout);
        btnSave.setOnClickListener(this);
    }

    /**
     * Day and time spinners are built on the first start; a later start (back on the screen) keeps
     * them and their picks. Class, subject and teacher spinners are built only from network
     * responses.
     */
    @Override
    protected void onStart() {
        super.onStart();
        if (daySpnr.getAdapter() == null)
            timeSpinner();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnSave:
                // Each field must be non-empty. Day and the two AM/PM fields fill as soon as their
                // listeners report a selection, because they have no label entry. The others need
                // a pick above index 0, and the subject and teacher ids are emptied again whenever
                // the class changes.
                if (classID.isEmpty() || subjectID.isEmpty()||teacherID.isEmpty() || day.isEmpty() ||
                        strtHour.isEmpty() || strtMinut.isEmpty() || strtAmPm.isEmpty() || endHour.isEmpty()
                        || endMinut.isEmpty() || endAmPm.isEmpty())
                    Toast.makeText(getApplicationContext(),"All fields are mandatory",Toast.LENGTH_LONG).show();
                else {
                    saveClassRoutine();
                }
                break;
        }
    }

    /**
     * Picking a real class (index above 0) records its id, drops the subject and teacher picks
     * (their spinners are rebuilt on their placeholders) and starts two requests, one for teachers
     * and one for that class's subjects. Their responses can arrive in either order.
     */
    private void classSpinner() {
        // The classAdapter field is reused by all three list spinners, so it always refers to
        // whichever spinner was built last. The class spinner is built only from the class
        // response.
        classAdapter = new ClassAdapter(this, LessonplanModel.classList);
        classSpnr.setAdapter(classAdapter);
        classSpnr.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Index 0 is the "Select Class" placeholder. Choosing it does nothing, so any
                // earlier classID stays in place.
                if (i > 0) {
                    classID = LessonplanModel.classList.get(i).classID;
                    // Emptying both ids forces a fresh subject and teacher pick for the new class.
                    // Without this, a subject id from the previous class could be saved with the
                    // new one.
                    subjectID = "";
                    teacherID = "";
                    // The teacher request sends no classID, since getParams adds it only for
                    // "subject", so the teacher list does not depend on the chosen class.
                    getData("teacher", "getall_teacherlist");
                    getData("subject", "get_class_subject");
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }
    /**
     * Rebuilds the adapter on the current teacherList. This runs after the class response and
     * again after each teacher response.
     */
    private void teacherSpinner() {
        classAdapter = new ClassAdapter(this, teacherList);
        teacherSpnr.setAdapter(classAdapter);
        teacherSpnr.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                if (i > 0) {

                    // The position indexes teacherList directly, which works only because the
                    // adapter was built on this same list.
                    teacherID = teacherList.get(i).teacherID;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    /**
     * Binds to the static subjectList. This runs after the class response and after each subject
     * response.
     */
    private void subjectSpinner() {
        classAdapter = new ClassAdapter(this, LessonplanModel.subjectList);
        subjectSpnr.setAdapter(classAdapter);
        subjectSpnr.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                if (i > 0) {
                    // The subject spinner exists once classes have loaded, but classID is set only
                    // by the class listener. A subject picked before any class shows the snackbar
                    // and leaves subjectID empty.
                    if (classID.isEmpty())
                        Snackbar.make(rootLayout, "Please select class", Snackbar.LENGTH_LONG).show();
                    else
                        subjectID = LessonplanModel.subjectList.get(i).subjectID;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    /**
     * Builds all seven day and time spinners over the fixed arrays. onStart calls this only while
     * daySpnr has no adapter.
     */
    private void timeSpinner() {
        SpinnerAdapter dayAdapter = new SpinnerAdapter(this, days);
        daySpnr.setAdapter(dayAdapter);
        daySpnr.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                day = days[i];
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        SpinnerAdapter strtHourAdapter = new SpinnerAdapter(this, hours);
        strtHourSpnr.setAdapter(strtHourAdapter);
        strtHourSpnr.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Returning to the "Hour" label keeps the last real pick in strtHour. The same
                // holds for the other label-skipping listeners.
                if (i > 0)
                    strtHour = hours[i];
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        SpinnerAdapter strtMinutsAdapter = new SpinnerAdapter(this, minuts);
        strtMinutsSpnr.setAdapter(strtMinutsAdapter);
        strtMinutsSpnr.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Index 0 of minuts is the "Minutes" label. Real choices run from "0" to "55" in
                // steps of 5.
                if (i > 0)
                    strtMinut = minuts[i];
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        SpinnerAdapter strtAmPmAdapter = new SpinnerAdapter(this, am_pm);
        strtAmPmSpnr.setAdapter(strtAmPmAdapter);
        strtAmPmSpnr.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Example: picking "PM" at position 1 stores "2".
                strtAmPm = (i + 1) + "";
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        SpinnerAdapter endHourAdapter = new SpinnerAdapter(this, hours);
        endHourSpnr.setAdapter(endHourAdapter);
        endHourSpnr.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Same rule as the start hour: index 0 is the label, and a real pick stays once
                // made.
                if (i > 0)
                    endHour = hours[i];
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        SpinnerAdapter endMinutsAdapter = new SpinnerAdapter(this, minuts);
        endMinutsSpnr.setAdapter(endMinutsAdapter);
        endMinutsSpnr.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                if (i > 0)
                    endMinut = minuts[i];
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        SpinnerAdapter endAmPmAdapter = new SpinnerAdapter(this, am_pm);
        endAmPmSpnr.setAdapter(endAmPmAdapter);
        endAmPmSpnr.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Example: picking "AM" at position 0 stores "1".
                endAmPm = (i + 1) + "";
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    /**
     * Posts to AppData.baseUrl + path + "/userapi", and type chooses which array is read and which
     * spinner is rebuilt. For example, ("teacher", "getall_teacherlist") posts to baseUrl +
     * "getall_teacherlist/userapi" and reads "teacher_list".
     */
    private void getData(final String type, String path) {
        String appUrl = AppData.baseUrl + path + "/userapi";
        StringRequest request = new StringRequest(Request.Method.POST, appUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.e("resposne", response);
                try {
                    JSONObject jsonObject = new JSONObject(response);

                    // Class rows are appended after the onCreate placeholder. The subject and
                    // teacher placeholders are then added so that both spinners show a label
                    // before any class is chosen.
                    if (type.equals("class")) {
                        JSONArray jsonArray = jsonObject.getJSONArray("class");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject object = jsonArray.getJSONObject(i);
                            String classID = object.getString("class_id");
                            String branchID = object.getString("branchID");
                            String name = object.getString("name");
                            String name_numeric = object.getString("name_numeric");
                            LessonplanModel.classList.add(new LessonplanModel(classID, branchID, name, name_numeric));
                        }
                        classSpinner();
                        LessonplanModel.subjectList.add(new LessonplanModel("", "Select Subject"));
                        subjectSpinner();
                        teacherList.add(new LessonplanModel("", "Select Teacher","timetable"));
                        teacherSpinner();
                    }

                    if (type.equals("subject")) {
                        // Clearing before reloading removes subjects from an earlier class.
                        // Re-adding the placeholder keeps "Select Subject" at index 0, matching
                        // the listener's i > 0 check.
                        LessonplanModel.subjectList.clear();
                        LessonplanModel.subjectList.add(new LessonplanModel("", "Select Subject"));

                        JSONArray jsonArray = jsonObject.getJSONArray("subject");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject object = jsonArray.getJSONObject(i);
                            String subject_id = object.getString("subject_id");
                            String name = object.getString("name");
                            LessonplanModel.subjectList.add(new LessonplanModel(subject_id, name));
                        }
                        // A new adapter starts at position 0, so the spinner shows the label
                        // again. This matches the subjectID that the class listener emptied.
                        subjectSpinner();
                    }

                    if (type.equals("teacher")) {
                        // Same reset as for subjects. Stale teachers are dropped, and the
                        // placeholder goes back to index 0.
                        teacherList.clear();
                        teacherList.add(new LessonplanModel("", "Select Teacher","timetable"));
                        JSONArray jsonArray = jsonObject.getJSONArray("teacher_list");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject object = jsonArray.getJSONObject(i);
                            String name = object.getString("name");
                            String teacher_id = object.getString("teacher_id");
                            teacherList.add(new LessonplanModel(teacher_id, name,"timetable"));
                        }
                        teacherSpinner();
                    }

                } catch (Exception e) {
                    // Bad JSON or a missing key lands here. For a class reply, the rows added
                    // before the failure stay in classList, but no spinner is built.
                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(), "Something went wrong!!!", Toast.LENGTH_LONG).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // Reached after Volley has used up its retries or got an error reply. The spinners
                // keep their previous contents.
                Toast.makeText(getApplicationContext(), "Something went wrong!!!", Toast.LENGTH_LONG).show();
            }
        }) {

            // 10 s timeout, up to 2 retries, backoff multiplier 1. One policy per request, so that
            // its retries add up.
            final RetryPolicy retryPolicy = new DefaultRetryPolicy(10000, 2, 1);

            @Override
            public RetryPolicy getRetryPolicy() {
                return retryPolicy;
            }

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("userID", AppData.userID);
                params.put("userType", AppData.userType);
                params.put("clientID", AppData.clientID);
                params.put("branchID", AppData.branchID);
                // Only the subject request sends classID, taken from the field set by the class
                // listener.
                if (type.equals("subject"))
                    params.put("classID", classID);
                params.put("return", "true");
                return params;
            }
        };
        AppData.getRequestQueue(TimeTable.this).add(request);
    }

    private void saveClassRoutine() {
        // Shown before the request is queued. Both the success and the error listener dismiss it.
        progressDialog.show();
        String appUrl = AppData.baseUrl + "classroutineadd/userapi";
        StringRequest request = new StringRequest(Request.Method.POST, appUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Dismissed before parsing, so the dialog also goes away when the reply cannot be
                // parsed.
                progressDialog.dismiss();
                Log.e("resposne", response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // The dialog appears, and the screen closes on OK, only when "error" equals
                    // "false" (any case). Otherwise the server's message is shown and the form
                    // stays.
                    if (jsonObject.getString("error").equalsIgnoreCase("false")) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(TimeTable.this);
                        builder.setTitle("IxraLix IMS");
                        builder.setCancelable(false);
                        builder.setMessage(jsonObject.getString("msg"));
                        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                finish();
                            }
                        });
                        builder.create().show();
                    } else {
                        Toast.makeText(getApplicationContext(), jsonObject.getString("msg"), Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                    // A reply without "error" or "msg", or one that is not JSON, is only logged.
                    // No message appears and the form stays open.
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                progressDialog.dismiss();
                Toast.makeText(getApplicationContext(), "Something went wrong!!!", Toast.LENGTH_LONG).show();
            }
        }) {

            // No retries: a save that timed out may still have been stored, and resending it would
            // add the entry twice.
            final RetryPolicy retryPolicy = new DefaultRetryPolicy(10000, 0, 1);

            @Override
            public RetryPolicy getRetryPolicy() {
                return retryPolicy;
            }

            @Override
            protected Map<String, String> getParams() {
                // Each time is sent as separate hour, minute and AM/PM parts. For example, a start
                // of 9:30 PM sends time_start "9", time_start_min "30" and starting_ampm "2".
                Map<String, String> params = new HashMap<>();
                params.put("clientID", AppData.clientID);
                params.put("branchID", AppData.branchID);
                params.put("class_id", classID);
                params.put("subject_id", subjectID);
                params.put("teacher_id", teacherID);
                params.put("time_start", strtHour);
                params.put("time_end", endHour);
                params.put("time_start_min", strtMinut);
                params.put("time_end_min", endMinut);
                params.put("starting_ampm", strtAmPm);
                params.put("ending_ampm", endAmPm);
                params.put("day", day);
                return params;
            }
        };
        AppData.getRequestQueue(TimeTable.this).add(request);
    }

    /**
     * The model lists are static and shared with other screens, so they are emptied when this
     * screen is destroyed, not when it stops: the spinners stay bound to them while it is away.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        LessonplanModel.classList.clear();
        LessonplanModel.subjectList.clear();
        LessonplanModel.topicList.clear();
        LessonplanModel.lessonList.clear();
        // teacherList belongs to this instance but is cleared together with the static lists.
        teacherList.clear();
    }
}
