package com.ixralix.llc.pgei;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.Arrays;

import schoolserver.SchoolServer;

/**
 * Starts the app the way a user does, in Robolectric (its host here): the stand-in school server comes up on
 * loopback, the manifest's launcher activity starts, the user taps "Allow" on the permission request, the 1.5 s
 * splash delay passes, and the screen reached is printed. Not part of the test run: the README names the command.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        // Port 0 lets the system pick a free port unless -Dport is given, so two runs never clash.
        SchoolServer server = SchoolServer.start(Integer.getInteger("port", 0));
        // Set before any activity is built, so anything that reads it during startup sees the
        // loopback URL.
        System.setProperty("school.server", server.url());
        try {
            SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
            // The grant covers exactly what the splash asked for, so nothing in this step depends
            // on the manifest's permission list.
            String[] asked = shadowOf(splash).getLastRequestedPermission().requestedPermissions;
            // The grant comes before the callback so that permission checks made inside the
            // callback already report the permissions as granted.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked);
            int[] allowed = new int[asked.length];
            Arrays.fill(allowed, PackageManager.PERMISSION_GRANTED);
            // Robolectric never answers a permission request by itself, so the "Allow" tap is
            // delivered by hand.
            splash.onRequestPermissionsResult(SplashScreen.MULTIPLE_PERMISSIONS, asked, allowed);
            // The main looper is paused. Only tasks due within 1500 ms run, so a shorter wait
            // leaves no next activity recorded.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));

            // The shadow only records the intent; the screen it names is built here with that same
            // intent, so its extras still reach it.
            Intent next = shadowOf(splash).getNextStartedActivity();
            Activity reached = Robolectric.buildActivity(
                    Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
            System.out.println("Stand-in school server: " + server.url());
            System.out.println("Permissions allowed: " + String.join(", ", asked));
            System.out.println("Screen reached: " + reached.getClass().getSimpleName());
        } finally {
            // The server stops even when a step throws, so its port and threads are released.
            server.stop();
        }
    }
}
