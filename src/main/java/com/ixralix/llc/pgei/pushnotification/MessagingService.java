/*
 * Turns each incoming data push into a stored notice and a system notification. onMessageReceived
 * parses the payload and hands it to sendPushNotification, which inserts or updates the notice in
 * the local database and broadcasts "reloadnotices" so listening screens reload. It then posts a
 * notification whose tap target depends on whether a user is logged in.
 */
package com.ixralix.llc.pgei.pushnotification;

import android.content.Intent;
import android.database.Cursor;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.ixralix.llc.pgei.SplashScreen;
import com.ixralix.llc.pgei.control.AppData;
import com.ixralix.llc.pgei.databasehelper.DataBaseHelper;
import com.ixralix.llc.pgei.noticeboard.NoticeBoard;

import org.json.JSONException;
import org.json.JSONObject;

public class MessagingService extends FirebaseMessagingService {

    private static final String TAG = "MyFirebaseMsgService";
    /**
     * Overwritten by each message, so they hold only the latest notice and its tap intent.
     */
    private String noticeID,title,message;
    private Intent intent;
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // Messages with an empty data map are ignored; a parse failure is only logged, so no
        // notice is stored and nothing is shown.
        if (remoteMessage.getData().size() > 0) {
            Log.e(TAG, "Data Payload: " + remoteMessage.getData().toString());
            try {
                JSONObject json = new JSONObject(remoteMessage.getData().toString());
                sendPushNotification(json);
            } catch (Exception e) {
                Log.e(TAG, "Exception: " + e.getMessage());
            }
        }
    }

    private void sendPushNotification(JSONObject json) {
        Log.e(TAG, "Notification JSON " + json.toString()+" Alex Sample");
        try {
            // The payload must nest an object under "data" with "id", "title" and "message"; a
            // missing key throws before anything is written to the database.
            JSONObject data = json.getJSONObject("data");
            noticeID = data.getString("id");
            title = data.getString("title");
            message = data.getString("message");

            DataBaseHelper db = new DataBaseHelper(getApplicationContext());
            Cursor storedNotice = db.checkNotices(noticeID);
            // An existing row for this id means the notice is updated in place rather than saved a
            // second time.
            if (storedNotice.getCount() > 0) {
                db.updateNotice(noticeID,title,message);
            } else{
                db.saveNotice(noticeID,title,message);
            }
            storedNotice.close();
            db.close();
            // Sent after the database is closed, so receivers that read notices see the new or
            // updated row.
            sendBroadcast(new Intent("reloadnotices"));
            NotificationManagerActivity notificationManagerActivity=new NotificationManagerActivity(getApplicationContext());
            // With no logged-in user, tapping opens the splash screen and noticeActivity is set to
            // "launch"; otherwise it is cleared and the notice board opens directly.
            if(AppData.userID.isEmpty()){
                intent=new Intent(getApplicationContext(), SplashScreen.class);
                AppData.noticeActivity="launch";
            }else{
                intent=new Intent(getApplicationContext(), NoticeBoard.class);
                AppData.noticeActivity="";
            }
            intent.putExtra("title",title);
            intent.putExtra("message",message);
            notificationManagerActivity.showSmallNotification(title,message,intent);
        } catch (JSONException e) {
            Log.e(TAG, "Json Exception: " + e.getMessage());
        } catch (Exception e) {
            Log.e(TAG, "Exception: " + e.getMessage());
        }
    }
}
