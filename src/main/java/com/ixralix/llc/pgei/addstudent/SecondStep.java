/*
 * Shows the second page of a two-page new-student form and submits the whole form to the server.
 * Its inputs, the picked date of birth and the chosen special category are copied into the shared
 * AddNewStudent.formdata map, where the other page's values also live. On submit the map goes out
 * as a plain Volley form post when no photo was picked, or as a Retrofit multipart upload with the
 * photo otherwise. A broadcast fills the special-category spinner from
 * AddNewStudent.special_catList once that list is ready, and the receiver listens only between
 * onStart and onStop. A confirmed success opens MainActivity and closes the host activity.
 */
package com.ixralix.llc.pgei.addstudent;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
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
import com.ixralix.llc.pgei.adapters.StudentFormAdapter;
import com.ixralix.llc.pgei.control.AppData;
import com.ixralix.llc.pgei.control.FilePath;
import com.ixralix.llc.pgei.model.RetrofitResponse;
import com.ixralix.llc.pgei.utilclass.RetrofitAPI;

import java.io.File;
import java.util.Calendar;
import java.util.Map;

import org.json.JSONObject;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class SecondStep extends Fragment implements View.OnClickListener{

    /**
     * Form inputs, bound in init; the view code reads their text only when submit is pressed.
     */
    EditText txtrollno,txtfathername,txtmothername,txtdateofbirth,txtdiscountamt,txtpermanentadddress;
    ImageView profileImg;
    Button btnChangeImage,back,submit;
    /**
     * Request code that ties the image chooser's result back to onActivityResult.
     */
    private int PICK_REQUEST=101;
    /**
     * Snapshots of the inputs taken by getValue just before they are copied into the shared form
     * map.
     */
    String roll,father_name,mother_name,discount_amt,address,dob;
    /**
     * Fee category id of the spinner item picked last; it stays null until an item past position 0
     * is chosen.
     */
    String splCatID;
    Spinner spinspecialcategry;
    /**
     * Content URI of the picked photo; filePath is the file path derived from it, and a null
     * filePath sends the form without a photo.
     */
    private Uri filePathUri;
    String filePath;
    private ProgressDialog progressDialog;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the ViewPager adds the page view to its parent.
        return inflater.inflate(R.layout.newuser_second_step,container,false);
    }

    @SuppressLint("WrongViewCast")
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Built here so a dialog exists from the start; each addStudent call replaces it with a
        // new one carrying the upload message.
        progressDialog=new ProgressDialog(getActivity());
        progressDialog.setCancelable(false);
        init(view);
    }

    private void datePicker(){
        // The picker opens on today's date.
        Calendar c = Calendar.getInstance();
        int mYear = c.get(Calendar.YEAR);
        int mMonth = c.get(Calendar.MONTH);
        int mDay = c.get(Calendar.DAY_OF_MONTH);
        DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity(),
                new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year,
                                          int monthOfYear, int dayOfMonth) {
                        // DatePicker months run from 0, so 1 is added; picking 5 March 2001 gives
                        // monthOfYear 2 and the text "5/3/2001", with no zero padding.
                        txtdateofbirth.setText(dayOfMonth + "/"
                                + (monthOfYear + 1) + "/" + year);
                    }
                }, mYear, mMonth, mDay);
        datePickerDialog.show();
    }

    private void init(View view) {

        // Views are looked up once here, after inflation, so every listener below can use the
        // fields.
        spinspecialcategry=(Spinner)view.findViewById(R.id.spinspecialcategry);

        txtdateofbirth=(EditText)view.findViewById(R.id.txtdateofbirth);
        txtrollno=(EditText)view.findViewById(R.id.txtrollno);
        txtfathername=(EditText)view.findViewById(R.id.txtfathername);
        txtmothername=(EditText)view.findViewById(R.id.txtmothername);
        txtdiscountamt=(EditText)view.findViewById(R.id.txtdiscountamt);
        txtpermanentadddress=(EditText)view.findViewById(R.id.txtpermanentadddress);

        profileImg=(ImageView)view.findViewById(R.id.profileImg);


        btnChangeImage=(Button)view.findViewById(R.id.btnChangeImage);
        back=(Button)view.findViewById(R.id.Back);
        submit=(Button)view.findViewById(R.id.submit);


        // The date field opens a picker on click, and all four views share this fragment's
        // onClick.
        txtdateofbirth.setOnClickListener(this);
        back.setOnClickListener(this);
        btnChangeImage.setOnClickListener(this);
        submit.setOnClickListener(this);

    }

    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.txtdateofbirth:
                datePicker();
                break;

            case R.id.Back:
                // The pager belongs to the host activity; item 0 is the first page of the form.
                ViewPager viewPager=(ViewPager) getActivity().findViewById(R.id.pager);
                viewPager.setCurrentItem(0);
                break;

            case R.id.btnChangeImage:
                Intent mediaChooser = new Intent();
                mediaChooser.setType("image/*");
                mediaChooser.setAction(Intent.ACTION_GET_CONTENT);
                // The chooser's result comes back to this fragment's onActivityResult under
                // PICK_REQUEST.
                startActivityForResult(Intent.createChooser(mediaChooser,"Select Picture"),PICK_REQUEST);
                break;

            case R.id.submit:
                // getValue must run first so the shared map holds this page's latest values before
                // either upload reads it.
                getValue();

                // filePath is set only by a successful pick, so a form without a photo takes the
                // plain post path.
                if (filePath==null) {
                    addStudent("");
                }
                else {
                    addStudent(filePath,"imgfile");
                }

                break;
        }
    }

    /**
     * Reacts to "studentformdata" broadcasts; only those whose "type" extra is "special_cat"
     * rebuild the category spinner.
     */
    public BroadcastReceiver updateUI=new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getStringExtra("type").equals("special_cat")){
                feecategorySpinner();
            }
        }
    };

    private void feecategorySpinner(){

        // Builds the adapter from the shared list, so the spinner shows whatever
        // AddNewStudent.special_catList holds when the broadcast arrives.
        StudentFormAdapter adapter = new StudentFormAdapter(getActivity(),AddNewStudent.special_catList,"special_cat");
        spinspecialcategry.setAdapter(adapter);
        spinspecialcategry.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Position 0 is skipped, so choosing it keeps the id from an earlier pick, or null
                // if none.
                if (i>0){
                    // The same index is used in the list and the spinner, so the adapter must show
                    // the list's items in the same order.
                    splCatID = AddNewStudent.special_catList.get(i).feeCatID;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    /**
     * Copies the current text of each input into the shared map under the keys the server reads.
     */
    private void getValue(){
        dob=txtdateofbirth.getText().toString();
        roll=txtrollno.getText().toString();
        father_name=txtfathername.getText().toString();
        mother_name=txtmothername.getText().toString();
        discount_amt=txtdiscountamt.getText().toString();
        address=txtpermanentadddress.getText().toString();
        address=txtpermanentadddress.getText().toString();


        // Prefixing with "" turns each value into a String; a null splCatID becomes the text
        // "null".
        AddNewStudent.formdata.put("birthday", "" +dob);
        AddNewStudent.formdata.put("roll", "" +roll);
        AddNewStudent.formdata.put("father_name", "" +father_name);
        AddNewStudent.formdata.put("mother_name", "" +mother_name);
        AddNewStudent.formdata.put("discount_amt", "" +discount_amt);
        AddNewStudent.formdata.put("splCatID", "" +splCatID);
        AddNewStudent.formdata.put("address", "" +address);


    }


    /**
     * On confirm, the user goes to MainActivity's student list and this activity closes.
     */
    private void msg(){
        AlertDialog.Builder builder=new AlertDialog.Builder(getActivity());
        builder.setMessage("Student registered successfully.");
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                Intent intent=new Intent(getActivity(), MainActivity.class);
                intent.putExtra("url", "/viewstudent/student");
                getActivity().startActivity(intent);
                getActivity().finish();
            }
        });
        AlertDialog alertDialog=builder.create();
        alertDialog.show();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registered here and removed in onStop, so broadcasts reach the spinner only while the
        // page is started; the two calls must stay paired because Android throws when an
        // unregistered receiver is removed.
        getActivity().registerReceiver(updateUI,new IntentFilter("studentformdata"));
    }

    @Override
    public void onStop() {
        super.onStop();
        getActivity().unregisterReceiver(updateUI);
    }


    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            // Acts only on this fragment's request, a confirmed pick and non-null data; a
            // cancelled chooser leaves any earlier photo in place.
            if (requestCode==PICK_REQUEST && resultCode==Activity.RESULT_OK && null!=data) {
                data.getData();
                filePathUri = data.getData();
                // FilePath.getPath turns the content URI into a file path; if it yields null,
                // submit sends the form without a photo.
                filePath = FilePath.getPath(getActivity(),filePathUri);
                // Shows the pick at once from its URI, independent of whether a path was found.
                profileImg.setImageURI(filePathUri);
            }
        } catch (Exception e) {
            // Any failure while reading the pick is printed and the pick is dropped.
            e.printStackTrace();
        }
    }


    /**
     * Posts the whole shared map as a form-encoded request to student_add/userapi, showing a
     * blocking progress dialog until Volley calls back.
     */
    public void addStudent(final String path) {
        progressDialog=new ProgressDialog(getActivity());
        progressDialog.setMessage("Uploading files..");
        progressDialog.setCancelable(false);
        progressDialog.show();

        String url=AppData.baseUrl+"student_add/userapi";
        StringRequest request=new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String result) {
                // The server also refuses a student with an HTTP success, so the success dialog
                // shows only when the body's error flag is false; otherwise its message is shown.
                Log.e("response", result);
                progressDialog.dismiss();
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // A body that is not JSON, or lacks these keys, throws and ends in the generic
                    // message below.
                    if (jsonObject.getBoolean("error"))
                        Toast.makeText(getActivity(), jsonObject.getString("msg"), Toast.LENGTH_LONG).show();
                    else
                        msg();
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(getActivity(), "Something went wrong.", Toast.LENGTH_LONG).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Timeouts, HTTP errors and no network all land here and only get the generic
                // message.
                progressDialog.dismiss();
                Log.e("error",error.toString());
                Toast.makeText(getActivity(), "Something went wrong.", Toast.LENGTH_LONG).show();
            }
        }){

            // One attempt of 10 s and no retries: a post that timed out may still have stored the
            // student, and resending it would register the student twice.
            final RetryPolicy retryPolicy = new DefaultRetryPolicy(10000,0,1.0f);

            @Override
            public RetryPolicy getRetryPolicy() {
                return retryPolicy;
            }

            @Override
            protected Map<String, String> getParams(){
                // Returns the shared map itself, so the post carries every key that either form
                // page stored.
                return AddNewStudent.formdata;
            }
        };
        RequestQueue queue = AppData.getRequestQueue(getActivity());
        queue.add(request);

    }



    /**
     * Sends the form as a multipart request through Retrofit, with the photo file under the part
     * name "userfile" and every other field as a text/plain part.
     */
    private void addStudent(String path,String fileName) {
        try {

            progressDialog=new ProgressDialog(getActivity());
            progressDialog.setMessage("Uploading files..");
            progressDialog.setCancelable(false);
            progressDialog.show();

            // The file at the picked path is read only when the request body is written, so it
            // must still exist when the upload runs.
            File file = new File(path);

            RequestBody fileReq = RequestBody.create(MediaType.parse("image/*"), file);
            MultipartBody.Part imageMultipartbody = MultipartBody.Part.createFormData("userfile", file.getName(), fileReq);
            // Each field is read from the shared map and turned into text; a key no page stored
            // arrives as the text "null".
            RequestBody clientID=RequestBody.create(MediaType.parse("text/plain"), ""+AddNewStudent.formdata.get("clientID"));
            RequestBody branchID=RequestBody.create(MediaType.parse("text/plain"), ""+AddNewStudent.formdata.get("branchID"));
            RequestBody userName=RequestBody.create(MediaType.parse("text/plain"), ""+AddNewStudent.formdata.get("username"));
            RequestBody name=RequestBody.create(MediaType.parse("text/plain"), ""+AddNewStudent.formdata.get("name"));
            RequestBody class_id=RequestBody.create(MediaType.parse("text/plain"), ""+AddNewStudent.formdata.get("class_id"));
            RequestBody password=RequestBody.create(MediaType.parse("text/plain"), ""+AddNewStudent.formdata.get("password"));
            RequestBody phone=RequestBody.create(MediaType.parse("text/plain"), ""+AddNewStudent.formdata.get("phone"));
            RequestBody section_id=RequestBody.create(MediaType.parse("text/plain"), ""+AddNewStudent.formdata.get("section_id"));
            RequestBody birthday=RequestBody.create(MediaType.parse("text/plain"), ""+AddNewStudent.formdata.get("birthday"));
            RequestBody father_name=RequestBody.create(MediaType.parse("text/plain"), ""+AddNewStudent.formdata.get("father_name"));
            RequestBody reg_no=RequestBody.create(MediaType.parse("text/plain"), ""+AddNewStudent.formdata.get("reg_no"));
            RequestBody mother_name=RequestBody.create(MediaType.parse("text/plain"), ""+AddNewStudent.formdata.get("mother_name"));
            RequestBody roll=RequestBody.create(MediaType.parse("text/plain"), ""+AddNewStudent.formdata.get("roll"));
            RequestBody discount_amt=RequestBody.create(MediaType.parse("text/plain"), ""+AddNewStudent.formdata.get("discount_amt"));
            RequestBody splCatID=RequestBody.create(MediaType.parse("text/plain"), ""+AddNewStudent.formdata.get("splCatID"));
            RequestBody address=RequestBody.create(MediaType.parse("text/plain"), ""+AddNewStudent.formdata.get("address"));
            RequestBody sessionID=RequestBody.create(MediaType.parse("text/plain"), ""+AddNewStudent.formdata.get("sessionID"));


            // A new Retrofit client is built for each upload, against the same base URL as the
            // Volley post.
            Retrofit retrofit=new Retrofit.Builder().baseUrl(AppData.baseUrl).addConverterFactory(GsonConverterFactory.create()).build();

            RetrofitAPI retrofitAPI=retrofit.create(RetrofitAPI.class);
            // Arguments are passed by position, so their order must match the parameters of
            // saveStudent in RetrofitAPI.
            Call<RetrofitResponse> retrofitResponseCall=retrofitAPI.saveStudent(clientID,reg_no,name,userName,sessionID,branchID,class_id,section_id,
                    phone,password,birthday,roll,father_name,mother_name,discount_amt,
                    splCatID,address,imageMultipartbody);
            retrofitResponseCall.enqueue(new Callback<RetrofitResponse>() {
                @Override
                public void onResponse(Call<RetrofitResponse> call, retrofit2.Response<RetrofitResponse> response) {
                    progressDialog.dismiss();
                    // The success dialog shows only for a parsed body whose error flag is false;
                    // any other reply just closes the progress dialog.
                    if (response.body() != null && !response.body().error){
                        msg();
                    }
                }

                @Override
                public void onFailure(Call<RetrofitResponse> call, Throwable t) {
                    progressDialog.dismiss();
                    // Network failures are logged and told to the user.
                    Log.e("error","retrofit failed"+t.toString());
                    Toast.makeText(getActivity(), "Something went wrong.", Toast.LENGTH_LONG).show();
                }
            });
        } catch (Exception e) {
            // An exception while building the request is printed, and no request is sent.
            e.printStackTrace();
        }
    }

}
