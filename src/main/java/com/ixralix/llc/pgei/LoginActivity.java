/*
 * Runs the sign-in screen in two server steps. Login checks the username and password rules, then
 * checks connectivity. search_type then asks the server how many admin, teacher and student
 * accounts match the typed credentials, and userTypeDialog either picks the only matching type or
 * asks the user to pick one. userLogin sends the credentials with that type, copies the returned
 * session and profile values into AppData statics and DataStoring, and opens the home activity
 * named by the response's layout. The userType field must be set before userLogin's request is
 * sent, and AppData.baseUrl is replaced after a successful login. A separate forgot-password
 * dialog and type picker post a reset request.
 */
package com.ixralix.llc.pgei;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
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
import com.basgeekball.awesomevalidation.AwesomeValidation;
import com.basgeekball.awesomevalidation.ValidationStyle;
import com.bumptech.glide.Glide;
import com.ixralix.llc.pgei.control.AppData;
import com.ixralix.llc.pgei.databasehelper.DataStoring;
import com.ixralix.llc.pgei.utilclass.UtilityFunctions;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * All flow state lives in fields shared by the anonymous listeners and the Volley callbacks. The
 * type dialogs write userType and userTypeFP, and the request builders read them later.
 */
public class LoginActivity extends AppCompatActivity {
    
    /**
     * txtUserType is hidden in onCreate. The type dialog only writes a label into it; the value
     * actually sent comes from the userType field.
     */
    private EditText txtUserName, txtUserType, txtPassword;
    private Button loginBtn;
    private ProgressDialog progressDialog;
    /**
     * Rebuilt by search_type and userLogin before each request, so it holds whichever endpoint was
     * built last.
     */
    private String login_url;
    /**
     * Lower-case account type ("admin", "teacher" or "student"), empty until userTypeDialog sets
     * it. userLogin's getParams reads it when the request is sent, so it must be set before that
     * request is queued.
     */
    private String userType = "";
    
    /**
     * Shared by userTypeDialog and userTypeDialogFP, and each call replaces it with a new dialog.
     * Button listeners dismiss whatever dialog the field points to when they are clicked.
     */
    Dialog dialog;
    
    private TextView txtTerms,txtPrivacyPolicy;
    
    private ImageView passwordToggleBtn;
    private ImageView profile_image;
    
    /**
     * Starts false, so the first tap on the toggle switches the password to plain text.
     */
    private boolean isPasswordShow;
    
    private TextView txtForgotPassword;
    
    private LinearLayout btnDocument;
    private TextView btnNewUser;
    
    private Button btnHelp;
    
    private FrameLayout rootLayout;
    
    DataStoring dataStoring;
    
    private AwesomeValidation awesomeValidation;
    
    /**
     * Used only for the student birthday: inputFormat parses the server value and outputFormat
     * rewrites it. For example, "2005-03-07" becomes "07 Mar 2005", with the month abbreviation
     * taken from the default locale.
     */
    DateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd");
    DateFormat outputFormat = new SimpleDateFormat("dd MMM yyyy");
    
    /**
     * Type chosen in the forgot-password flow, kept apart from userType. Nothing resets it, so it
     * keeps its value across openings of that dialog.
     */
    String userTypeFP = "";
    
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // Window features must be requested before setContentView, because Android rejects
        // requestFeature once content has been added. The flag makes the activity fullscreen.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        
        // init looks views up in this layout, so it must follow setContentView. Every listener
        // below uses the fields init fills.
        setContentView(R.layout.activity_login1);
        init();
        
        // Created before addValidation registers its rules. The login click calls validate() on
        // this instance.
        awesomeValidation = new AwesomeValidation(ValidationStyle.BASIC);
        
        addValidation();
        
        AppData.checkForUpdate(LoginActivity.this);
        
        // The padding keeps the centre-cropped icon inset from the image view's edges.
        profile_image.setPadding(10,10,10,10);
        
