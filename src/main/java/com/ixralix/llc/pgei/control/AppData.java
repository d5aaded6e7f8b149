package com.ixralix.llc.pgei.control;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.util.Log;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.firebase.iid.FirebaseInstanceId;
import com.ixralix.llc.pgei.LoginActivity;
import com.ixralix.llc.pgei.R;
import com.ixralix.llc.pgei.adapters.NoticeAdapter;
import com.ixralix.llc.pgei.databasehelper.DataBaseHelper;
import com.ixralix.llc.pgei.databasehelper.DataStoring;
import com.ixralix.llc.pgei.model.NoticeModel;
import com.ixralix.llc.pgei.model.ShortCutModel;
import com.ixralix.llc.pgei.utilclass.UtilityFunctions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The session of the logged-in user (static fields read all over the app) and the app-wide
 * actions: close, logout, rate prompt, update check, push token and the home notice strip.
 * The strings are never null: "" means not set.
 */
public class AppData {

    private static final String TAG = "AppData";

    public static String userType = "", userID = "", userRole = "", clientID = "", branchID = "", apikey = "",
            imstheme = "", schoolName = "", schoolLogo = "", layout = "", baseUrl = "", noticeActivity = "";
    public static boolean noticeDisplaying;
    /**
     * Screen diagonal in inches, rounded to one decimal by the splash.
     */
    public static double screenSize;
    public static int fabDimens, subfabDimens, radious, startAngle, endAngle, marginBottom, bottomSheetPeekHeigh;

    /**
     * The rate prompt shows on a back press only after this many presses and this many days since
     * the first one (see the homes' onBackPressed).
     */
    public static final int LAUNCHES_UNTIL_PROMPT = 3, DAYS_UNTIL_PROMPT = 3;

    /**
     * The home strip shows at most this many notices, then the "View All" tile: NoticeAdapter's
     * colour table has nine entries.
     */
    private static final int MAX_STRIP_NOTICES = 8;

    /**
     * The app's one Volley queue, made on first use over the application context: its dispatcher
     * threads start once and serve every screen's requests.
     */
    private static RequestQueue requestQueue;

    public static RequestQueue getRequestQueue(Context context) {
        if (requestQueue == null) {
            // Built on the application context, so the queue never holds on to the activity that
            // first asked for it.
            requestQueue = Volley.newRequestQueue(context.getApplicationContext());
        }
        return requestQueue;
    }

    /**
     * Leaves the app: finishes this activity and every one below it in the task.
     */
    public static void closeApp(Activity activity) {
        activity.finishAffinity();
    }

    /**
     * Forgets the stored user (the slides status, the push token and the rate prompt times stay),
     * empties the session and the shared lists, and opens the login screen as a new task.
     */
    public static void logout(Activity activity) {
        DataStoring dataStoring = new DataStoring(activity);
        // Only the stored user is cleared here; the slides status, push token and rate times stay.
        dataStoring.clearUser();

        userType = "";
        userID = "";
        userRole = "";
        clientID = "";
        branchID = "";
        apikey = "";
        imstheme = "";
        schoolName = "";
        schoolLogo = "";
        layout = "";
        // baseUrl is emptied too, so a screen that needs it sets it again before sending.
        baseUrl = "";
        noticeActivity = "";

        // These lists are static and would otherwise show the last user's notices and shortcuts to
        // the next user.
        NoticeModel.noticeList.clear();
        ShortCutModel.shortCutItemList.clear();

        Intent intent = new Intent(activity, LoginActivity.class);
        // CLEAR_TASK together with NEW_TASK removes every activity of the old session, so back
        // cannot return to it.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(intent);
        activity.finish();
    }

