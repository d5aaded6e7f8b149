/*
 * Lets a user fill in a form to add homework, classwork, daily notes or study material for a class
 * and subject, then sends it to the server. On start it loads the class list, and each time a
 * different class is picked it reloads that class's subjects. Spinner picks are kept in classID,
 * subjectID and type, and a chosen file's path is kept in filePath. Save checks the required
 * fields, then picks one of the two saveMaterial overloads by whether filePath is set. A
 * successful answer opens a dialog whose OK button closes the screen; a failure shows a toast and
 * leaves the form open.
 */
package com.ixralix.llc.pgei.forms;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.ixralix.llc.pgei.R;
import com.ixralix.llc.pgei.adapters.ClassAdapter;
import com.ixralix.llc.pgei.adapters.SpinnerAdapter;
import com.ixralix.llc.pgei.control.AppData;
import com.ixralix.llc.pgei.control.FilePath;
import com.ixralix.llc.pgei.control.UtilFunctions;
import com.ixralix.llc.pgei.model.LessonplanModel;
import com.ixralix.llc.pgei.model.RetrofitResponse;
import com.ixralix.llc.pgei.utilclass.RetrofitAPI;

import java.io.File;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executor;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Form to add homework, classwork, daily notes or study material for a class and subject, with an
 * optional attached file. The extra "type" is the screen's title. Without a file the form is a
 * Volley form post; with one it is a Retrofit multipart upload (part "userfile").
 */
public class AddStudyMaterial extends AppCompatActivity implements View.OnClickListener {

    Spinner classSpnr, subjectSpnr, typeSpnr;
    EditText txtMaterialTitle, txtDescription;
    TextView txttitle, txtFileName;
    Button btnChooseFile, btnSave;
    ProgressDialog progressDialog;
    UtilFunctions utilFunctions;
    /**
     * Request code for the file chooser; onActivityResult handles only results that carry this
     * code.
     */
    private int PICK_REQUEST = 102;

    /**
     * Index 0 of each list is a placeholder row added in onCreate or on class change, so spinner
     * position i maps to list index i and position 0 means "nothing chosen".
     */
    ArrayList<LessonplanModel> classList = new ArrayList<>();
    ArrayList<LessonplanModel> subjectList = new ArrayList<>();

    /**
     * The material types as shown, and as sent (the notice types of the notice board tabs).
     */
    String[] types = {"Select Type", "Home Work", "Class Work", "Daily Notes", "Study Material"};
    /**
     * Kept in step with types by index: typeSpinner maps position i to typeValues[i], so picking
     * "Class Work" (position 2) sends "classwork", and the placeholder sends "", which fails
     * validation.
     */
    String[] typeValues = {"", "homework", "classwork", "dailynotes", "studymaterial"};

