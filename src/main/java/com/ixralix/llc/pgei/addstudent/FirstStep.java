/*
 * Runs the first page of the add-student form: it fills branch, class and section spinners from
 * POST requests, fills the academic-year spinner and the registration number from broadcasts, and
 * on Next copies the typed and picked values into the shared AddNewStudent.formdata map before
 * moving the pager to page 1. Each spinner list starts with a placeholder at index 0 that the
 * selection listeners ignore, so an ID field only changes when a real item is chosen. Sections
 * depend on the chosen class: each class pick sets classID and triggers a section request that
 * sends it. The ID and text fields are plain strings shared by the listeners, getValue and the
 * request parameters.
 */
package com.ixralix.llc.pgei.addstudent;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.basgeekball.awesomevalidation.AwesomeValidation;
import com.basgeekball.awesomevalidation.ValidationStyle;
import com.ixralix.llc.pgei.R;
import com.ixralix.llc.pgei.adapters.BranchAdapter;
import com.ixralix.llc.pgei.adapters.ClassAdapter;
import com.ixralix.llc.pgei.adapters.StudentFormAdapter;
import com.ixralix.llc.pgei.control.AppData;
import com.ixralix.llc.pgei.databasehelper.DataStoring;
import com.ixralix.llc.pgei.model.LessonplanModel;
import com.ixralix.llc.pgei.model.Section_BranchModel;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class FirstStep extends Fragment implements View.OnClickListener {
    EditText regnom, txtstudentname, txtUserName, txtstudentpassword, txtmobile,txtShortCode;
    DatePickerDialog datePickerDialog;
    Button btnnext;
    Spinner spinclass, spinsection, spinbranch, spinacademicyear;
    AwesomeValidation awesomeValidation;
    ProgressDialog progressDialog;
    Calendar calendar;
    ClassAdapter classAdapter;
    BranchAdapter branchAdapter;
    /**
     * Both lists keep a placeholder at index 0; branchList is only appended to, while sectionList
     * is rebuilt on each section response.
     */
    ArrayList<Section_BranchModel> branchList = new ArrayList<>();
    ArrayList<Section_BranchModel> sectionList = new ArrayList<>();
    LinearLayout rootLayout;
    AddNewStudent addNewStudent;
    DataStoring dataStoring;
    /**
     * Hold the current form values; each starts empty, and the ID fields stay empty until a
     * non-placeholder item is chosen.
     */
    String sessionID = "", regno = "", studentname = "", username = "", password = "",
            classID = "", sectionID = "", branchID = "", mobile = "";
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.newuser_first_step, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Keeps the soft keyboard hidden when the page first appears.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        // init must come first, as every later step uses the views it looks up.
        init(view);
        dataStoring = new DataStoring(getActivity());
        String[] logoData = dataStoring.getSchoolLogo();
        // Shows the fifth entry of the stored school logo data after a dot; getSchoolLogo must
        // return at least five entries or this line throws.
        txtShortCode.setText("." + logoData[4]);
        awesomeValidation = new AwesomeValidation(ValidationStyle.BASIC);
        addNewStudent = (AddNewStudent) getActivity();
        // Seeds the registration number from the value the hosting activity already holds; later
        // updates arrive through updateUI. The cast on the previous line means this fragment only
        // works inside AddNewStudent.
        regnom.setText(addNewStudent.max_allot_regist);
        // classList is static and outlives this fragment, so it is cleared before the placeholder
        // and new entries go in, or classes from an earlier view would stay.
        LessonplanModel.classList.clear();
        if (AppData.userType.equalsIgnoreCase("student")) {

            LessonplanModel.classList.add(new LessonplanModel("", "", "Select Class", ""));

            String[] data = dataStoring.getStudentData();
            // A student user gets just one class, built from entries 2 and 3 of the stored student
            // data with AppData.branchID, and no class request is sent.
            LessonplanModel.classList.add(new LessonplanModel(data[2], AppData.branchID, data[3], ""));
            classSpinner();
        } else {
            LessonplanModel.classList.add(new LessonplanModel("", "", "Select Class", ""));
            // The class spinner is only built once the response arrives, in getData.
            getData("class", "lesson");
        }
        // At this point regno picks up the seeded registration number and the other strings take
        // whatever the views hold.
        getValue();
        branchList.add(new Section_BranchModel("", "", "Select Branch", "", "", "", "", ""));
        getData("branch", "getbranchlist");
        // Sections need a class, so this spinner starts with only the placeholder until a class
        // pick fills it.
        sectionList.add(new Section_BranchModel("", "", "Select Section", "", "", ""));
        sectionSpinner();
    }

    private void clickEvent() {
        btnnext.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnnext) {
            InputMethodManager inputMethodManager = (InputMethodManager) getActivity()
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(regnom.getWindowToken(), 0);
            addValidation();
            // validate checks the rules from addValidation against the four text fields and marks
            // failures on them; the mobile field has no rule.
            if (awesomeValidation.validate()) {
                // Reads the fields again so the values put into formdata match what just passed
                // validation.
                getValue();
                // Class is the only pick that is required; branch, section and session may still
                // be empty strings when sent on.
                if (classID.isEmpty())
                    Snackbar.make(rootLayout, "Please select class", Snackbar.LENGTH_LONG).show();
                else {
                    // formdata is static on AddNewStudent, so these values can be read from there
                    // after this page is left.
                    AddNewStudent.formdata.put("clientID", AppData.clientID);
                    AddNewStudent.formdata.put("reg_no", regno);
                    AddNewStudent.formdata.put("name", studentname);
                    AddNewStudent.formdata.put("username", username);
                    AddNewStudent.formdata.put("sessionID", sessionID);
                    AddNewStudent.formdata.put("branchID", branchID);
                    AddNewStudent.formdata.put("class_id", classID);
                    AddNewStudent.formdata.put("section_id", sectionID);
                    AddNewStudent.formdata.put("phone", mobile);
                    AddNewStudent.formdata.put("password", password);
                    ViewPager viewPager = getActivity().findViewById(R.id.pager);
                    // Page 1 is SecondStep, as set by MyAdapter.getItem.
                    viewPager.setCurrentItem(1);
                }
            }
        }
    }

    private void addValidation() {
        // The registration number needs at least 2 characters of any kind; the password needs at
        // least 6.
        awesomeValidation.addValidation(getActivity(), R.id.regnom, ".{2,}", R.string.invalid_reg);
        // Name and username allow letters and whitespace with at most one dot after at least one
        // letter or space: "J. Smith" passes, "J.R. Smith" fails on the second dot, and ".Smith"
        // fails because it starts with the dot. Digits always fail.
        awesomeValidation.addValidation(getActivity(), R.id.txtstudentname, "^[A-Za-z\\s]{1,}[\\.]{0,1}[A-Za-z\\s]{0,}$", R.string.invalid_schoolname);
        awesomeValidation.addValidation(getActivity(), R.id.txtUserName, "^[A-Za-z\\s]{1,}[\\.]{0,1}[A-Za-z\\s]{0,}$", R.string.invalid_username);
        awesomeValidation.addValidation(getActivity(), R.id.txtstudentpassword, ".{6,}", R.string.invalid_password);
    }

    private void sessionSpinner() {
        // Built only when a session broadcast arrives, so the academic-year spinner stays empty
        // until then; it reads the static AddNewStudent.sessionList.
        StudentFormAdapter studentFormAdapter = new StudentFormAdapter(getActivity(), AddNewStudent.sessionList, "session");
        spinacademicyear.setAdapter(studentFormAdapter);
        spinacademicyear.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Index 0 is taken as a placeholder, as in the other spinners; picking it again
                // leaves the last sessionID in place.
                if (i > 0)
                    sessionID = AddNewStudent.sessionList.get(i).sessionID;
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    private void classSpinner() {
        // Rebuilt after each class response, with a new adapter over the same static list.
        classAdapter = new ClassAdapter(getActivity(), LessonplanModel.classList);
        spinclass.setAdapter(classAdapter);
        spinclass.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Each real class choice fetches that class's sections, using classID as the
                // request parameter, so classID must be set before getData runs. The section
                // picked for the previous class is dropped, as its spinner goes back to the
                // placeholder.
                if (i > 0) {
                    classID = LessonplanModel.classList.get(i).classID;
                    sectionID = "";
                    getData("section", "getsectionlist");
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
    }

    private void branchSpinner() {
        branchAdapter = new BranchAdapter(getActivity(), branchList, "branch");
        spinbranch.setAdapter(branchAdapter);
        spinbranch.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                if (i > 0)
                    branchID = branchList.get(i).branchID;
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
    }

    private void sectionSpinner() {
        // This reuses the branchAdapter field, so afterwards the field refers to the section
        // adapter; each spinner still keeps the adapter set on it.
        branchAdapter = new BranchAdapter(getActivity(), sectionList, "section");
        spinsection.setAdapter(branchAdapter);
        spinsection.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                if (i > 0)
                    sectionID = sectionList.get(i).section_id;
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
    }

    private void init(View view) {
        spinacademicyear = view.findViewById(R.id.spinacademicyear);
        spinclass = view.findViewById(R.id.spinclass);
        spinsection = view.findViewById(R.id.spinsection);
        spinbranch = view.findViewById(R.id.spinbranch);
        regnom = view.findViewById(R.id.regnom);
        txtstudentname = view.findViewById(R.id.txtstudentname);
        txtUserName = view.findViewById(R.id.txtUserName);
        txtShortCode = view.findViewById(R.id.txtShortCode);
        txtstudentpassword = view.findViewById(R.id.txtstudentpassword);
        txtmobile = view.findViewById(R.id.txtmobile);
        btnnext = view.findViewById(R.id.btnnext);
        rootLayout = view.findViewById(R.id.linearLayout);
        // The Next listener is attached here, once btnnext has been found.
        clickEvent();
    }

    private void getValue() {
        // Copies the text of each field into its string; the short-code field is not read, so it
        // never reaches formdata.
        regno = regnom.getText().toString();
        studentname = txtstudentname.getText().toString();
        username = txtUserName.getText().toString();
        password = txtstudentpassword.getText().toString();
        mobile = txtmobile.getText().toString();
    }

    private void getData(final String type, String endpoint) {
        // For example, endpoint "getbranchlist" gives baseUrl + "getbranchlist/userapi"; no
        // separator is added before the endpoint.
        String url = AppData.baseUrl + endpoint + "/userapi";
        StringRequest request =
                new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.e("resposne", response);
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // type chooses both which array is read and which spinner is rebuilt;
                            // since type holds one value, at most one of the three branches runs.
                            if (type.equals("branch")) {
                                // Branches are appended after the placeholder added in
                                // onViewCreated; the list is not cleared here.
                                JSONArray jsonArray = jsonObject.getJSONArray("branch_list");
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                                    String branchID = jsonObject1.getString("branchID");
                                    String clientID = jsonObject1.getString("clientID");
                                    String branchname = jsonObject1.getString("branchname");
                                    String branchcode = jsonObject1.getString("branchcode");
                                    String branchphone = jsonObject1.getString("branchphone");
                                    String branchemail = jsonObject1.getString("branchemail");
                                    String alternateno = jsonObject1.getString("alternateno");
                                    String branchaddress = jsonObject1.getString("branchaddress");
                                    branchList.add(new Section_BranchModel(branchID, clientID,
                                            branchname, branchcode, branchphone, branchemail,
                                            alternateno, branchaddress));
                                }
                                branchSpinner();
                            }
                            if (type.equals("class")) {
                                JSONArray jsonArray = jsonObject.getJSONArray("class");
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                                    String classID = jsonObject1.getString("class_id");
                                    String branchID = jsonObject1.getString("branchID");
                                    String name = jsonObject1.getString("name");
                                    String name_numeric = jsonObject1.getString("name_numeric");
                                    LessonplanModel.classList.add(new LessonplanModel(classID, branchID, name, name_numeric));
                                }
                                classSpinner();
                            }
                            if (type.equals("section")) {
                                // Clearing and re-adding the placeholder makes each class pick
                                // replace the previous class's sections instead of adding to them.
                                sectionList.clear();
                                sectionList.add(new Section_BranchModel("", "", "Select Section", "", "", ""));
                                JSONArray jsonArray = jsonObject.getJSONArray("section");
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                                    String section_id = jsonObject1.getString("section_id");
                                    String clientID = jsonObject1.getString("clientID");
                                    String name = jsonObject1.getString("name");
                                    String nick_name = jsonObject1.getString("nick_name");
                                    String class_id = jsonObject1.getString("class_id");
                                    String teacher_id = jsonObject1.getString("teacher_id");
                                    sectionList.add(new Section_BranchModel(section_id, clientID, name,
                                            nick_name, class_id, teacher_id));
                                }
                                sectionSpinner();
                            }
                        } catch (Exception e) {
                            // A missing key or malformed JSON ends here: the trace is printed, the
                            // spinner is not rebuilt, and entries parsed before the failure stay
                            // in the list.
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
                     @Override
                     public void onErrorResponse(VolleyError error) {
                         // Called once the retries in the policy below are used up; only a message
                         // is shown and the lists keep what they had.
                         Snackbar.make(rootLayout, "Something went wrong.", Snackbar.LENGTH_LONG).show();
                     }
                 }) {
            // 10 second timeout, up to 2 retries, backoff multiplier 1.0. One policy per request,
            // so that its retries add up.
            final RetryPolicy retryPolicy = new DefaultRetryPolicy(10 * 1000, 2, 1.0f);

            @Override
            public RetryPolicy getRetryPolicy() {
                return retryPolicy;
            }

            @Override
            protected Map<String, String> getParams() {
                // Read when Volley builds the request body, so class_id carries the classID set by
                // the class listener just before the request was queued.
                Map<String, String> param = new HashMap<>();
                param.put("userID", AppData.userID);
                param.put("userType", AppData.userType);
                param.put("clientID", AppData.clientID);
                // Only class requests are narrowed by the signed-in user's branch, and only
                // section requests send a class.
                if (type.equals("class")) {
                    param.put("branchID", AppData.branchID);
                }
                if (type.equals("section")) {
                    param.put("class_id", classID);
                }
                param.put("return", "true");
                return param;
            }
        };
        // Sends asynchronously; Volley runs the response handler above later on the main thread,
        // which lets it update the spinners.
        AppData.getRequestQueue(getActivity()).add(request);
    }

    @Override
    public void onStart() {
        super.onStart();
        // The receiver is live only between onStart and onStop, so broadcasts sent while the page
        // is stopped are missed; the pairing keeps each unregister matched by a register, since
        // unregistering an unknown receiver throws.
        getActivity().registerReceiver(updateUI, new IntentFilter("studentformdata"));
    }

    @Override
    public void onStop() {
        super.onStop();
        getActivity().unregisterReceiver(updateUI);
    }

    /**
     * Listens for "studentformdata" broadcasts; the "type" extra chooses the action, and any other
     * type does nothing.
     */
    public BroadcastReceiver updateUI = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getStringExtra("type").equals("reg_no")) {
                // Replaces the shown registration number; regno itself is only updated on the next
                // getValue.
                regnom.setText(intent.getStringExtra("max_allot_regist"));
            }
            if (intent.getStringExtra("type").equals("session")) {
                // Builds the session spinner from whatever AddNewStudent.sessionList holds at that
                // moment.
                sessionSpinner();
            }
        }
    };
}