    /**
     * Asks the user to rate the app. "Rate" opens the store listing and records the rating, "No,
     * thanks" records it without opening the store (either way the prompt does not come back), and
     * "Later" starts the waiting period again.
     */
    public static void showRateDialog(final Activity activity) {
        final DataStoring dataStoring = new DataStoring(activity);
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle("Rate " + activity.getString(R.string.app_name));
        builder.setMessage("If you enjoy using " + activity.getString(R.string.app_name)
                + ", please take a moment to rate it. Thanks for your support!");
        builder.setPositiveButton("Rate", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                recordRated(dataStoring);
                openStoreListing(activity);
                dialog.dismiss();
            }
        });
        builder.setNeutralButton("Later", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The launch count starts again from 0 and the days from now.
                dataStoring.saveAppRaterTime(System.currentTimeMillis(), 0, 0);
                dialog.dismiss();
            }
        });
        builder.setNegativeButton("No, thanks", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                recordRated(dataStoring);
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    private static void recordRated(DataStoring dataStoring) {
        Long[] times = dataStoring.getAppRaterTime();
        // Only the third value changes: it becomes the current time, while the first value and the
        // count stay.
        dataStoring.saveAppRaterTime(times[0], times[1], System.currentTimeMillis());
    }

    /**
     * Opens this app's page in the store app, or on the store's web site when no store app is
     * installed.
     */
    private static void openStoreListing(Activity activity) {
        String packageName = activity.getPackageName();
        Intent market = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
        Intent web = new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://play.google.com/store/apps/details?id=" + packageName));
        try {
            // Asking first avoids an exception on devices without a store app; the catch below
            // covers a start that fails anyway.
            if (market.resolveActivity(activity.getPackageManager()) != null) {
                activity.startActivity(market);
            } else {
                activity.startActivity(web);
            }
        } catch (ActivityNotFoundException e) {
            // If the store app fails to start, the web page is tried; if that also fails, nothing
            // opens and it is logged.
            try {
                activity.startActivity(web);
            } catch (ActivityNotFoundException e1) {
                Log.e(TAG, "no activity to open the store listing", e1);
            }
        }
    }

    /**
     * Asks the server for the latest published version of the app (through the server setting,
     * since the login screen checks before AppData.baseUrl is set) and, when it is newer than the
     * installed versionName, offers to open the store listing. Failures are only logged.
     */
    public static void checkForUpdate(final Activity activity) {
        final String packageName = activity.getPackageName();
        String url = UtilityFunctions.serverUrl() + "appversion/userapi";
        StringRequest postRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            String latest = jsonObject.optString("version", "");
                            PackageInfo packageInfo = activity.getPackageManager().getPackageInfo(packageName, 0);
                            String installed = packageInfo.versionName;
                            // An empty answer or an unknown installed version skips the prompt
                            // rather than comparing against nothing.
                            if (latest.isEmpty() || installed == null || installed.isEmpty()) {
                                return;
                            }
                            // isFinishing keeps a dialog off an activity that is closing, where
                            // showing it can fail to attach its window.
                            if (compareVersions(latest, installed) > 0 && !activity.isFinishing()) {
                                showUpdateDialog(activity, latest);
                            }
                        } catch (Exception exp) {
                            Log.e(TAG, "update check", exp);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e(TAG, "update check: " + error);
                    }
                }
        ) {
            // Two tries at most: 10 s, then 20 s.
            final RetryPolicy retryPolicy = new DefaultRetryPolicy(10000, 1, 1.0f);

            @Override
            public RetryPolicy getRetryPolicy() {
                return retryPolicy;
            }

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("package", packageName);
                return params;
            }
        };
        RequestQueue requestQueue = getRequestQueue(activity);
        requestQueue.add(postRequest);
    }

    private static void showUpdateDialog(final Activity activity, String latest) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle("Update available");
        builder.setMessage("Version " + latest + " of " + activity.getString(R.string.app_name)
                + " is available. Update now to get the latest features.");
        builder.setPositiveButton("Update", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                openStoreListing(activity);
                dialog.dismiss();
            }
        });
        builder.setNegativeButton("Later", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    /**
     * Compares dotted versions part by part as numbers ("1.10" is newer than "1.9", "1.0" equals
     * "1"). Non-digits inside a part are ignored. Returns a positive number when a is newer.
     */
    static int compareVersions(String a, String b) {
        String[] pa = a.trim().split("\\.");
        String[] pb = b.trim().split("\\.");
        // Missing parts count as 0, so "1.2" and "1.2.0" compare equal and "1.2.1" is newer than
        // both.
        int n = Math.max(pa.length, pb.length);
        for (int i = 0; i < n; i++) {
            long va = i < pa.length ? versionPart(pa[i]) : 0;
            long vb = i < pb.length ? versionPart(pb[i]) : 0;
            if (va != vb) {
                return va > vb ? 1 : -1;
            }
        }
        return 0;
    }

    private static long versionPart(String part) {
        // "3-beta" reads as 3 and "rc" as 0; a part with more digits than a long holds throws
        // NumberFormatException, which checkForUpdate's catch logs.
        String digits = part.replaceAll("[^0-9]", "");
        return digits.isEmpty() ? 0 : Long.parseLong(digits);
    }

    /**
     * Sends this install's push token with the user's id and role. Once the server accepts it,
     * DataStoring.getToken()[1] reads "true" and the homes do not send it again.
     */
    public static void sendTokenToServer(final Context context, final String userType) {
        // getToken returns null until the instance id is ready; nothing is stored then, so the
        // send can be tried again on a later call.
        final String token = FirebaseInstanceId.getInstance().getToken();
        if (token == null || token.isEmpty()) {
            Log.e(TAG, "no push token yet");
            return;
        }
        String url = AppData.baseUrl + "savetoken/userapi";
        StringRequest postRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            if (jsonObject.getString("error").equalsIgnoreCase("false")) {
                                // The sent flag is stored only when the server answers error
                                // "false"; any other answer leaves the token to be sent again.
                                new DataStoring(context).saveToken(token, "true");
                            }
                        } catch (Exception exp) {
                            Log.e(TAG, "token", exp);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e(TAG, "token: " + error);
                    }
                }
        ) {
            final RetryPolicy retryPolicy = new DefaultRetryPolicy(10000, 2, 1.0f);

            @Override
            public RetryPolicy getRetryPolicy() {
                return retryPolicy;
            }

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("userID", AppData.userID);
                // A null userType is sent as an empty string.
                params.put("userType", userType == null ? "" : userType);
                params.put("clientID", AppData.clientID);
                params.put("token", token);
                return params;
            }
        };
        RequestQueue requestQueue = getRequestQueue(context);
        requestQueue.add(postRequest);
    }

    /**
     * Fills the home notice strip: the latest notices of every type the user may see (at most
     * eight) into NoticeModel.noticeList, cached for DataBaseHelper.getAllNotices, followed by a
     * "View All" tile. Failures are only logged and leave the list as it was. No "reloadnotices"
     * broadcast is sent here, since the homes call this method when they receive it.
     */
    public static void getNoticeData(final Context context, final RecyclerView recyclerView, final NoticeAdapter noticeAdapter) {
        String url = AppData.baseUrl + "latestnoticetest/userapi";
        StringRequest postRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONArray jsonArray = new JSONArray(response);
                            ArrayList<NoticeModel> notices = new ArrayList<>();
                            // Only the first eight entries are read; the rest are ignored.
                            int len = Math.min(jsonArray.length(), MAX_STRIP_NOTICES);
                            for (int i = 0; i < len; i++) {
                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                notices.add(new NoticeModel(
                                        jsonObject.getString("noticeID"),
                                        jsonObject.getString("title"),
                                        jsonObject.getString("notice"),
                                        jsonObject.getString("image"),
                                        jsonObject.getString("noticefor"),
                                        jsonObject.getString("noticetype"),
                                        jsonObject.getString("branchname"),
                                        jsonObject.getString("startdate"),
                                        jsonObject.getString("insert_date"),
                                        jsonObject.getString("download")));
                            }

                            // The list is replaced only after every entry has parsed, so a missing
                            // field throws before this point and leaves the old list on screen.
                            NoticeModel.noticeList.clear();
                            NoticeModel.noticeList.addAll(notices);

                            // The cache is kept per user; it needs numeric ids.
                            try {
                                // parseInt throws on the empty strings of a logged-out session, so
                                // the notices are shown but not cached.
                                int user = Integer.parseInt(AppData.userID);
                                int client = Integer.parseInt(AppData.clientID);
                                new DataBaseHelper(context).saveAllNotices(user, AppData.userType, client, notices);
                            } catch (NumberFormatException e) {
                                Log.e(TAG, "notices not cached: ids are not numeric");
                            }

                            // The tile is added after saving, so the cache holds only real
                            // notices.
                            NoticeModel.noticeList.add(new NoticeModel("", "View All", "", "", "", "", "", "", "", ""));
                            // The adapter may be null; the shared list is filled either way.
                            if (noticeAdapter != null) {
                                noticeAdapter.notifyDataSetChanged();
                            }
                        } catch (Exception exp) {
                            Log.e(TAG, "notices", exp);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e(TAG, "notices: " + error);
                    }
                }
        ) {
            final RetryPolicy retryPolicy = new DefaultRetryPolicy(10000, 2, 1.0f);

            @Override
            public RetryPolicy getRetryPolicy() {
                return retryPolicy;
            }

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("userID", AppData.userID);
                params.put("userType", AppData.userType);
                params.put("clientID", AppData.clientID);
                params.put("type", "all");
                return params;
            }
        };
        RequestQueue requestQueue = getRequestQueue(context);
        requestQueue.add(postRequest);
    }

    /**
     * Converts density-independent pixels to whole screen pixels (rounded).
     */
    public static int convertDpToPixel(float dp, Context context) {
        // For example, 16 dp at density 2.75 is 44 px.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
