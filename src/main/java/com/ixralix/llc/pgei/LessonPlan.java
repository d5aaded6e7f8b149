/*
 * Shows one stored lesson plan read-only, or runs a form that adds one. In add mode, four static
 * LessonplanModel lists are filled in a cascade: classes load when the screen opens. Picking a
 * class clears its dependents and fetches subjects, a subject fetches lessons, and a lesson
 * fetches topic checkboxes. Every fetch goes through getData as a Volley POST, and each answer is
 * compared with a snapshot of the choice made when the request was sent. saveLessonPlan posts the
 * chosen IDs, the ticked topic names and the form text to lessonplanadd, and closes the screen
 * after a success reply.
 */
package com.ixralix.llc.pgei;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.ixralix.llc.pgei.adapters.ClassAdapter;
import com.ixralix.llc.pgei.control.AppData;
import com.ixralix.llc.pgei.control.UtilFunctions;
import com.ixralix.llc.pgei.model.LessonPlanData;
import com.ixralix.llc.pgei.model.LessonplanModel;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * With the int extra "index": the lesson plan ViewLessonPlan.lessonPlanList.get(index), field by
 * field. Without it: the form to add a lesson plan (class, subject, lesson, topics, dates and the
 * teacher's notes), saved through lessonplanadd.
 */
public class LessonPlan extends AppCompatActivity implements View.OnClickListener {

    /**
     * detailsLayout holds the read-only view and formLayout the add form; onCreate makes exactly
     * one of them visible depending on the mode.
     */
    LinearLayout detailsLayout, formLayout, topicLayout;
    TextView txttitle;
    Spinner classSpnr, subjectSpnr, lessonSpnr;
    EditText txtStartDate, txtEndDate, txtPeriods, txtHolidays, txtAmountTaught, txtOralWritten,
            txtAssignment, txtTeacherNotes, txtRemarks;
    Button btnSave;
    ProgressDialog progressDialog;
    UtilFunctions utilFunctions;

    /**
     * Empty string means "not chosen yet"; save is refused while a required one is empty.
     */
    String classID = "", subjectID = "", curriculumID = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lesson_plan);
        utilFunctions = new UtilFunctions();
        utilFunctions.initializeVariables(this);
        // init must run first, because showPlan, the reset methods and the spinners all use the
        // views it looks up.
        init();

        progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(false);
        progressDialog.setMessage("Loading...");

        // The default of -1 marks add mode, and any non-negative index means view mode.
        int index = getIntent().getIntExtra("index", -1);
        if (index >= 0) {
            setTitle("Lesson Plan");
            // The index refers to the static list filled by ViewLessonPlan. If that list now holds
            // fewer entries, the screen closes with a message instead of throwing.
            if (index < ViewLessonPlan.lessonPlanList.size()) {
                showPlan(ViewLessonPlan.lessonPlanList.get(index));
            } else {
                Toast.makeText(getApplicationContext(), "Lesson plan not found", Toast.LENGTH_LONG).show();
                finish();
            }
        } else {
            setTitle("Add Lesson Plan");
            txttitle.setText("Add Lesson Plan");
            formLayout.setVisibility(View.VISIBLE);

            // The lists are static and shared, so stale entries are dropped first; index 0 of
            // each is its "Select ..." placeholder.
            LessonplanModel.classList.clear();
            LessonplanModel.classList.add(new LessonplanModel("", "", "Select Class", ""));
            // Each reset also builds its spinner with only the placeholder. The class spinner gets
            // its adapter only when the class answer arrives.
            resetSubjects();
            resetLessons();
            resetTopics();
            // This asks baseUrl + "lesson/userapi" for classes, which are appended after the
            // placeholder.
            getData("class", "lesson");
        }
    }

    private void init() {
        txttitle = (TextView) findViewById(R.id.txttitle);
        detailsLayout = (LinearLayout) findViewById(R.id.detailsLayout);
        formLayout = (LinearLayout) findViewById(R.id.formLayout);
        topicLayout = (LinearLayout) findViewById(R.id.topicLayout);
        classSpnr = (Spinner) findViewById(R.id.classSpnr);
        subjectSpnr = (Spinner) findViewById(R.id.subjectSpnr);
        lessonSpnr = (Spinner) findViewById(R.id.lessonSpnr);
        txtStartDate = (EditText) findViewById(R.id.txtStartDate);
        txtEndDate = (EditText) findViewById(R.id.txtEndDate);
        txtPeriods = (EditText) findViewById(R.id.txtPeriods);
        txtHolidays = (EditText) findViewById(R.id.txtHolidays);
        txtAmountTaught = (EditText) findViewById(R.id.txtAmountTaught);
        txtOralWritten = (EditText) findViewById(R.id.txtOralWritten);
        txtAssignment = (EditText) findViewById(R.id.txtAssignment);
        txtTeacherNotes = (EditText) findViewById(R.id.txtTeacherNotes);
        txtRemarks = (EditText) findViewById(R.id.txtRemarks);
        btnSave = (Button) findViewById(R.id.btnSave);
        txtStartDate.setOnClickListener(this);
        txtEndDate.setOnClickListener(this);
        btnSave.setOnClickListener(this);
    }

    /**
     * One plan, read only.
     */
    private void showPlan(LessonPlanData plan) {
        detailsLayout.setVisibility(View.VISIBLE);
        txttitle.setText("Lesson Plan");
        setText(R.id.txtClassName, plan.cname);
        setText(R.id.txtSubjectName, plan.sbname);
        // Lesson label: name "Algebra" with chaptername "Linear Equations" shows "Algebra / Linear
        // Equations". A chaptername that is empty or equal to the name leaves the name alone. A
        // null name with chaptername "Ratios" shows "Ratios".
        String lesson = plan.name == null ? "" : plan.name;
        if (plan.chaptername != null && !plan.chaptername.isEmpty() && !plan.chaptername.equals(lesson)) {
            lesson = lesson.isEmpty() ? plan.chaptername : lesson + " / " + plan.chaptername;
        }
        setText(R.id.txtLessonName, lesson);
        setText(R.id.txtTopicName, plan.topic);
        setText(R.id.txtStartDateView, plan.start_date);
        setText(R.id.txtEndDateView, plan.end_date);
        setText(R.id.txtPeriodsView, plan.periodsno);
        setText(R.id.txtHolidaysView, plan.holidaysno);
        setText(R.id.txtAmountTaughtView, plan.amounttaught);
        setText(R.id.txtOralWrittenView, plan.oralwritten);
        setText(R.id.txtAssignmentView, plan.assignment);
        setText(R.id.txtTeacherNotesView, plan.teachernotes);
        setText(R.id.txtRemarksView, plan.remarks);
    }

    /**
     * A null value is shown as empty text. The id must exist in the layout, or this call throws.
     */
    private void setText(int id, String value) {
        ((TextView) findViewById(id)).setText(value == null ? "" : value);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.txtStartDate:
            case R.id.txtEndDate:
                datePicker((EditText) view);
                break;
            case R.id.btnSave:
                // Only these five values are required, and the text is trimmed first, so a date
                // field holding only spaces counts as empty. Topics and the remaining fields may
                // be blank.
                if (classID.isEmpty() || subjectID.isEmpty() || curriculumID.isEmpty()
                        || text(txtStartDate).isEmpty() || text(txtEndDate).isEmpty()) {
                    Toast.makeText(getApplicationContext(), "All fields are mandatory", Toast.LENGTH_LONG).show();
                } else {
                    saveLessonPlan();
                }
                break;
        }
    }

    private String text(EditText editText) {
        return editText.getText().toString().trim();
    }

    /**
     * Writes the picked day into the field as yyyy-MM-dd.
     */
    private void datePicker(final EditText field) {
        Calendar c = Calendar.getInstance();
        DatePickerDialog datePickerDialog = new DatePickerDialog(this,
                new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        // monthOfYear is zero-based, hence the +1: month 2, day 5 is written as
                        // -03-05 after the four-digit year. Locale.US keeps the digits ASCII.
                        field.setText(String.format(Locale.US, "%04d-%02d-%02d", year, monthOfYear + 1, dayOfMonth));
                    }
                }, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        datePickerDialog.show();
    }

    private void resetSubjects() {
        // The ID is cleared together with the list, so a save can never send a subject from an
        // older list.
        subjectID = "";
        LessonplanModel.subjectList.clear();
        LessonplanModel.subjectList.add(new LessonplanModel("", "Select Subject"));
        subjectSpinner();
    }

    private void resetLessons() {
        curriculumID = "";
        LessonplanModel.lessonList.clear();
        // The display name sits in the fifth argument, the same place the lesson answer puts the
        // server's name.
        LessonplanModel.lessonList.add(new LessonplanModel("", "", "", "", "Select Lesson", ""));
        lessonSpinner();
    }

    private void resetTopics() {
        LessonplanModel.topicList.clear();
        topicsView();
    }

    private void classSpinner() {
        classSpnr.setAdapter(new ClassAdapter(this, LessonplanModel.classList));
        classSpnr.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Position 0 is the placeholder and reads as ""; any other position gives that
                // entry's classID.
                String picked = i > 0 ? LessonplanModel.classList.get(i).classID : "";
                // A Spinner also reports its starting selection after a new adapter is set. This
                // equality check stops that report from clearing the lists and fetching again when
                // nothing changed.
                if (!picked.equals(classID)) {
                    classID = picked;
                    // A new class invalidates everything below it, so subjects, lessons and topics
                    // are cleared together with their IDs.
                    resetSubjects();
                    resetLessons();
                    resetTopics();
                    if (!classID.isEmpty()) {
                        // Going back to the placeholder fetches nothing and leaves classID empty,
                        // so Save is refused.
                        getData("subject", "get_class_subject");
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
    }

    private void subjectSpinner() {
        subjectSpnr.setAdapter(new ClassAdapter(this, LessonplanModel.subjectList));
        subjectSpnr.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                String picked = i > 0 ? LessonplanModel.subjectList.get(i).subjectID : "";
                if (!picked.equals(subjectID)) {
                    subjectID = picked;
                    resetLessons();
                    resetTopics();
                    if (!subjectID.isEmpty()) {
                        // Requests lessons for the current class and subject; the reply is used
                        // only if both are still chosen when it arrives.
                        getData("lesson", "get_curriculum");
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
    }

    private void lessonSpinner() {
        lessonSpnr.setAdapter(new ClassAdapter(this, LessonplanModel.lessonList));
        lessonSpnr.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                String picked = i > 0 ? LessonplanModel.lessonList.get(i).curriculumID : "";
                if (!picked.equals(curriculumID)) {
                    curriculumID = picked;
                    resetTopics();
                    if (!curriculumID.isEmpty()) {
                        // Requests topics for this curriculum; topic checkboxes appear only once
                        // the reply arrives.
                        getData("topic", "get_topic");
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
    }

    /**
     * One CheckBox per topic of the chosen lesson; ticking sets the topic's isChecked.
     */
    private void topicsView() {
        // The area is rebuilt from scratch each time, so resetTopics with an empty list leaves it
        // blank.
        topicLayout.removeAllViews();
        for (final LessonplanModel topic : LessonplanModel.topicList) {
            CheckBox checkBox = new CheckBox(this);
            checkBox.setText(topic.name);
            checkBox.setChecked(topic.isChecked);
            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                    // The tick is stored in the shared model entry, which checkedTopics reads when
                    // saving.
                    topic.isChecked = checked;
                }
            });
            topicLayout.addView(checkBox);
        }
    }

    /**
     * type decides how the answer is parsed; path goes between the base URL and "/userapi".
     */
    private void getData(final String type, String path) {
        // The choice the request was made for; an answer for an older choice is dropped.
        final String forClass = classID, forSubject = subjectID, forLesson = curriculumID;
        // For example, path "get_class_subject" gives baseUrl + "get_class_subject/userapi".
        String appUrl = AppData.baseUrl + path + "/userapi";
        StringRequest request = new StringRequest(Request.Method.POST, appUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.e("resposne", response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // Class answers are not checked against the snapshot; they are requested only
                    // once, when the screen opens.
                    if (type.equals("class")) {
                        JSONArray jsonArray = jsonObject.getJSONArray("class");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject object = jsonArray.getJSONObject(i);
                            LessonplanModel.classList.add(new LessonplanModel(object.getString("class_id"),
                                    object.getString("branchID"), object.getString("name"),
                                    object.getString("name_numeric")));
                        }
                        classSpinner();
                    }
                    // If class A's subject request is still pending when class B is picked, A's
                    // answer has forClass A, which no longer equals classID B. It is ignored, so
                    // B's list never gets A's subjects.
                    if (type.equals("subject") && forClass.equals(classID)) {
                        JSONArray jsonArray = jsonObject.getJSONArray("subject");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject object = jsonArray.getJSONObject(i);
                            LessonplanModel.subjectList.add(new LessonplanModel(object.getString("subject_id"),
                                    object.getString("name")));
                        }
                        subjectSpinner();
                    }
                    if (type.equals("lesson") && forClass.equals(classID) && forSubject.equals(subjectID)) {
                        JSONArray jsonArray = jsonObject.getJSONArray("lesson");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject object = jsonArray.getJSONObject(i);
                            LessonplanModel.lessonList.add(new LessonplanModel(object.getString("curriculumID"),
                                    object.optString("userID"), object.optString("subjectID"),
                                    object.optString("classID"), object.getString("name"),
                                    object.optString("description")));
                        }
                        lessonSpinner();
                    }
                    // A topic answer is checked only against the lesson; a change of class or
                    // subject has already cleared curriculumID.
                    if (type.equals("topic") && forLesson.equals(curriculumID)) {
                        JSONArray jsonArray = jsonObject.getJSONArray("topic");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject object = jsonArray.getJSONObject(i);
                            LessonplanModel.topicList.add(new LessonplanModel(object.getString("topicID"),
                                    object.getString("name"), false));
                        }
                        topicsView();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // Errors are only logged, so the list keeps whatever it already held.
                Log.e("Volley Error", volleyError.toString());
            }
        }) {

            // Volley waits 10000 ms first and retries up to 2 times. With backoff multiplier 1,
            // each timeout doubles, to 20000 and then 40000 ms. These loads only read data, so
            // resending them is harmless.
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
                // The class list request sends only the four common keys. Subject and lesson
                // requests add classID, lesson requests also add subjectID, and topic requests
                // send curriculumID.
                if (type.equals("subject") || type.equals("lesson")) {
                    params.put("classID", forClass);
                }
                if (type.equals("lesson")) {
                    params.put("subjectID", forSubject);
                }
                if (type.equals("topic")) {
                    params.put("curriculumID", forLesson);
                }
                params.put("return", "true");
                return params;
            }
        };
        AppData.getRequestQueue(LessonPlan.this).add(request);
    }

    /**
     * The ticked topics' names, comma separated.
     */
    private String checkedTopics() {
        // With "Fractions" and "Ratios" ticked and "Decimals" not, this gives "Fractions,Ratios".
        // With nothing ticked it gives "", which is still sent.
        StringBuilder topics = new StringBuilder();
        for (LessonplanModel topic : LessonplanModel.topicList) {
            if (topic.isChecked) {
                if (topics.length() > 0) {
                    topics.append(",");
                }
                topics.append(topic.name);
            }
        }
        return topics.toString();
    }

    private void saveLessonPlan() {
        // The dialog cannot be cancelled, so the form stays blocked until one of the listeners
        // dismisses it; both listeners do this first.
        progressDialog.show();
        // Values are read once, at the tap, so edits made while the request is running do not
        // change what is sent.
        final Map<String, String> params = new HashMap<>();
        params.put("teacher_id", AppData.userID);
        params.put("clientID", AppData.clientID);
        params.put("branchID", AppData.branchID);
        params.put("classID", classID);
        params.put("subjectID", subjectID);
        params.put("curriculumID", curriculumID);
        params.put("topic", checkedTopics());
        params.put("start_date", text(txtStartDate));
        params.put("end_date", text(txtEndDate));
        params.put("holidaysno", text(txtHolidays));
        params.put("periodsno", text(txtPeriods));
        params.put("amounttaught", text(txtAmountTaught));
        params.put("oralwritten", text(txtOralWritten));
        params.put("assignment", text(txtAssignment));
        params.put("teachernotes", text(txtTeacherNotes));
        params.put("remarks", text(txtRemarks));

        String appUrl = AppData.baseUrl + "lessonplanadd/userapi";
        StringRequest request = new StringRequest(Request.Method.POST, appUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                progressDialog.dismiss();
                Log.e("resposne", response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // Success means "error" equals "false", ignoring case. A reply without "error"
                    // throws into the catch below, and the screen stays open with no message.
                    if (jsonObject.getString("error").equalsIgnoreCase("false")) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(LessonPlan.this);
                        builder.setTitle("IxraLix IMS");
                        builder.setCancelable(false);
                        builder.setMessage(jsonObject.getString("msg"));
                        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // The screen closes only after OK, so the server's message is seen
                                // first; the dialog cannot be dismissed any other way.
                                finish();
                            }
                        });
                        builder.create().show();
                    } else {
                        // When the reply has no "msg", this generic text is shown instead.
                        Toast.makeText(getApplicationContext(), jsonObject.optString("msg", "Something went wrong!!!"),
                                Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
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
            // add it twice.
            final RetryPolicy retryPolicy = new DefaultRetryPolicy(10000, 0, 1);

            @Override
            public RetryPolicy getRetryPolicy() {
                return retryPolicy;
            }

            @Override
            protected Map<String, String> getParams() {
                return params;
            }
        };
        AppData.getRequestQueue(LessonPlan.this).add(request);
    }
}
