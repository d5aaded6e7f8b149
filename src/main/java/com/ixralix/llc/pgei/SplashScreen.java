/*
 * Runs the launch screen. It goes full screen, requests any missing runtime permissions, measures
 * the display to choose floating-button and bottom-sheet sizes in AppData, and after a 1.5 second
 * delay routes the user. Routing starts only once permission handling is settled: either directly
 * from onCreate when every permission is already granted, or from onRequestPermissionsResult. If
 * the slides were never marked displayed, it opens SlidesActivity. Otherwise it loads the school
 * and stored user details into AppData's static fields, starts a session request when online, and
 * opens the login or role home screen. Every path through the routing ends by finishing the
 * splash.
 */
package com.ixralix.llc.pgei;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.ixralix.llc.pgei.control.AppData;
import com.ixralix.llc.pgei.control.UtilFunctions;
import com.ixralix.llc.pgei.databasehelper.DataStoring;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class SplashScreen extends AppCompatActivity {


    /**
     * The five permissions checked at start. Any that are not yet granted are requested together.
     */
    String[] permissions = new String[]{Manifest.permission.INTERNET,
            Manifest.permission.ACCESS_NETWORK_STATE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA};
    /**
     * Filled by checkPermissions with only the permissions that are still missing.
     */
    List<String> listPermissionsNeeded = new ArrayList<>();
    DataStoring dataStoring;
    /**
     * Request code passed to requestPermissions and matched in onRequestPermissionsResult.
     */
    public static final int MULTIPLE_PERMISSIONS = 5;
    /**
     * Built in onCreate and passed to the dashboard loader in the administrator branch.
     */
    ProgressDialog progressDialog;
    LinearLayout rootLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Android requires window features to be requested before setContentView, or it throws, so
        // this call comes first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_splash);
        rootLayout= (LinearLayout) findViewById(R.id.rootLayout);
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Loading...");
        // Keeps Back from dismissing the dialog while it is shown.
        progressDialog.setCancelable(false);
        dataStoring = new DataStoring(getApplicationContext());
        // When a permission is missing, routing waits for the result callback instead of starting
        // here.
        if (checkPermissions()) {
            runThread();
        }
        // Runs whether or not permissions are granted, and runs synchronously, so the size values
        // are in AppData well before the 1.5 second routing delay ends.
        getScreenSize();

    }

    /**
     * Computes the diagonal in inches from pixel counts divided by dots per inch, rounded to one
     * decimal. For example, 1080 by 1920 at 480 dpi gives 2.25 and 4.0 inches; sqrt(5.0625 + 16)
     * is about 4.589; round(45.89) is 46; so the result is 4.6.
     */
    public void getScreenSize() {
        DisplayMetrics metrics = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // widthPixels is an int and xdpi is a float, so the division is done in floating point and
        // keeps the fraction.
        double widthInchesSquared = Math.pow(metrics.widthPixels / metrics.xdpi, 2);
        double heightInchesSquared = Math.pow(metrics.heightPixels / metrics.ydpi, 2);
        AppData.screenSize = Math.round(Math.sqrt(widthInchesSquared + heightInchesSquared) * 10.00) / 10.00;
        Log.e("screensize in", AppData.screenSize + "");
        setFabDimens();
    }

    private void setFabDimens() {

        // Tablets, meaning large or xlarge layouts, choose sizes by whether the diagonal is above
        // 8.4 inches. The larger branch leaves bottomSheetPeekHeigh at whatever AppData already
        // holds.
        if (isTablet(this)) {

            if (AppData.screenSize > 8.4) {
                AppData.fabDimens = 150;
                AppData.subfabDimens = 150;
                AppData.radious = 300;

            } else {
                AppData.fabDimens = 140;
                AppData.subfabDimens = 120;
                AppData.radious = 250;
                AppData.bottomSheetPeekHeigh = 500;

            }
            AppData.startAngle = 270;
            AppData.endAngle = 360;
            AppData.marginBottom = 0;

        } else {
            // Phone ranges are tested in this order: above 5.4, strictly between 4.0 and 5.0,
            // strictly between 3.0 and 4.0, then exactly 5.0. The 4.6 example lands in the second
            // branch, giving sizes 100 and 100 and peek height 220.
            if (AppData.screenSize > 5.4) {
                AppData.fabDimens = 160;
                AppData.subfabDimens = 140;
                AppData.bottomSheetPeekHeigh = 460;
            } else if (AppData.screenSize > 4.0 && AppData.screenSize < 5.0) {
                AppData.fabDimens = 100;
                AppData.subfabDimens = 100;
                AppData.bottomSheetPeekHeigh = 220;
            } else if (AppData.screenSize > 3.0 && AppData.screenSize < 4.0) {
                AppData.fabDimens = 100;
                AppData.subfabDimens = 100;
            } else if (AppData.screenSize == 5.0) {
                AppData.fabDimens = 150;
                AppData.subfabDimens = 150;
                AppData.bottomSheetPeekHeigh = 410;
            } else {
                AppData.fabDimens = 130;
                AppData.subfabDimens = 130;
            }

            // All phones share radius 300 and the 270 to 360 angle range.
            AppData.radious = 300;
            AppData.startAngle = 270;
            AppData.endAngle = 360;
            AppData.marginBottom = 0;

        }
    }

    private boolean isTablet(Context context) {
        // XLARGE and LARGE both count as a tablet.
        boolean xlarge = ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE);
        boolean large = ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE);
        return (xlarge || large);
    }

    private void runThread() {
        // The Handler is created on the main thread, so the routing Runnable runs there after 1500
        // ms.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                Intent intent;
                // Any display status other than displayed, including an empty one, sends the user
                // to the slides first.
                if (dataStoring.getDisplayStatus().equalsIgnoreCase("displayed")) {
                    String storedUserType=dataStoring.getUserDetail();
                    // The school name (slot 0 of the stored logo data) and the logo's address
                    // (slot 3, under the stored website) are set before the role is checked, so
                    // they are set even when the stored user type is empty.
                    AppData.schoolName=dataStoring.getSchoolLogo()[0];
                    String logo=dataStoring.getSchoolLogo()[3];
                    // A logo value starting with http is used as given. Otherwise it is joined to
                    // the stored site in userData slot 5, so logo.png under site S becomes
                    // S/admin/logo.png.
                    AppData.schoolLogo=logo.startsWith("http") ? logo : dataStoring.getUserData()[5]+"/admin/"+logo;
                    // With no stored type the login screen opens, and none of the role branches
                    // below match.
                    if (storedUserType.isEmpty()) {
                        intent = new Intent(SplashScreen.this, LoginActivity.class);
                        startActivity(intent);
                    }
                    // Each role branch copies userData slots into AppData: 2 to userID, 3 to
                    // apikey, 4 to imstheme, 7 to clientID, 8 to userRole and 12 to branchID. Slot
                    // 5 plus a slash becomes baseUrl, which postReq needs to build its URL.
                    if (storedUserType.equals("administrator")) {
                        String[] userData = dataStoring.getUserData();
                        AppData.userType = "admin";
                        AppData.userID = userData[2];
                        AppData.apikey = userData[3];
                        AppData.imstheme = userData[4];
                        AppData.clientID=userData[7];
                        AppData.userRole=userData[8];
                        AppData.branchID=userData[12];
                        AppData.baseUrl = userData[5]+"/";
                        UtilFunctions utilFunctions=new UtilFunctions();

                        // Only the administrator branch loads dashboard data. Integer.parseInt
                        // requires clientID and branchID to hold decimal integers; otherwise a
                        // NumberFormatException ends the Runnable before any screen starts.
                        utilFunctions.getDashBoardData(SplashScreen.this,dataStoring,progressDialog,Integer.parseInt(AppData.clientID),Integer.parseInt(AppData.branchID));
                        // When offline, isInternetOn shows a Snackbar and the home screen still
                        // opens, without a session request.
                        if (isInternetOn()) {
                            postReq();
                        }

                        intent = new Intent(getApplicationContext(), Admin_HomeActivity.class);
                        intent.putExtra("imgpath", userData[1]);
                        intent.putExtra("username", userData[0]);
                        // Besides imgpath and username, the home screen receives slots 9 and 10 as
                        // the email and password extras.
                        intent.putExtra("email", userData[9]);
                        intent.putExtra("password", userData[10]);
                        startActivity(intent);
                    } else if (storedUserType.equals("instructor")) {
                        String[] userData = dataStoring.getUserData();
                        AppData.userType = "teacher";
                        AppData.userID = userData[2];
                        AppData.apikey = userData[3];
                        AppData.imstheme = userData[4];
                        AppData.clientID=userData[7];
                        AppData.userRole=userData[8];
                        AppData.baseUrl = userData[5]+"/";
                        AppData.branchID=userData[12];
                        if (isInternetOn()) {
                            postReq();
                        }

                        intent = new Intent(getApplicationContext(), Teacher_HomeActivity.class);
                        intent.putExtra("imgpath", userData[1]);
                        intent.putExtra("username", userData[0]);
                        intent.putExtra("email", userData[9]);
                        intent.putExtra("password", userData[10]);
                        startActivity(intent);
                    } else if (storedUserType.equals("student")) {
                        String[] userData = dataStoring.getUserData();
                        AppData.userType = "student";
                        AppData.userID = userData[2];
                        AppData.apikey = userData[3];
                        AppData.imstheme = userData[4];
                        AppData.clientID=userData[7];
                        AppData.userRole=userData[8];
                        AppData.baseUrl = userData[5]+"/";
                        AppData.branchID=userData[12];
                        if (isInternetOn()) {
                            postReq();
                        }

                        intent = new Intent(getApplicationContext(), Student_HomeActivity.class);
                        intent.putExtra("imgpath", userData[1]);
                        intent.putExtra("username", userData[0]);
                        intent.putExtra("email", userData[9]);
                        intent.putExtra("password", userData[10]);
                        startActivity(intent);
                    }
                } else {
                    intent = new Intent(getApplicationContext(), SlidesActivity.class);
                    startActivity(intent);

                }
                // Reached after whichever branch ran, so the splash closes and Back does not
                // return to it.
                finish();
            }
        }, 1500);
    }


    /**
     * Sends the same session request as SlidesActivity: a POST of the apikey to baseUrl +
     * directlogin/userapi/<userID>/<userType>. Here baseUrl is the stored site that runThread has
     * just set.
     */
    private void postReq() {
        String url = AppData.baseUrl + "directlogin/userapi/" + AppData.userID + "/" + AppData.userType;
        Log.e("splash url", url);

        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            String session_id = jsonObject.getString("session_id");
                            String cookie_id = jsonObject.getString("cookie_id");
                            // A missing session_id or cookie_id, or a reply that is not JSON,
                            // throws before this line and is printed, so no session is stored.
                            dataStoring.setSessionId(session_id, cookie_id);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("login activity", error.toString());
                Toast.makeText(getApplicationContext(), "Something went wrong!!", Toast.LENGTH_LONG).show();

            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("apikey", AppData.apikey);
                return params;
            }

            // Held in a field so every getRetryPolicy call returns the same policy object, which
            // lets Volley's timeout growth build up across retries.
            final RetryPolicy retryPolicy = new DefaultRetryPolicy(10000, 2, 1.0f);

            @Override
            public RetryPolicy getRetryPolicy() {
                // The first try waits 10 seconds, with up to 2 retries; with multiplier 1.0 each
                // retry doubles the timeout (10, 20 and 40 s).
                return retryPolicy;
            }

        };
        // AppData supplies the shared queue. Adding the request starts it without blocking the
        // routing that follows.
        RequestQueue requestQueue = AppData.getRequestQueue(this);
        requestQueue.add(stringRequest);

    }

    /**
     * Returns true only for a connected active network. A null active network counts as offline
     * and shows an indefinite Snackbar on rootLayout.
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

    /**
     * Collects every permission not yet granted. If there are any, they are requested in one
     * dialog under MULTIPLE_PERMISSIONS, and returning false tells onCreate to wait. For example,
     * when only CAMERA is missing, the request holds that one entry.
     */
    private boolean checkPermissions() {
        int result;

        for (String p : permissions) {
            result = ContextCompat.checkSelfPermission(getApplicationContext(), p);
            if (result != PackageManager.PERMISSION_GRANTED) {
                listPermissionsNeeded.add(p);
            }
        }
        if (!listPermissionsNeeded.isEmpty()) {
            ActivityCompat.requestPermissions(this, listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]), MULTIPLE_PERMISSIONS);
            return false;
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // Results for any other request code are ignored and do not start routing.
        switch (requestCode) {
            case MULTIPLE_PERMISSIONS: {
                // Each denied permission is named in a message; routing starts either way, and
                // what needs a denied permission stays unavailable.
                String permissionsDenied = "";
                for (int i = 0; i < grantResults.length; i++) {
                    if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                        // Denied names are joined with newlines, so two denials show as two lines
                        // under the Permissions denied heading.
                        permissionsDenied += "\n" + permissions[i];
                    }
                }
                if (!permissionsDenied.isEmpty()) {
                    Toast.makeText(getApplicationContext(), "Permissions denied:" + permissionsDenied, Toast.LENGTH_LONG).show();
                }
                runThread();
                return;
            }
        }
    }
}