    /**
     * Empty string means "not chosen yet".
     */
    String classID = "", subjectID = "", type = "";
    /**
     * Null means no file is attached, so Save sends the plain form post; a non-null path sends the
     * multipart upload instead.
     */
    String filePath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_study_material);
        utilFunctions = new UtilFunctions();
        utilFunctions.initializeVariables(this);
        // init must run before the title is set, because it looks up txttitle.
        init();

        String title = getIntent().getStringExtra("type");
        if (title == null || title.isEmpty()) {
            title = "Add Study Material";
        }
        setTitle(title);
        txttitle.setText(title);

        // The dialog cannot be cancelled, so it blocks the form until a save callback dismisses
        // it; both save paths share it and change its message first.
        progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(false);
        progressDialog.setMessage("Loading...");

        // Placeholders go in before the adapters are bound; getData later appends the real classes
        // after them and rebinds.
        classList.add(new LessonplanModel("", "", "Select Class", ""));
        subjectList.add(new LessonplanModel("", "Select Subject"));
        classSpinner();
        subjectSpinner();
        typeSpinner();
        // Only classes are fetched here; subjects wait until a class is picked.
        getData("class", "lesson");
    }

    private void init() {
        txttitle = (TextView) findViewById(R.id.txttitle);
        classSpnr = (Spinner) findViewById(R.id.classSpnr);
        subjectSpnr = (Spinner) findViewById(R.id.subjectSpnr);
        typeSpnr = (Spinner) findViewById(R.id.typeSpnr);
        txtMaterialTitle = (EditText) findViewById(R.id.txtMaterialTitle);
        txtDescription = (EditText) findViewById(R.id.txtDescription);
        txtFileName = (TextView) findViewById(R.id.txtFileName);
        btnChooseFile = (Button) findViewById(R.id.btnChooseFile);
        btnSave = (Button) findViewById(R.id.btnSave);
        btnChooseFile.setOnClickListener(this);
        btnSave.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnChooseFile:
                Intent mediaChooser = new Intent();
                mediaChooser.setType("*/*");
                mediaChooser.setAction(Intent.ACTION_GET_CONTENT);
                startActivityForResult(Intent.createChooser(mediaChooser, "Select File"), PICK_REQUEST);
                break;
            case R.id.btnSave:
                // Description and file are optional; class, subject, type and a non-blank title
                // are required.
                if (classID.isEmpty() || subjectID.isEmpty() || type.isEmpty()
                        || txtMaterialTitle.getText().toString().trim().isEmpty()) {
                    Toast.makeText(getApplicationContext(), "All fields are mandatory", Toast.LENGTH_LONG).show();
                } else if (filePath == null) {
                    saveMaterial();
                } else {
                    saveMaterial(filePath);
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            // A cancelled pick leaves the earlier file in place.
            if (requestCode == PICK_REQUEST && resultCode == Activity.RESULT_OK && data != null && data.getData() != null) {
                Uri fileUri = data.getData();
                // When the Uri cannot be turned into a path, filePath becomes null, which also
                // drops any earlier file, so a later Save falls back to the post without a file.
                filePath = FilePath.getPath(this, fileUri);
                if (filePath == null) {
                    txtFileName.setText("No file chosen");
                    Toast.makeText(getApplicationContext(), "Could not read the chosen file", Toast.LENGTH_LONG).show();
                } else {
                    txtFileName.setText(new File(filePath).getName());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void classSpinner() {
        classSpnr.setAdapter(new ClassAdapter(this, classList));
        classSpnr.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Position 0 is the placeholder and maps to "". Binding the adapter fires a
                // selection of position 0, which matches the initial "" and so changes nothing.
                String picked = i > 0 ? classList.get(i).classID : "";
                // Picking the class already chosen does not reload its subjects.
                if (!picked.equals(classID)) {
                    classID = picked;
                    // A subject from the old class must not survive a class change, so the subject
                    // list is reset to its placeholder and rebound before the new subjects arrive.
                    subjectID = "";
                    subjectList.clear();
                    subjectList.add(new LessonplanModel("", "Select Subject"));
                    subjectSpinner();
                    if (!classID.isEmpty()) {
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
        subjectSpnr.setAdapter(new ClassAdapter(this, subjectList));
        subjectSpnr.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Reset to "" when the placeholder is picked, so Save's check fails until a real
                // subject is chosen.
                subjectID = i > 0 ? subjectList.get(i).subjectID : "";
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
    }

    private void typeSpinner() {
        typeSpnr.setAdapter(new SpinnerAdapter(this, types));
        typeSpnr.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                type = typeValues[i];
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
    }

    /**
     * Classes (lesson/userapi) and a class's subjects (get_class_subject), as TimeTable loads them.
     */
    private void getData(final String dataType, String path) {
        // The class chosen when the request starts; it is both sent as the classID parameter and
        // compared when the answer arrives, so an answer for an old class is dropped.
        final String forClass = classID;
        // Builds endpoint URLs such as baseUrl + "lesson/userapi" for classes and baseUrl +
        // "get_class_subject/userapi" for subjects.
        String appUrl = AppData.baseUrl + path + "/userapi";
        StringRequest request = new StringRequest(Request.Method.POST, appUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.e("resposne", response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (dataType.equals("class")) {
                        JSONArray jsonArray = jsonObject.getJSONArray("class");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject object = jsonArray.getJSONObject(i);
                            // Rows are appended after the placeholder, so the first class appears
                            // at spinner position 1.
                            classList.add(new LessonplanModel(object.getString("class_id"), object.getString("branchID"),
                                    object.getString("name"), object.getString("name_numeric")));
                        }
                        // Rebinding the adapter makes the spinner show the new rows.
                        classSpinner();
                    }
                    // An answer for a class that is no longer chosen is dropped.
                    if (dataType.equals("subject") && forClass.equals(classID)) {
                        JSONArray jsonArray = jsonObject.getJSONArray("subject");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject object = jsonArray.getJSONObject(i);
                            subjectList.add(new LessonplanModel(object.getString("subject_id"), object.getString("name")));
                        }
                        subjectSpinner();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // Network failures are only logged, so the spinners keep just their placeholders
                // and the user gets no message.
                Log.e("Volley Error", volleyError.toString());
            }
        }) {

            // Uses a 10-second first timeout with up to two retries. Repeating a list fetch is
            // harmless, unlike the save below, which uses no retries.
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
                if (dataType.equals("subject"))
                    params.put("classID", forClass);
                params.put("return", "true");
                return params;
            }
        };
        AppData.getRequestQueue(AddStudyMaterial.this).add(request);
    }

    private String title() {
        return txtMaterialTitle.getText().toString().trim();
    }

    private String description() {
        return txtDescription.getText().toString().trim();
    }

    /**
     * Without a file: a form post of the fields.
     */
    private void saveMaterial() {
        // The dialog still shows "Loading..." from onCreate, so the message is changed before it
        // is shown.
        progressDialog.setMessage("Saving...");
        progressDialog.show();
        // The values are captured when Save is tapped; edits made while the request runs are not
        // sent.
        final Map<String, String> params = new HashMap<>();
        params.put("clientID", AppData.clientID);
        params.put("branchID", AppData.branchID);
        params.put("userID", AppData.userID);
        params.put("userType", AppData.userType);
        params.put("class_id", classID);
        params.put("subject_id", subjectID);
        params.put("type", type);
        params.put("title", title());
        params.put("description", description());

        String appUrl = AppData.baseUrl + "studymaterialadd/userapi";
        StringRequest request = new StringRequest(Request.Method.POST, appUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                progressDialog.dismiss();
                Log.e("resposne", response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // "error" may come as a JSON boolean or as a string.
                    if (String.valueOf(jsonObject.get("error")).equalsIgnoreCase("false")) {
                        // On success, msg shows the server's text and closes the form. On failure,
                        // the toast shows the server's msg or a fallback, and the form stays open
                        // so the user can try again.
                        msg(jsonObject.optString("msg"));
                    } else {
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
                // Also reached on timeout. Because there are no retries, the user decides whether
                // to save again.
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
        AppData.getRequestQueue(AddStudyMaterial.this).add(request);
    }

    /**
     * With a file: a multipart upload through RetrofitAPI.saveStudyMaterial.
     */
    private void saveMaterial(String path) {
        try {
            progressDialog.setMessage("Uploading files..");
            progressDialog.show();

            File file = new File(path);
            // The MIME type is guessed from the file extension, for example "notes.pdf" gives
            // "application/pdf". When the extension is unknown, the guess is null and the generic
            // binary type is used.
            String mime = URLConnection.guessContentTypeFromName(file.getName());
            if (mime == null) {
                mime = "application/octet-stream";
            }
            RequestBody fileReq = RequestBody.create(MediaType.parse(mime), file);
            // The file is sent in a form part named "userfile", under its file name on the device.
            MultipartBody.Part userfile = MultipartBody.Part.createFormData("userfile", file.getName(), fileReq);

            // The answer is handled on the main thread, whichever thread the upload ran on.
            final Handler mainHandler = new Handler(Looper.getMainLooper());
            // A new Retrofit instance is built for each upload, with its callbacks posted to the
            // main looper so they can touch the dialog and views.
            Retrofit retrofit = new Retrofit.Builder().baseUrl(AppData.baseUrl)
                    .addConverterFactory(GsonConverterFactory.create())
                    .callbackExecutor(new Executor() {
                        @Override
                        public void execute(Runnable runnable) {
                            mainHandler.post(runnable);
                        }
                    }).build();
            RetrofitAPI retrofitAPI = retrofit.create(RetrofitAPI.class);
            // The argument order must match RetrofitAPI.saveStudyMaterial, since the parts are
            // passed by position. part() turns any null value into an empty text part.
            Call<RetrofitResponse> call = retrofitAPI.saveStudyMaterial(part(AppData.clientID), part(AppData.branchID),
                    part(AppData.userID), part(AppData.userType), part(classID), part(subjectID), part(type),
                    part(title()), part(description()), userfile);
            call.enqueue(new Callback<RetrofitResponse>() {
                @Override
                public void onResponse(Call<RetrofitResponse> call, retrofit2.Response<RetrofitResponse> response) {
                    progressDialog.dismiss();
                    // Retrofit leaves body() null for non-2xx replies, so those replies, like a
                    // body with error set, fall through to the toast.
                    if (response.body() != null && !response.body().error) {
                        msg(response.body().msg);
                    } else {
                        Toast.makeText(getApplicationContext(), response.body() != null && response.body().msg != null
                                ? response.body().msg : "Something went wrong!!!", Toast.LENGTH_LONG).show();
                    }
                }

                @Override
                public void onFailure(Call<RetrofitResponse> call, Throwable t) {
                    progressDialog.dismiss();
                    Log.e("error", "retrofit failed", t);
                    Toast.makeText(getApplicationContext(), "Something went wrong!!!", Toast.LENGTH_LONG).show();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            progressDialog.dismiss();
        }
    }

    private RequestBody part(String value) {
        // Sends each plain field as a text/plain part, with null sent as "" so the part is always
        // present.
        return RequestBody.create(MediaType.parse("text/plain"), value == null ? "" : value);
    }

    /**
     * The server's message; OK closes the form.
     */
    private void msg(String message) {
        // The dialog cannot be cancelled, so OK is the only way out, and it finishes the activity.
        AlertDialog.Builder builder = new AlertDialog.Builder(AddStudyMaterial.this);
        builder.setTitle("IxraLix IMS");
        builder.setCancelable(false);
        builder.setMessage(message);
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                finish();
            }
        });
        builder.create().show();
    }
}
