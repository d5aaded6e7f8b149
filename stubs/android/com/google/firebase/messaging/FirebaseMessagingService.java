/*
 * Stand-in for com.google.firebase.messaging.FirebaseMessagingService of Firebase Cloud Messaging,
 * which no registry serves here; the README names it among the stand-ins.
 * A plain Service: nothing delivers pushes to it on its own. Whoever has a message (a test, or a
 * start program) creates the service and hands it over with onMessageReceived(RemoteMessage).
 */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public abstract class FirebaseMessagingService extends Service {

    /** Called with each pushed message; the app's service overrides it. Does nothing here. */
    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    /** Called when the push registration token changes. Does nothing here. */
    public void onNewToken(String token) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
