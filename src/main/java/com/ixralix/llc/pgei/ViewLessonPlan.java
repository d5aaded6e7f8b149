/*
 * Lists the lesson plans the server returns for the current user's id. onCreate binds a
 * RecyclerView to the static lessonPlanList and calls getLessonPlan. That method resets the list
 * to a single label row, posts to the lesson endpoint, and appends one row per plan with each
 * date's parts reversed. The adapter is notified once the rows are in the list, whether parsing
 * finished or stopped early.
 */
package com.ixralix.llc.pgei;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.ixralix.llc.pgei.adapters.LessonPlanAdapter;
import com.ixralix.llc.pgei.control.AppData;
import com.ixralix.llc.pgei.model.LessonPlanData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ViewLessonPlan extends AppCompatActivity {

    RecyclerView recyclerView;
    /**
     * Static, so it outlives this screen. getLessonPlan empties it at each load. The adapter is
     * built on this same list object, so rows added here appear after notifyDataSetChanged.
     */
    public static ArrayList<LessonPlanData> lessonPlanList = new ArrayList<>();
    LessonPlanAdapter lessonPlanAdapter;
    ProgressDialog progressDialog;
    LinearLayout headerLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_recyclerview);
        setTitle("Lesson Plan");
        init();
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Loading...");
        progressDialog.setCancelable(false);

        // The layout's separate header is hidden. Column labels come from the first list row that
        // getLessonPlan inserts instead.
        headerLayout.setVisibility(View.GONE);

        LinearLayoutManager manager = new LinearLayoutManager(this);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(manager);
        lessonPlanAdapter = new LessonPlanAdapter(this, lessonPlanList);
        recyclerView.setAdapter(lessonPlanAdapter);

        getLessonPlan();
    }

    private void init() {
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        headerLayout = (LinearLayout) findViewById(R.id.headerLayout);
    }

    private void getLessonPlan() {
        // Clearing first stops rows from an earlier visit being shown twice.
        lessonPlanList.clear();
        // In this label row, the sixteen empty strings fill positions 1 to 16. "Start Date", "End
        // Date", "Class Name" and "Subject Name" then take positions 17 to 20, the same slots
        // where data rows pass start_date, end_date, cname and sbname.
        lessonPlanList.add(new LessonPlanData("", "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "Start Date", "End Date", "Class Name", "Subject Name", "", ""));
        progressDialog.show();
        String appUrl = AppData.baseUrl + "lesson/userapi";
        StringRequest request = new StringRequest(Request.Method.POST, appUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                progressDialog.dismiss();
                Log.e("resposne", response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    JSONArray lessonPlanArray = jsonObject.getJSONArray("lessonplan");
                    for (int i = 0; i < lessonPlanArray.length(); i++) {
                        JSONObject object = lessonPlanArray.getJSONObject(i);
                        String planID = object.getString("planID");
                        String curriculumID = object.getString("curriculumID");
                        String userID = object.getString("userID");
                        String classID = object.getString("classID");
                        String subjectID = object.getString("subjectID");
                        String lessonID = object.getString("lessonID");
                        String teacher_id = object.getString("teacher_id");
                        String clientID = object.getString("clientID");
                        String holidaysno = object.getString("holidaysno");
                        String periodsno = object.getString("periodsno");
                        String amounttaught = object.getString("amounttaught");
                        String oralwritten = object.getString("oralwritten");
                        String assignment = object.getString("assignment");
                        String teachernotes = object.getString("teachernotes");
                        String remarks = object.getString("remarks");
                        String topic = object.getString("topic");
                        String start_date = object.getString("start_date");
                        String end_date = object.getString("end_date");
                        String cname = object.getString("cname");
                        String sbname = object.getString("sbname");
                        String name = object.getString("name");
                        String chaptername = object.getString("chaptername");

                        // Each date is split on "-" and its three parts are reversed, so "A-B-C"
                        // becomes "C-B-A". A date with fewer than three parts throws here, which
                        // ends the loop in the catch below.
                        String[] sd = start_date.split("-");
                        String[] ed = end_date.split("-");
                        start_date = sd[2] + "-" + sd[1] + "-" + sd[0];
                        end_date = ed[2] + "-" + ed[1] + "-" + ed[0];

                        lessonPlanList.add(new LessonPlanData(planID, curriculumID, userID, classID, subjectID,
                                lessonID, teacher_id, clientID, holidaysno, periodsno, amounttaught,
                                oralwritten, assignment, teachernotes, remarks, topic, start_date,
                                end_date, cname, sbname, name, chaptername));
                    }
                    // This is reached only if every row parses. On an exception the rows already
                    // added stay in the list, and the adapter is told about them in the catch.
                    lessonPlanAdapter.notifyDataSetChanged();
                } catch (Exception e) {
                    e.printStackTrace();
                    // Shows the rows appended before the failure, plus the label row.
                    lessonPlanAdapter.notifyDataSetChanged();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // On a network error only the dialog is dismissed. No message is shown, and the
                // list holds just the label row.
                progressDialog.dismiss();
            }
        }) {

            // 10 s timeout, up to 2 retries, backoff multiplier 1. Each request gets its own
            // policy object.
            final RetryPolicy retryPolicy = new DefaultRetryPolicy(10000, 2, 1);

            @Override
            public RetryPolicy getRetryPolicy() {
                return retryPolicy;
            }

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                // teacher_id is filled from AppData.userID, so the server is asked for the plans
                // of the current user's id.
                params.put("teacher_id", AppData.userID);
                params.put("clientID", AppData.clientID);
                params.put("branchID", AppData.branchID);
                params.put("return", "true");
                return params;
            }
        };
        AppData.getRequestQueue(ViewLessonPlan.this).add(request);
    }
}