        //Loading app icon into the profile image
        Glide.with(this).load(R.drawable.appicon).centerCrop().into(profile_image);
        
        //set keypad to hide by default.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        
        // The document, new-user and help buttons each just open another activity without extras.
        btnDocument.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getApplicationContext(), SlidesActivity.class);
                startActivity(intent);
            }
        });
        
        btnNewUser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getApplicationContext(), SignUp.class);
                startActivity(intent);
            }
        });
        
        
        btnHelp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), HelpActivity.class);
                startActivity(intent);
            }
        });
        
        // makeMeBlink returns the same view it received, so this reassignment keeps the button and
        // the click listener set just above.
        btnHelp = (Button) makeMeBlink(btnHelp, 1000, 100);
        
        passwordToggleBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The two transformation methods swap masked dots for plain text. The icon and
                // flag change together so the next tap reverses the choice.
                if (isPasswordShow){
                    txtPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    passwordToggleBtn.setBackgroundResource(R.drawable.ic_visibility_off_black_24dp);
                    isPasswordShow = false;
                }
                else {
                    txtPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    passwordToggleBtn.setBackgroundResource(R.drawable.ic_visibility_black_24dp);
                    isPasswordShow = true;
                }
                
            }
        });
        
        loginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                
                //hide keypad when login button is clicked.
                InputMethodManager inputManager = (InputMethodManager)
                        getSystemService(Context.INPUT_METHOD_SERVICE);
                // Closes the soft keyboard for the password field's window before any snackbar or
                // dialog appears.
                inputManager.hideSoftInputFromWindow(txtPassword.getWindowToken(), 0);
                
                // Nothing is sent unless both checks pass: first the rules from addValidation,
                // then connectivity. When offline, isInternetOn shows its own snackbar.
                if (awesomeValidation.validate()) {
                    if (isInternetOn()) {
                        search_type();
                    }
                }
            }
        });
        
        
        // Hidden for the whole login flow, although the type dialog still writes a label into it.
        txtUserType.setVisibility(View.GONE);
        
        txtForgotPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                forgotPassword();
            }
        });
        
        txtPrivacyPolicy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                // MainActivity receives a relative page path, not a full address, in the "url"
                // extra.
                intent.putExtra("url","viewpage/mobile/privacy-policy");
                startActivity(intent);
            }
        });
        
        // Html.fromHtml renders the <b> tag and the &amp; entity, so the text shows "Terms &
        // Conditions" in bold.
        txtTerms.setText(Html.fromHtml("By continuing, you agree to <b>Terms &amp; Conditions</b>"));
        txtTerms.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                intent.putExtra("url","viewpage/mobile/terms-and-conditions");
                startActivity(intent);
            }
        });
        
        // Runs last in onCreate, after all listeners are wired. Every request in this activity is
        // built from AppData.baseUrl only later, on a click.
        UtilityFunctions.setBaseUrl();
    }
    
    //    button blinking animation
    public static View makeMeBlink(View view, int duration, int offset) {
        // Alpha swings between 0.4 and 1.5 with a 1000 ms duration and a 100 ms start offset.
        // REVERSE with an INFINITE count makes each cycle run back the other way, forever.
        // Returning the view lets the caller reassign it.
        Animation anim = new AlphaAnimation(0.4f, 1.5f);
        anim.setDuration(duration);
        anim.setStartOffset(offset);
        anim.setRepeatMode(Animation.REVERSE);
        anim.setRepeatCount(Animation.INFINITE);
        view.startAnimation(anim);
        return view;
    }
    
    /**
     * Only looks up and stores views from the content view set in onCreate. The progress dialog is
     * made non-cancelable, so it stays until a response or error callback dismisses it.
     */
    private void init() {
        rootLayout = findViewById(R.id.rootlayout);
        progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(false);
        txtUserName = findViewById(R.id.txtUsername);
        txtUserType = findViewById(R.id.txtUserType);
        txtPassword = findViewById(R.id.txtPassword);
        txtForgotPassword = findViewById(R.id.txtForgotPassword);
        txtPrivacyPolicy = findViewById(R.id.txtPrivacypolicy);
        txtTerms  = findViewById(R.id.txtTerms);
        loginBtn = findViewById(R.id.loginBtn);
        passwordToggleBtn = findViewById(R.id.passwordTogglebtn);
        btnDocument = findViewById(R.id.btnDocument);
        btnNewUser = findViewById(R.id.btnNewUser);
        btnHelp = findViewById(R.id.btnHelp);
        profile_image = findViewById(R.id.profile_image);
    }
    
    /**
     * Chooses the account type from the counts search_type returns. All zero shows an error
     * snackbar. Exactly one positive count logs in as that type at once. Two or three positive
     * counts show the dialog with the absent types' buttons hidden. For example, admin 0, teacher
     * 2 and student 1 hides Admin and shows the dialog. A negative count matches no branch, so
     * nothing happens.
     */
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
    private void userTypeDialog(int admin_total_count, int teacher_total_count,
                                int student_total_count, final String username, final String password) {
        
        // Each call builds a new dialog and stores it in the shared field. The listeners below
        // dismiss through that field.
        dialog = new Dialog(LoginActivity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.layout_usertype);
        dialog.setCancelable(false);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        
        final WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        // Copies the dialog window's current attributes and then widens the copy to full width
        // with wrapped height. setAttributes applies the edited copy.
        layoutParams.copyFrom(dialog.getWindow().getAttributes());
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialog.getWindow().setAttributes(layoutParams);
        
        LinearLayout btnAdmin = (LinearLayout) dialog.findViewById(R.id.btnAdmin);
        LinearLayout btnTeacher = (LinearLayout) dialog.findViewById(R.id.btnTeacher);
        LinearLayout btnStudent = (LinearLayout) dialog.findViewById(R.id.btnStudent);
        
        if (admin_total_count==0 && teacher_total_count==0
                && student_total_count==0){
            // This dialog was never shown, so the snackbar alone reports that no account matched.
            dialog.dismiss();
            Snackbar snackbar = Snackbar.make(rootLayout, "Unable to login, Try Again !!",
                    Snackbar.LENGTH_LONG);
            View sbview = snackbar.getView();
            sbview.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
            TextView textView = (TextView) sbview.findViewById(R.id.snackbar_text);
            // setTextAlignment is an API 17 call, which matches the JELLY_BEAN_MR1 requirement on
            // this method.
            textView.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
            snackbar.show();
        }
        else if (admin_total_count==0 && teacher_total_count==0
                && student_total_count>0){
            // With only one matching type the dialog is skipped. userType is set before userLogin
            // queues the request that reads it, and txtUserType gets no label in these branches.
            userType = "student";
            userLogin(username, password);
            dialog.dismiss();
        }
        else if(admin_total_count==0 && teacher_total_count>0
                && student_total_count==0){
            userType = "teacher";
            userLogin(username, password);
            dialog.dismiss();
        }
        else if(admin_total_count==0 && teacher_total_count>0
                && student_total_count>0){
            // Two types match, so the third button is hidden and login waits for the user's click.
            btnAdmin.setVisibility(View.GONE);
            dialog.show();
        }
        else if (admin_total_count>0 && teacher_total_count==0
                && student_total_count==0){
            userType = "admin";
            userLogin(username, password);
            dialog.dismiss();
        }
        else if(admin_total_count>0 && teacher_total_count == 0
                && student_total_count > 0){
            btnTeacher.setVisibility(View.GONE);
            dialog.show();
        }
        else if (admin_total_count > 0 && teacher_total_count > 0
                && student_total_count == 0){
            btnStudent.setVisibility(View.GONE);
            dialog.show();
        }
        else if (admin_total_count > 0 && teacher_total_count > 0
                && student_total_count > 0){
            dialog.show();
        }
        
        // These listeners are attached in every case, even when the dialog is never shown. Each
        // one sets userType first, labels the hidden field, starts userLogin and then dismisses.
        btnAdmin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                userType = "admin";
                txtUserType.setText("Admin");
                userLogin(username, password);
                dialog.dismiss();
            }
        });
        
        btnTeacher.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                userType = "teacher";
                txtUserType.setText("Faculty/Staff");
                userLogin(username, password);
                dialog.dismiss();
            }
        });
        
        btnStudent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                userType = "student";
                txtUserType.setText("Student/Parents");
                userLogin(username, password);
                dialog.dismiss();
            }
        });
        
        // The dialog is non-cancelable, so Back does not close it by default, and this listener
        // dismisses it on key release. Returning false leaves the event unconsumed.
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event) {
                if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_UP)) {
                    dialogInterface.dismiss();
                }
                return false;
            }
        });
        
    }
    
    
    private void addValidation() {
        // Username needs at least two characters: "a" fails and "ab" passes. Password needs at
        // least six. Failed rules show the given string resources on their fields in BASIC style.
        awesomeValidation.addValidation(LoginActivity.this,
                R.id.txtUsername, ".{2,}", R.string.notblank);
        
        awesomeValidation.addValidation(LoginActivity.this,
                R.id.txtPassword, ".{6,}", R.string.invalid_password);
    }
    
    /**
     * First login step: posts the typed credentials to search_type/userapi and passes the three
     * match counts to userTypeDialog. An error flag other than "false", a missing key or a network
     * failure all end in the same toast.
     */
    private void search_type() {
        progressDialog.setMessage("Loading...");
        progressDialog.show();
        // Read once into finals, so getParams and the response handler use the values typed at
        // click time.
        final String username = txtUserName.getText().toString();
        final String password = txtPassword.getText().toString();
        
        // Built from AppData.baseUrl as it stands at click time.
        login_url = AppData.baseUrl + "search_type/userapi";
        
        StringRequest stringRequest = new StringRequest(Request.Method.POST, login_url, new Response.Listener<String>() {
            @Override
            @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
            public void onResponse(String response) {
                Log.e("response", response);
                // The progress dialog is dismissed before parsing, so it closes on both the
                // success and the failure paths.
                progressDialog.dismiss();
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String error = jsonObject.getString("error");
                    // The comparison ignores case, so "false" and "FALSE" both count as success.
                    if (error.equalsIgnoreCase("false")) {
                        
                        // getJSONObject and getInt throw if a section or its "total" is missing.
                        // That lands in the catch below and shows the toast.
                        int admin_total_count = jsonObject.getJSONObject("admin").getInt("total");
                        int teacher_total_count = jsonObject.getJSONObject("teacher").getInt("total");
                        int student_total_count = jsonObject.getJSONObject("student").getInt("total");
                        
                        userTypeDialog(admin_total_count, teacher_total_count,
                                student_total_count, username, password);
                    } else {
                        Toast.makeText(getApplicationContext(), "Something went wrong!!",
                                Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(), "Something went wrong!!",
                            Toast.LENGTH_LONG).show();
                }
                
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                Log.e("login activity", error.toString());
                Toast.makeText(getApplicationContext(), "Something went wrong!!",
                        Toast.LENGTH_LONG).show();
                
            }
        }) {
            
            @Override
            public RetryPolicy getRetryPolicy() {
                // The policy set below, kept by the request, so that its retries add up.
                return super.getRetryPolicy();
            }
            
            @Override
            protected Map<String, String> getParams() {
                // Sent as form fields, with the typed username under the "email" key.
                Map<String, String> params = new HashMap<>();
                params.put("email", username);
                params.put("password", password);
                return params;
            }
        };
        
        // Adding timeout
        RetryPolicy policy = new DefaultRetryPolicy(10000, 1, 1);
        // On each retry Volley grows the timeout by timeout × multiplier. With 10000 ms, one retry
        // and multiplier 1, the first try waits 10 s and the retry 20 s before the error listener
        // runs.
        stringRequest.setRetryPolicy(policy);
        // The queue comes from AppData, and Volley delivers both callbacks on the main thread.
        RequestQueue requestQueue = AppData.getRequestQueue(LoginActivity.this);
        requestQueue.add(stringRequest);
        
        
    }
    
    /**
     * Second step: posts the credentials plus the chosen type to login/userapi. An "error" of
     * "true" shows the server's message in a snackbar. Otherwise the response is stored in AppData
     * and DataStoring, and the home activity chosen by "layout" is started.
     */
    private void userLogin(final String username, final String password) {
        progressDialog.setMessage("Loading...");
        progressDialog.show();
        login_url = AppData.baseUrl + "login/userapi";
        
        StringRequest stringRequest = new StringRequest(Request.Method.POST, login_url, new Response.Listener<String>() {
            @Override
            @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
            public void onResponse(String response) {
                progressDialog.dismiss();
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // An exact, case-sensitive comparison, so any other value, "TRUE" included,
                    // takes the success branch.
                    if (jsonObject.getString("error").equals("true")) {
                        Snackbar snackbar = Snackbar.make(rootLayout,
                                        jsonObject.getString("message"),
                                Snackbar.LENGTH_LONG);
                        View sbview = snackbar.getView();
                        sbview.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                        TextView textView = (TextView) sbview.findViewById(R.id.snackbar_text);
                        textView.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                        snackbar.show();
                    } else {
                        String apiKey = jsonObject.getString("apiKey");
                        String IMSTheme = jsonObject.getString("theme");
                        String websiteURL = jsonObject.getString("website");
                        String backupSite = jsonObject.getString("backupsite");
                        
                        
                        // The fields are cleared only after success. The request already carried
                        // the values, and the captured parameters are used below.
                        txtUserName.setText("");
                        txtPassword.setText("");
                        
                        JSONObject userObject = jsonObject.getJSONObject("user");
                        // Each getString throws if its key is missing, so one absent field skips
                        // all storing and navigation and shows the toast. The local userType
                        // declared here shadows the field for the rest of this handler.
                        String schoolName = userObject.getString("institutename"),
                                schoolCode = userObject.getString("institutecode"),
                                instituteShortName = userObject.getString("instituteshortname"),
                                schoolBanner = userObject.getString("institutebanner"),
                                schoolProfile = userObject.getString("instituteprofile"),
                                clientID = userObject.getString("clientID"),
                                notice = userObject.getString("notice"),
                                userID = userObject.getString("userID"),
                                auth = userObject.getString("auth"),
                                userImage = userObject.getString("userImage"),
                                firstName = userObject.getString("firstName"),
                                lastName = userObject.getString("lastName"),
                                userType = userObject.getString("userType"),
                                layout = userObject.getString("layout"),
                                branchID = userObject.getString("branchID"),
                                email = userObject.getString("email"),
                                phone = userObject.getString("phone"),
                                userRole = userObject.getString("userRole");
                        
                        //Setting data in static variables
                        AppData.clientID = clientID;
                        AppData.userID = userID;
                        AppData.apikey = apiKey;
                        AppData.imstheme = IMSTheme;
                        AppData.schoolName = schoolName;
                        // Order matters: baseUrl becomes the site from this response before
                        // schoolLogo and postReq build addresses from it. For example, website "W"
                        // and profile "p.png" give "W/admin/p.png". A profile starting with "http"
                        // is used unchanged.
                        AppData.baseUrl = websiteURL + "/";
                        AppData.schoolLogo = schoolProfile.startsWith("http") ? schoolProfile : AppData.baseUrl + "admin/" + schoolProfile;
                        AppData.userRole = userRole;
                        AppData.branchID = branchID;
                        
                        // saveData gets the typed password parameter, but the email value from the
                        // server's user object.
                        dataStoring = new DataStoring(getApplicationContext());
                        dataStoring.saveData(email, password, userType, firstName + " " + lastName,
                                userImage, userID, apiKey, websiteURL, backupSite, IMSTheme, clientID,
                                userRole, branchID, phone);
                        
                        dataStoring.saveSchoolLogo(schoolName, schoolCode, schoolBanner, schoolProfile,instituteShortName);
                        
                        
                        // layout picks the home screen. Any value other than the three checked
                        // stores everything above but starts no activity.
                        if (layout.equals("administrator")) {
                            
                            // postReq is only queued, so the home activity starts without waiting
                            // for the session ids it stores. When offline it is skipped, but
                            // navigation still happens.
                            if (isInternetOn()) {
                                postReq(userID, "admin");
                            }
                            
                            AppData.userType = "admin";
                            
                            dataStoring.saveAdminDetail(schoolName, schoolCode, schoolBanner, instituteShortName);
                            
                            Intent intent = new Intent(getApplicationContext(), Admin_HomeActivity.class);
                            intent.putExtra("imgpath", userImage);
                            intent.putExtra("username", firstName + " " + lastName);
                            // In the administrator branch the "email" extra carries the typed
                            // username parameter.
                            intent.putExtra("email", username);
                            intent.putExtra("password", password);
                            startActivity(intent);
                            
                        } else if (layout.equals("instructor")) {
                            
                            if (isInternetOn()) {
                                postReq(userID, "teacher");
                            }
                            
                            AppData.userType = "teacher";
                            
                            // This local username, read from the server, shadows the parameter.
                            // The "email" extra below therefore carries the server's username, not
                            // the typed one.
                            String designation = userObject.getString("designation"),
                                    username = userObject.getString("username"),
                                    sex = userObject.getString("sex");
                            
                            dataStoring.saveTeacherDetail(schoolName, schoolCode, designation, username
                                    , schoolBanner, schoolProfile, sex);
                            
                            Intent intent = new Intent(getApplicationContext(), Teacher_HomeActivity.class);
                            
                            intent.putExtra("imgpath", userImage);
                            intent.putExtra("username", firstName + " " + lastName);
                            intent.putExtra("email", username);
                            intent.putExtra("password", password);
                            startActivity(intent);
                            
                        } else if (layout.equals("student")) {
                            
                            if (isInternetOn()) {
                                postReq(userID, "student");
                            }
                            
                            AppData.userType = "student";
                            
                            String classID = userObject.getString("class_id"),
                                    className = userObject.getString("class_name"),
                                    username = userObject.getString("username"),
                                    sex = userObject.getString("sex"),
                                    birthday = userObject.getString("birthday"),
                                    fatherName = userObject.getString("father_name"),
                                    motherName = userObject.getString("mother_name");
                            
                            String birth_day = "";
                            
                            // An empty birthday stays "". A non-empty value that does not match
                            // yyyy-MM-dd throws ParseException. The catch then runs after AppData
                            // and the earlier saves have already happened, so no student details
                            // are saved and no activity starts.
                            if (!birthday.isEmpty()) {
                                Date date = inputFormat.parse(birthday);
                                birth_day = outputFormat.format(date);
                            }
                            
                            dataStoring.saveStudentDetail(schoolName, schoolCode, classID, className,
                                    username, sex, schoolBanner, schoolProfile, birth_day,
                                    fatherName, motherName);
                            
                            Intent intent = new Intent(getApplicationContext(), Student_HomeActivity.class);
                            intent.putExtra("imgpath", userImage);
                            intent.putExtra("username", firstName + " " + lastName);
                            intent.putExtra("email", username);
                            intent.putExtra("password", password);
                            startActivity(intent);
                            
                        }
                        
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(), "Something went wrong!!",
                            Toast.LENGTH_LONG).show();
                }
                
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                Log.e("login activity", error.toString());
                Toast.makeText(getApplicationContext(), "Something went wrong!!",
                        Toast.LENGTH_LONG).show();
            }
        }) {
            @Override
            public RetryPolicy getRetryPolicy() {
                // The policy set below, kept by the request, so that its retries add up.
                return super.getRetryPolicy();
            }
            
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("email", username);
                params.put("password", password);
                // Reads the userType field set by the type dialog, since the response handler's
                // local does not reach here. The dialog's values are already lower case.
                params.put("userType", userType.toLowerCase());
                return params;
            }
        };
        
        // Adding timeout
        RetryPolicy policy = new DefaultRetryPolicy(10000, 1, 1);
        // Same policy as search_type: a 10 s try, then one retry of 20 s.
        stringRequest.setRetryPolicy(policy);
        RequestQueue requestQueue = AppData.getRequestQueue(LoginActivity.this);
        requestQueue.add(stringRequest);
        
    }
    
    /**
     * Requests a web session for the user and type and stores the returned session_id and
     * cookie_id through DataStoring. A parse failure is only printed. A network failure shows a
     * toast, and there is no progress dialog to close.
     */
    private void postReq(final String userID, final String type) {
        
        // userID and type go into the path; for example, "42" and "admin" give baseUrl +
        // "directlogin/userapi/42/admin". No getParams override is present.
        String directLoginURL = AppData.baseUrl + "directlogin/userapi/" + userID + "/" + type;
        
        StringRequest stringRequest = new StringRequest(Request.Method.POST, directLoginURL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            DataStoring dataStoring = new DataStoring(getApplicationContext());
                            JSONObject jsonObject = new JSONObject(response);
                            String session_id = jsonObject.getString("session_id"),
                                    cookie_id = jsonObject.getString("cookie_id");
                            
                            dataStoring.setSessionId(session_id, cookie_id);
                            
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("login activity", error.toString());
                Toast.makeText(getApplicationContext(), "Something went worng!!",
                        Toast.LENGTH_LONG).show();
            }
        }) {
            
            //adding timeout
            final RetryPolicy retryPolicy = new DefaultRetryPolicy(10000, 2, 1.0f);

            // The same instance is returned on every call, so Volley's retry step updates it. The
            // first try and the two retries wait 10 s, 20 s and 40 s.
            @Override
            public RetryPolicy getRetryPolicy() {
                return retryPolicy;
            }
        };
        
        RequestQueue requestQueue = AppData.getRequestQueue(LoginActivity.this);
        requestQueue.add(stringRequest);
    }
    
    /**
     * Returns true only when an active network exists and reports connected. getActiveNetworkInfo
     * gives null with no network. On false it shows an indefinite snackbar that stays until
     * dismissed or replaced.
     */
    private boolean isInternetOn() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        if (networkInfo != null && networkInfo.isConnected()) {
            return true;
        }
        Snackbar.make(rootLayout, "No internet connection!", Snackbar.LENGTH_INDEFINITE).show();
        return false;
    }
    
    @Override
    public void onBackPressed() {
        // Back calls AppData.closeApp and skips the default super behaviour.
        AppData.closeApp(LoginActivity.this);
    }
    
    /**
     * Opens the forgot-password form. Tapping the type field opens userTypeDialogFP. Send checks
     * both inputs before calling the two-argument forgotPassword. These local EditTexts shadow the
     * activity fields and belong to this dialog only.
     */
    private void forgotPassword(){
        
        final Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.activity_forgot_password);
        
        final EditText txtUserType = dialog.findViewById(R.id.txtUserType);
        final EditText txtUserName = dialog.findViewById(R.id.txtuserName);
        Button btnSend = dialog.findViewById(R.id.btnSend);
        
        txtUserType.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                userTypeDialogFP(txtUserType);
            }
        });
        
        btnSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String userName = txtUserName.getText().toString();
                
                // userTypeFP is a field that is never cleared, so a type picked in an earlier
                // opening passes this check even while the new type field is blank.
                if (userTypeFP.isEmpty()){
                    Toast.makeText(getApplicationContext(),"Please fill this field",Toast.LENGTH_LONG).show();
                    txtUserType.setError("this field cann't be empty");
                }
                else if (userName.isEmpty()){
                    Toast.makeText(getApplicationContext(),"Please fill this field",Toast.LENGTH_LONG).show();
                    txtUserName.setError("this field cann't be empty");
                }
                else {
                    // The form closes right after the request is queued. The result arrives later
                    // as a toast.
                    forgotPassword(userName, userTypeFP);
                    dialog.dismiss();
                }
            }
        });
        dialog.show();
    }
    
    
    /**
     * Uses the same picker layout as userTypeDialog, but all three buttons stay visible. A click
     * only records userTypeFP and a label; nothing is sent. It overwrites the shared dialog field.
     */
    private void userTypeDialogFP(final EditText txtUserType) {
        
        dialog = new Dialog(LoginActivity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.layout_usertype);
        dialog.setCancelable(false);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        
        final WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.copyFrom(dialog.getWindow().getAttributes());
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialog.getWindow().setAttributes(layoutParams);
        
        LinearLayout btnAdmin = (LinearLayout) dialog.findViewById(R.id.btnAdmin);
        LinearLayout btnTeacher = (LinearLayout) dialog.findViewById(R.id.btnTeacher);
        LinearLayout btnStudent = (LinearLayout) dialog.findViewById(R.id.btnStudent);
        
        btnAdmin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                userTypeFP = "admin";
                txtUserType.setText("Admin");
                dialog.dismiss();
            }
        });
        
        btnTeacher.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                userTypeFP = "teacher";
                txtUserType.setText("Faculty/Staff");
                dialog.dismiss();
            }
        });
        
        btnStudent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                userTypeFP = "student";
                txtUserType.setText("Student/Parents");
                dialog.dismiss();
            }
        });
        
        // Needed because the picker is non-cancelable. It dismisses on Back release and leaves the
        // event unconsumed.
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event) {
                if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_UP)) {
                    dialogInterface.dismiss();
                }
                return false;
            }
        });
        dialog.show();
    }
    
    
    /**
     * Posts the username and type to forgotpassword/userapi and toasts the server's "message". A
     * response without it is only printed, with the progress dialog already closed.
     */
    private void forgotPassword(final String userName, final String userType){
        
        progressDialog.setMessage("Loading...");
        progressDialog.show();
        
        String fp_url = AppData.baseUrl + "forgotpassword/userapi";
        
        StringRequest stringRequest  = new StringRequest(Request.Method.POST,
                fp_url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                progressDialog.dismiss();
                
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    Toast.makeText(getApplicationContext(), jsonObject.getString("message"),
                            Toast.LENGTH_LONG).show();
                }
                catch (Exception e){
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                Log.e("Forgot password", error.toString());
                Toast.makeText(getApplicationContext(), "Something went wrong!!",
                        Toast.LENGTH_LONG).show();
            }
        }){
            //adding timeout
            final RetryPolicy retryPolicy = new DefaultRetryPolicy(10000, 2, 1.0f);

            // Returning this one instance lets retries accumulate: 10 s, 20 s, then 40 s across
            // the first try and two retries.
            @Override
            public RetryPolicy getRetryPolicy() {
                return retryPolicy;
            }
            
            @Override
            protected Map<String, String> getParams()  {
                Map<String, String> params = new HashMap<>();
                // Keys differ from login: this endpoint takes "username", where the login requests
                // send "email".
                params.put("username", userName);
                params.put("userType", userType);
                return params;
            }
        };
        RequestQueue requestQueue = AppData.getRequestQueue(LoginActivity.this);
        requestQueue.add(stringRequest);
    }
    
}
