/*
 * Hosts the add-student form in a pager with swiping turned off, and loads the form's choice data
 * from the server each time the screen starts. loadFormData sends one POST per request type to
 * student_add/userapi. Each response fills max_allot_regist or one of the public static lists,
 * then sends a "studentformdata" broadcast whose type extra names what is ready. The lists are
 * static, so code outside this activity can read them. The three requests run independently and
 * may finish in any order.
 */
package com.ixralix.llc.pgei.addstudent;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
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
import com.ixralix.llc.pgei.model.AddStudentModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class AddNewStudent extends AppCompatActivity {

    /**
     * Session choices, filled by the acadmic_years response; once loaded, entry 0 is a placeholder
     * with start_year "Select" and end_year "Acadmic year".
     */
    public static ArrayList<AddStudentModel> sessionList=new ArrayList<AddStudentModel>();
    /**
     * Special category choices from the special_cat response, headed by a "Select Category"
     * placeholder with an empty id.
     */
    public static ArrayList<AddStudentModel> special_catList=new ArrayList<AddStudentModel>();
    public static Map<String,String> formdata=new HashMap<String, String>();
    public static int contactID;

    /**
     * Set from the reg_no response and also sent in that response's broadcast; it stays empty
     * until the reply arrives.
     */
    public String max_allot_regist="";

    ViewPager viewPager;
    TabLayout tabLayout;
    ImageButton backbtn;
    Button btnHome;
    UtilFunctions utilFunctions;
    TextView txtActionBarTitle;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_notice_list);
        setTitle("Add New Student");

        // Static lists outlive the activity, so clearing them here drops choices loaded by an
        // earlier instance before the new requests refill them.
        sessionList.clear();
        special_catList.clear();

        utilFunctions=new UtilFunctions();
        utilFunctions.initializeVariables(this);

        txtActionBarTitle=findViewById(R.id.txttitle);
        txtActionBarTitle.setText(AppData.schoolName);

        tabLayout=findViewById(R.id.tabLayout);
        tabLayout.setVisibility(View.GONE);

        viewPager=findViewById(R.id.pager);
        final MyAdapter adapter=new MyAdapter(this, getSupportFragmentManager(), 2);
        viewPager.setAdapter(adapter);

        backbtn=findViewById(R.id.backbtn);
        btnHome=findViewById(R.id.btnHome);

        backbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        btnHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent=new Intent(getApplicationContext(), MainActivity.class);
                intent.putExtra("url","");
                startActivity(intent);
            }
        });

        viewPager.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true; //disable scrollling of viewpager
            }
        });

    }//oncreat close


    @Override
    public void onStart() {
        super.onStart();

        // onStart runs every time the screen returns, so all three requests are sent again each
        // time, and the lists are rebuilt and rebroadcast.
        loadFormData("reg_no");
        loadFormData("acadmic_years");
        loadFormData("special_cat");


    }

    /**
     * Queues one POST for requestType, which must be "reg_no", "acadmic_years" or "special_cat".
     * The same value sets the request_type parameter in getParams and picks the branch that parses
     * the reply. The result arrives later in the response listener, not on return.
     */
    public void loadFormData(final String requestType){

        String url= AppData.baseUrl+"student_add/userapi";
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {


                        Log.e("response",response);
                        try {
                            JSONObject resultObject = new JSONObject(response);

                            if(requestType.equals("acadmic_years")){

                                // The list is cleared and the placeholder added before the array
                                // is read. A reply without "allsession" therefore leaves only the
                                // placeholder, shows the error toast and sends no broadcast.
                                sessionList.clear();

                                AddStudentModel placeholder=new AddStudentModel("","Select","Acadmic year","","");
                                sessionList.add(placeholder);

                                JSONArray allArr=resultObject.getJSONArray("allsession");

                                for (int i=0;i<allArr.length();i++){
                                    JSONObject jsonData=allArr.getJSONObject(i);

                                    String sessionID=jsonData.getString("sessionID");
                                    String start_year=jsonData.getString("start_year");
                                    String end_year=jsonData.getString("end_year");
                                    String start_month=jsonData.getString("start_month");
                                    String end_month=jsonData.getString("end_month");

                                    // The argument order matches the placeholder's, so "Select"
                                    // and "Acadmic year" fill the start_year and end_year slots
                                    // that StudentFormAdapter joins with a dash.
                                    AddStudentModel data = new AddStudentModel(sessionID,start_year,end_year,start_month,end_month);
                                    sessionList.add(data);

                                }

                                // The broadcast carries only the type extra; the entries
                                // themselves stay in the static sessionList.
                                Intent intent = new Intent("studentformdata");
                                intent.putExtra("type","session");
                                sendBroadcast(intent);

                            }

                            if(requestType.equals("reg_no")){

                                // getString throws if the key is missing, which lands in the catch
                                // below, and no broadcast is sent.
                                max_allot_regist=resultObject.getString("max_allot_regist");

                                Intent intent = new Intent("studentformdata");
                                intent.putExtra("max_allot_regist",max_allot_regist);
                                intent.putExtra("type","reg_no");
                                sendBroadcast(intent);

                            }

                            if(requestType.equals("special_cat")){

                                // Same order as for sessions: a reply without "specialCategory"
                                // leaves the list holding only the placeholder.
                                special_catList.clear();

                                AddStudentModel placeholder=new AddStudentModel("","Select Category");
                                special_catList.add(placeholder);

                                JSONArray specialCategoryArr=resultObject.getJSONArray("specialCategory");

                                for (int i=0;i<specialCategoryArr.length();i++){
                                    JSONObject jsonData=specialCategoryArr.getJSONObject(i);

                                    String feeCatID=jsonData.getString("feeCatID");
                                    String name=jsonData.getString("name");

                                    // The arguments follow the placeholder's order: the id first,
                                    // then the name text.
                                    AddStudentModel data = new AddStudentModel(feeCatID,name);
                                    special_catList.add(data);

                                }

                                Intent intent = new Intent("studentformdata");
                                intent.putExtra("type","special_cat");
                                sendBroadcast(intent);
                            }

                        } catch (Exception e) {
                            // Malformed JSON or a missing key, for any request type, ends here
                            // with only a toast; entries added before the failure stay in the
                            // list.
                            e.printStackTrace();
                            Toast.makeText(getApplicationContext(), "Something went wrong.", Toast.LENGTH_LONG).show();
                        }//catch

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // error
                        Log.e("error",error.toString());
                        // Network failures and exhausted retries end here with the same toast, and
                        // the lists keep whatever they held before.
                        Toast.makeText(getApplicationContext(), "Something went wrong.", Toast.LENGTH_LONG).show();
                    }
                }
        ){

            // 10 second timeout, 2 retries, backoff multiplier 1.0. One policy per request, so that
            // its retries add up and a request gives up after its third try.
            final RetryPolicy retryPolicy = new DefaultRetryPolicy(10000, 2, 1.0f);

            public RetryPolicy getRetryPolicy() {
                return retryPolicy;
            }

            @Override
            protected Map<String, String> getParams() {
                // An unknown requestType would still send clientID and branchID, but no
                // request_type at all.
                Map<String, String>  params = new HashMap<>();
                params.put("clientID",AppData.clientID);
                params.put("branchID",AppData.branchID);

                if(requestType.equals("reg_no")){
                    params.put("request_type","reg_no");
                }
                if(requestType.equals("acadmic_years")){
                    params.put("request_type","acadmic_years");
                }
                if(requestType.equals("special_cat")){
                    params.put("request_type","special_cat");
                }

                return params;
            }
        };
        // The request runs on AppData's shared queue, and this method returns at once.
        RequestQueue requestQueue = AppData.getRequestQueue(this);
        requestQueue.add(stringRequest);
    }
}
