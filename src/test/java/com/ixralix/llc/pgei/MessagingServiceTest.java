/*
 * Hands pushed payloads straight to MessagingService.onMessageReceived and checks three effects.
 * These are the unread notices DataBaseHelper keeps, the "reloadnotices" broadcasts counted by a
 * receiver registered before each test, and the notifications posted with the activity each one
 * opens. Whether AppData.userID is set decides whether a notification opens the notice board or
 * the splash screen and sets the launch flag. A payload without an id, or that isn't JSON, leaves
 * the store, the broadcast count and the notifications unchanged.
 */
package com.ixralix.llc.pgei;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;

import com.google.firebase.messaging.RemoteMessage;
import com.ixralix.llc.pgei.control.AppData;
import com.ixralix.llc.pgei.databasehelper.DataBaseHelper;
import com.ixralix.llc.pgei.pushnotification.MessagingService;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;


/** A pushed notice handed to the push service. */
public class MessagingServiceTest extends AppTestBase {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Counts the "reloadnotices" broadcasts; JUnit builds a new test instance for each test, so
     * every test starts from zero.
     */
    private final int[] reloads = new int[1];

    private final BroadcastReceiver reloadCounter = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            reloads[0]++;
        }
    };

    @Before
    public void countReloads() {
        // Registered before each test so that every push's broadcast is counted once the looper
        // runs.
        app.registerReceiver(reloadCounter, new IntentFilter("reloadnotices"));
    }

    /** Hands the service a message whose "data" entry holds this payload, as the push does. */
    private void push(String payload) {
        // A fresh service for each push, so nothing carries over between pushes inside the service
        // object.
        MessagingService service = Robolectric.setupService(MessagingService.class);
        service.onMessageReceived(new RemoteMessage.Builder("pgei").addData("data", payload).build());
        shadowOf(android.os.Looper.getMainLooper()).idle(); // delivers the broadcast
    }

    /** The stored unread notices as "id|title|message;" each. */
    private String stored() {
        StringBuilder rows = new StringBuilder();
        // Columns 1 to 3 of each unread notice are its id, title and message; column 0 is not
        // read.
        try (Cursor c = new DataBaseHelper(app).getNotices()) {
            while (c.moveToNext()) rows.append(c.getString(1)).append('|').append(c.getString(2)).append('|').append(c.getString(3)).append(';');
        }
        return rows.toString();
    }

    /** The posted notifications as "title|text" and the activity each one opens. */
    private String notified() {
        StringBuilder out = new StringBuilder();
        for (Notification n : shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications()) {
            // The intent saved in the notification's PendingIntent, which is the activity that
            // tapping it would start.
            Intent open = shadowOf(n.contentIntent).getSavedIntent();
            out.append(n.extras.getString(Notification.EXTRA_TITLE)).append('|').append(n.extras.getCharSequence(Notification.EXTRA_TEXT))
                    .append(" -> ").append(open.getComponent().getShortClassName()).append(' ').append(open.getStringExtra("title"));
        }
        return out.toString();
    }

    @Test
    public void aNewNoticeIsStoredAnnouncedAndNotifiedOpeningTheNoticeBoard() {
        // A set user ID means someone is logged in, so the notification opens the notice board
        // directly.
        AppData.userID = "101";
        push("{\"id\":\"77\",\"title\":\"Sports day moved\",\"message\":\"Now on Friday.\"}");
        assertEquals("77|Sports day moved|Now on Friday.;", stored());
        assertEquals(1, reloads[0]);
        assertEquals("Sports day moved|Now on Friday. -> .noticeboard.NoticeBoard Sports day moved", notified());
        // A logged-in push leaves the launch flag empty.
        assertEquals("", AppData.noticeActivity);

        // tapping it shows the pushed notice on the board
        Notification n = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
        // Starting the saved intent shows the pushed title and message in a dialog on the board.
        launch(shadowOf(n.contentIntent).getSavedIntent());
        assertTrue(ShadowDialog.getShownDialogs().stream().anyMatch(d -> d.isShowing()
                && TimeTableTest.showing(d.getWindow().getDecorView(), "Sports day moved")
                && TimeTableTest.showing(d.getWindow().getDecorView(), "Now on Friday.")));
    }

    @Test
    public void aRepeatedIdIsUpdatedAndAMalformedPayloadIgnored() {
        AppData.userID = "101";
        push("{\"id\":\"78\",\"title\":\"Old title\",\"message\":\"m\"}");
        // A second push with the same id replaces the stored row instead of adding one.
        push("{\"id\":\"78\",\"title\":\"New title\",\"message\":\"m2\"}");
        push("{\"title\":\"no id\",\"message\":\"m\"}");
        // Neither malformed push stores anything or broadcasts, so two reloads in all; only one
        // notification remains, with the second push's text.
        push("not json at all");
        assertEquals("78|New title|m2;", stored());
        assertEquals(2, reloads[0]);
        assertEquals("New title|m2 -> .noticeboard.NoticeBoard New title", notified());
    }

    @Test
    public void withNobodyLoggedInTheNotificationOpensTheSplashAndFlagsTheBoard() {
        // With AppData.userID left unset, the notification opens the SplashScreen and the launch
        // flag is set to "launch".
        push("{\"id\":\"79\",\"title\":\"Holiday\",\"message\":\"School closed tomorrow.\"}");
        assertEquals("Holiday|School closed tomorrow. -> .SplashScreen Holiday", notified());
        assertEquals("launch", AppData.noticeActivity);
    }
}
