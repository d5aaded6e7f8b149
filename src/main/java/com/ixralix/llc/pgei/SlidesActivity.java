/*
 * Shows a four-image onboarding sequence that the user pages through with buttons or horizontal
 * swipes, then hands off to the right start screen. Every navigation handler shares the index
 * count, keeps it within the bounds of slideImg and switches the button set between the paging
 * layout (Continue, Skip and both arrows) and the last-slide layout (Got it only). Skip and Got it
 * both call nextAction. nextAction records that the slides were shown, copies the stored user's
 * details into AppData's static fields, asks the server for a session when a network is up, and
 * then opens the home or login screen before closing itself.
 */
package com.ixralix.llc.pgei;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.ixralix.llc.pgei.control.AppData;
import com.ixralix.llc.pgei.control.OnSwipeTouchListener;
import com.ixralix.llc.pgei.databasehelper.DataStoring;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class SlidesActivity extends AppCompatActivity {

    ImageView imageView, btnLeftArrow, btnRightArrow;
    Button btnSkip, btnContinue, btnGotit;
    /**
     * Index of the slide on screen. It starts at the default 0, and the handlers keep it within 0
     * to slideImg.length - 1, which is 0 to 3 here.
     */
    int count;
    FrameLayout rootLayout;


    /**
     * The slide order. Its length sets the last index, the one at which the Got it layout appears.
     */
    int[] slideImg = {R.drawable.slide1, R.drawable.slide2, R.drawable.slide3, R.drawable.slide4};
    /**
     * Local store that nextAction reads the user from and that postReq writes the session into.
     */
    DataStoring dataStoring;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_slides);

        imageView = (ImageView) findViewById(R.id.imageview);
        btnSkip = (Button) findViewById(R.id.btnSkip);
        btnContinue = (Button) findViewById(R.id.btncontinue);
        btnGotit = (Button) findViewById(R.id.btnGotit);
        rootLayout = (FrameLayout) findViewById(R.id.rootLayout);
        btnLeftArrow = (ImageView) findViewById(R.id.btnLeftArrow);
        btnRightArrow = (ImageView) findViewById(R.id.btnRightArrow);
        dataStoring = new DataStoring(getApplicationContext());

        // The first slide has nothing before it, so the back arrow starts hidden.
        btnLeftArrow.setVisibility(View.GONE);

        // count is still 0 here, so the first image of slideImg shows.
        imageView.setBackgroundResource(slideImg[count]);

        btnContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Continue only moves forward, so the back arrow shows. On reaching the last index
                // it swaps Continue, Skip and the forward arrow for Got it, so it is never pressed
                // past the end.
                count++;
                if (count < slideImg.length) {
                    btnLeftArrow.setVisibility(View.VISIBLE);
                    if (count == slideImg.length - 1) {
                        btnRightArrow.setVisibility(View.GONE);
                        btnContinue.setVisibility(View.GONE);
                        btnSkip.setVisibility(View.GONE);
                        btnGotit.setVisibility(View.VISIBLE);
                    }
                    imageView.setBackgroundResource(slideImg[count]);
                }
            }
        });

        btnGotit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                nextAction();
            }
        });

        btnSkip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                nextAction();
            }
        });

        btnLeftArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Steps back. The clamp keeps a press at index 0 from reaching -1 and an
                // out-of-bounds lookup.
                count--;

                if (count < 0) {
                    count = 0;
                }

                // On returning to the first slide, for example stepping from 1 to 0, the back
                // arrow hides again.
                if (count == 0)
                    btnLeftArrow.setVisibility(View.GONE);

                // After a step back the user is never on the last slide, so the paging buttons
                // return and Got it hides.
                btnContinue.setVisibility(View.VISIBLE);
                btnSkip.setVisibility(View.VISIBLE);
                btnGotit.setVisibility(View.GONE);
                btnRightArrow.setVisibility(View.VISIBLE);
                imageView.setBackgroundResource(slideImg[count]);
            }
        });

        btnRightArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Steps forward. A press at the last index would give 4, which is clamped back to
                // 3.
                count++;
                if (count == slideImg.length)
                    count = slideImg.length - 1;
                // Reaching index 3, for example from 2, swaps in the last-slide layout, the same
                // switch that Continue makes.
                if (count == slideImg.length - 1) {
                    btnRightArrow.setVisibility(View.GONE);
                    btnContinue.setVisibility(View.GONE);
                    btnSkip.setVisibility(View.GONE);
                    btnGotit.setVisibility(View.VISIBLE);
                }

                btnLeftArrow.setVisibility(View.VISIBLE);
                imageView.setBackgroundResource(slideImg[count]);
            }
        });


        // Horizontal swipes on the image repeat the arrow handlers: a right swipe steps back and a
        // left swipe steps forward. Vertical swipes do nothing.
        imageView.setOnTouchListener(new OnSwipeTouchListener(SlidesActivity.this) {
            public void onSwipeTop() {
            }

            public void onSwipeRight() {
                // Uses the same clamp as the back arrow. A right swipe on the first slide leaves
                // count at 0 and only resets the buttons.
                count--;

                if (count < 0) {
                    count = 0;
                }

                if (count == 0)
                    btnLeftArrow.setVisibility(View.GONE);

                btnContinue.setVisibility(View.VISIBLE);
                btnSkip.setVisibility(View.VISIBLE);
                btnGotit.setVisibility(View.GONE);
                btnRightArrow.setVisibility(View.VISIBLE);
                imageView.setBackgroundResource(slideImg[count]);
            }

            public void onSwipeLeft() {
                // A left swipe on the last slide gives 4, which is clamped back to 3, and the
                // last-slide layout is set again.
                count++;
                if (count == slideImg.length)
                    count = slideImg.length - 1;
                if (count == slideImg.length - 1) {
                    btnRightArrow.setVisibility(View.GONE);
                    btnContinue.setVisibility(View.GONE);
                    btnSkip.setVisibility(View.GONE);
                    btnGotit.setVisibility(View.VISIBLE);
                }

                btnLeftArrow.setVisibility(View.VISIBLE);
                imageView.setBackgroundResource(slideImg[count]);
            }

            public void onSwipeBottom() {
            }

        });


    }

    private void nextAction() {
        // Marking the slides as displayed is what lets SplashScreen route later launches past this
        // screen.
        dataStoring.displaySlides("displayed");
        String storedUserType = dataStoring.getUserDetail();
        // With no stored user type the login screen opens, and none of the role branches below
        // match.
        if (storedUserType.isEmpty()) {
            Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
            startActivity(intent);
        }
        // Each role branch maps the stored type to the AppData userType used in the session URL:
        // administrator becomes admin, instructor becomes teacher and student stays student. It
        // also copies userData slots 2, 3 and 4 into userID, apikey and imstheme.
        if (storedUserType.equals("administrator")) {
            String[] userData = dataStoring.getUserData();
            AppData.userType = "admin";
            AppData.userID = userData[2];
            AppData.apikey = userData[3];
            AppData.imstheme = userData[4];
            // postReq reads the AppData fields set just above, so it must come after them. When
            // offline, isInternetOn shows a Snackbar and the home screen still opens.
            if (isInternetOn()) {
                postReq();
            }

            Intent intent = new Intent(getApplicationContext(), Admin_HomeActivity.class);
            // Slot 1 goes to the home screen as imgpath, and slot 0 goes as username.
            intent.putExtra("imgpath", userData[1]);
            intent.putExtra("username", userData[0]);
            startActivity(intent);
        } else if (storedUserType.equals("instructor")) {
            String[] userData = dataStoring.getUserData();
            AppData.userType = "teacher";
            AppData.userID = userData[2];
            AppData.apikey = userData[3];
            AppData.imstheme = userData[4];
            if (isInternetOn()) {
                postReq();
            }

            Intent intent = new Intent(getApplicationContext(), Teacher_HomeActivity.class);
            intent.putExtra("imgpath", userData[1]);
            intent.putExtra("username", userData[0]);
            startActivity(intent);
        } else if (storedUserType.equals("student")) {
            String[] userData = dataStoring.getUserData();
            AppData.userType = "student";
            AppData.userID = userData[2];
            AppData.apikey = userData[3];
            AppData.imstheme = userData[4];
            if (isInternetOn()) {
                postReq();
            }
            Intent intent = new Intent(getApplicationContext(), Student_HomeActivity.class);
            intent.putExtra("imgpath", userData[1]);
            intent.putExtra("username", userData[0]);
            startActivity(intent);
        }
        // The slides close behind the screen they open, so Back does not return to them.
        finish();
    }

    /**
     * Posts the apikey as a form field to baseUrl + directlogin/userapi/<userID>/<userType>. For
     * example, userID 12 as a teacher gives .../directlogin/userapi/12/teacher. The call is
     * asynchronous, so nextAction goes on to open the next screen without waiting for the reply.
     */
    private void postReq() {
        String url = AppData.baseUrl + "directlogin/userapi/" + AppData.userID + "/" + AppData.userType;
        Log.e("splash url", url);

        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            // A reply that is not JSON, or that lacks session_id or cookie_id,
                            // throws here. The exception is printed and setSessionId is not
                            // called.
                            JSONObject jsonObject = new JSONObject(response);
                            String session_id = jsonObject.getString("session_id");
                            String cookie_id = jsonObject.getString("cookie_id");
                            dataStoring.setSessionId(session_id, cookie_id);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Runs once the retries are used up or the server returns an error. It logs the
                // error and shows a long Toast.
                Log.e("login activity", error.toString());
                Toast.makeText(getApplicationContext(), "Something went worng!!", Toast.LENGTH_LONG).show();

            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                // Volley sends these entries as the form-encoded body of the POST.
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
                // retry doubles the timeout (10, 20 and 40 s), so a dead server takes about 70
                // seconds to reach the error listener.
                return retryPolicy;
            }

        };
        // The request goes on the app's one shared queue.
        RequestQueue requestQueue = AppData.getRequestQueue(this);
        requestQueue.add(stringRequest);

    }

    /**
     * Returns true only when an active network exists and is connected. A null active network also
     * counts as offline, and in that case an indefinite Snackbar is shown on rootLayout.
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

}
