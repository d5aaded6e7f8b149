/*
 * Posts one notification for a notice, reusing a single id so a newer notice replaces the one
 * shown. The helper holds only a Context. showSmallNotification wraps the given Intent in a
 * PendingIntent and builds the notification with sound and vibration. On Android O and later it
 * first creates the channel it posts to.
 */
package com.ixralix.llc.pgei.pushnotification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.AudioAttributes;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.ixralix.llc.pgei.R;

public class NotificationManagerActivity {

    public static final int ID_BIG_NOTIFICATION = 234;
    /**
     * Used both as the PendingIntent request code and as the notification id, so each new
     * notification replaces the one already shown.
     */
    public static final int ID_SMALL_NOTIFICATION = 235;
    private Context mCtx;
    /**
     * Vibration timing in milliseconds: wait 500, then vibrate for 1000.
     */
    long[] vibratePattern={500,1000};
    Uri uri= RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
    String CHANNEL_ID="ims_01";
    CharSequence name="imschannel";

    public NotificationManagerActivity(Context mCtx) {
        this.mCtx = mCtx;
    }

    //the method will show a small notification
    public void showSmallNotification(String title, String message, Intent intent) {
        // FLAG_UPDATE_CURRENT reuses the pending intent for this request code but swaps in the new
        // extras, so a tap opens the latest title and message.
        PendingIntent resultPendingIntent = PendingIntent.getActivity(mCtx, ID_SMALL_NOTIFICATION, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Builder builder = null;
        NotificationManager notificationManager = (NotificationManager) mCtx.getSystemService(Context.NOTIFICATION_SERVICE);


        builder=new NotificationCompat.Builder(mCtx,CHANNEL_ID)
                .setContentTitle(title)
                .setAutoCancel(true)
                .setContentText(message)
                .setContentIntent(resultPendingIntent)
                .setSmallIcon(R.drawable.appicon)
                .setVibrate(vibratePattern);
                // From Android O a notification needs a channel; creating one again with an
                // existing id does not change its sound or importance, so those stay as first set.
                if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.O){
                    NotificationChannel channel=new NotificationChannel(CHANNEL_ID,name, NotificationManager.IMPORTANCE_HIGH);
                    AudioAttributes audioAttributes=new AudioAttributes.Builder()
                                                        .setUsage(AudioAttributes.USAGE_NOTIFICATION_COMMUNICATION_INSTANT)
                                                        .build();
                    //setting the sound parameters
                    channel.setSound(uri,audioAttributes);
                    channel.setDescription("IMS APP");
                    notificationManager.createNotificationChannel(channel);
                }else {
                    // Before O there are no channels, so the sound and priority go on the builder
                    // itself.
                    builder.setSound(uri);
                    builder.setPriority(5);
                }
        Notification notification = builder.build();
        // Must come after createNotificationChannel, because on O and later a notification posted
        // to a channel that does not exist yet is not shown.
        notificationManager.notify(ID_SMALL_NOTIFICATION, notification);
    }
}
