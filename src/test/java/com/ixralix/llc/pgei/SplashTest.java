/*
 * Robolectric tests for the launcher splash. startSplash builds the screen and answers its
 * permission request, all granted or all denied, then drains the system permission screen from the
 * started queue. routed idles the main looper for 1.5 s and returns what the splash then started.
 * The route goes to the slides while they have not been displayed, to login afterwards, and to the
 * stored user's home when a login is kept, with AppData refilled and a new web session. newProcess
 * clears the static AppData fields so that only the stored data carries over, as after a real
 * process restart. The last test sets the display qualifiers and checks the screen size and the
 * floating-menu dimensions written to AppData.
 */
package com.ixralix.llc.pgei;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.ixralix.llc.pgei.control.AppData;
import com.ixralix.llc.pgei.databasehelper.DataStoring;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;
import java.util.Map;

/** The launcher screen asks for its permissions, then after 1.5 s routes by first run and stored role. */
public class SplashTest extends AppTestBase {

    private final DataStoring stored = new DataStoring(RuntimeEnvironment.getApplication());

    /** Starts the splash; when it asks for permissions the user answers (all allowed or all denied). */
    private SplashScreen startSplash(boolean allow) {
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        PermissionsRequest asked = shadowOf(splash).getLastRequestedPermission();
        // Null when the splash asked for nothing, as on a later run once the permissions are held.
        if (asked != null) {
            int[] results = new int[asked.requestedPermissions.length];
            Arrays.fill(results, allow ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
            if (allow) {
                // Granted in the shadow application too, so the next splash finds the permissions
                // held and does not ask again.
                shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked.requestedPermissions);
            }
            splash.onRequestPermissionsResult(SplashScreen.MULTIPLE_PERMISSIONS, asked.requestedPermissions, results);
        }
        Intent request; // the system's permission screen is a started activity too: answered, so forgotten
        // The permission request also shows up as a started activity, and it is drained here so
        // that routed returns only the splash's own next screen.
        while ((request = shadowOf(splash).getNextStartedActivity()) != null) {
            assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, request.getAction());
        }
        return splash;
    }

    /** Lets the splash delay pass and returns the screen it opened (null: none). */
    private static Intent routed(SplashScreen splash) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        return shadowOf(splash).getNextStartedActivity();
    }

    /** The app process starts again: nothing but the stored data is left of the last run. */
    private static void newProcess() {
        // Only the static fields are reset; whatever DataStoring holds is kept.
        AppData.userType = AppData.userID = AppData.userRole = AppData.clientID = AppData.branchID = "";
        AppData.apikey = AppData.imstheme = AppData.schoolName = AppData.schoolLogo = AppData.baseUrl = "";
    }

    private Map<String, String> account(String table, String email) {
        // get() throws when no row has this email, which fails the test at once.
        return server.table(table).stream().filter(r -> email.equals(r.get("email"))).findFirst().get();
    }

    private long sessionsOf(String userID, String userType) {
        // Counts the sessions matching both the user id and the type, so users of different types
        // never mix.
        return server.table("websessions").stream()
                .filter(r -> userID.equals(r.get("userID")) && userType.equals(r.get("userType"))).count();
    }

    @Test
    public void firstRunShowsSlidesAfterTheDelayAndLaterRunsGoToLogin() {
        SplashScreen splash = startSplash(true);
        assertTrue(Arrays.asList(shadowOf(splash).getLastRequestedPermission().requestedPermissions).containsAll(Arrays.asList(
                Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1400));
        // Checked after 1.4 s; routed then idles another 1.5 s, well past the delay.
        assertNull("nothing opens before 1.5 s", shadowOf(splash).getNextStartedActivity());
        assertFalse(splash.isFinishing());
        Intent next = routed(splash);
        assertEquals(SlidesActivity.class.getName(), next.getComponent().getClassName());
        assertTrue("the splash closes behind it", splash.isFinishing());

        // The user skips the slides; from then on the splash opens the login (no permission asked again).
        SlidesActivity slides = launch(next);
        slides.findViewById(R.id.btnSkip).performClick();
        assertEquals(LoginActivity.class.getName(), nextStarted(slides).getComponent().getClassName());
        SplashScreen again = startSplash(true);
        // The permissions were granted on the first run, so nothing is requested now.
        assertNull(shadowOf(again).getLastRequestedPermission());
        assertEquals(LoginActivity.class.getName(), routed(again).getComponent().getClassName());
    }

    @Test
    public void deniedPermissionsAreNamedAndTheSplashRoutesOn() {
        SplashScreen splash = startSplash(false);
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().startsWith("Permissions denied:"));
        // Even with every permission denied, the splash still routes to the slides.
        assertEquals(SlidesActivity.class.getName(), routed(splash).getComponent().getClassName());

        // The first permission allowed and a later one denied: only that one is named.
        splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        String[] asked = shadowOf(splash).getLastRequestedPermission().requestedPermissions;
        // Pulls the system permission screen off the started queue so routed later sees only the
        // slides.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(splash).getNextStartedActivity().getAction());
        // The results array starts as all 0, which is PERMISSION_GRANTED, and only the last entry
        // is set to denied.
        int[] results = new int[asked.length];
        results[asked.length - 1] = PackageManager.PERMISSION_DENIED;
        splash.onRequestPermissionsResult(SplashScreen.MULTIPLE_PERMISSIONS, asked, results);
        // The toast names only the denied permission, after a newline.
        assertEquals("Permissions denied:\n" + asked[asked.length - 1], ShadowToast.getTextOfLatestToast());
        assertEquals(SlidesActivity.class.getName(), routed(splash).getComponent().getClassName());
    }

    @Test
    public void storedAdministratorOpensAdminHomeWithFreshSessionAndDashboard() {
        // With the slides marked as displayed, the splash routes by the stored login.
        stored.displaySlides("displayed");
        assertEquals(Admin_HomeActivity.class.getName(), loginAs("admin@pgei.test", "admin123").getComponent().getClassName());
        waitFor("the login's web session", () -> !stored.getSessionId()[0].isEmpty());
        String loginSession = stored.getSessionId()[0];
        assertEquals("no dashboard before the splash loads it", 0, stored.getDashBoardData()[0]);
        // Logging in alone leaves the dashboard unloaded; the splash's start of the admin home is
        // what loads it.
        newProcess();

        Intent home = routed(startSplash(true));
        Map<String, String> admin = account("admins", "admin@pgei.test");
        assertEquals(Admin_HomeActivity.class.getName(), home.getComponent().getClassName());
        assertEquals(admin.get("firstName") + " " + admin.get("lastName"), home.getStringExtra("username"));
        assertEquals(admin.get("image"), home.getStringExtra("imgpath"));
        assertEquals("admin@pgei.test", home.getStringExtra("email"));
        assertEquals("admin123", home.getStringExtra("password"));
        // clientID and branchID both come back as "1", and baseUrl is the fake server's url.
        assertArrayEquals(new String[]{"admin", admin.get("userID"), admin.get("apikey"), "1", "1", admin.get("userRole"), server.url()},
                new String[]{AppData.userType, AppData.userID, AppData.apikey, AppData.clientID, AppData.branchID, AppData.userRole, AppData.baseUrl});
        // The school name is restored from the first element of getSchoolLogo().
        assertEquals(stored.getSchoolLogo()[0], AppData.schoolName);
        assertFalse(AppData.schoolName.isEmpty());
        assertEquals("the header's logo", server.url() + "admin/uploads/school/logo.png", AppData.schoolLogo);

        // The splash's direct login must replace the session id that the login stored.
        waitFor("the directlogin session refresh", () -> !stored.getSessionId()[0].equals(loginSession));
        String session = stored.getSessionId()[0];
        // Index 1 holds the session cookie name.
        assertEquals("pgei_session", stored.getSessionId()[1]);
        assertTrue(server.table("websessions").stream().anyMatch(r -> session.equals(r.get("session_id"))
                && admin.get("userID").equals(r.get("userID")) && "admin".equals(r.get("userType"))));

        // Dashboard layout: index 0 is the loaded flag, index 1 is 1, index 2 is the teacher
        // count, index 6 is the student count and index 11 is the school's max_sms.
        waitFor("the dashboard", () -> stored.getDashBoardData()[0] == 1);
        int[] dashboard = stored.getDashBoardData();
        assertEquals(1, dashboard[1]);
        assertEquals(server.table("teachers").size(), dashboard[2]);
        assertEquals(server.table("students").size(), dashboard[6]);
        assertEquals(Integer.parseInt(server.table("schools").get(0).get("max_sms")), dashboard[11]);
    }

    @Test
    public void storedInstructorAndStudentOpenTheirHomes() {
        stored.displaySlides("displayed");
        // Each row holds, in order: the email, the password, the server table, the user type and
        // the expected home class.
        Object[][] roles = {{"teacher@pgei.test", "teach123", "teachers", "teacher", Teacher_HomeActivity.class},
                {"student@pgei.test", "stud123", "students", "student", Student_HomeActivity.class}};
        for (Object[] role : roles) {
            Map<String, String> user = account((String) role[2], (String) role[0]);
            String userType = (String) role[3];
            loginAs((String) role[0], (String) role[1]);
            // Exactly one session means the login finished; the splash's refresh must then add a
            // second.
            waitFor("the login's web session", () -> sessionsOf(user.get("userID"), userType) == 1);
            newProcess();

            Intent home = routed(startSplash(true));
            assertEquals(((Class<?>) role[4]).getName(), home.getComponent().getClassName());
            assertEquals(user.get("firstName") + " " + user.get("lastName"), home.getStringExtra("username"));
            assertEquals(role[1], home.getStringExtra("password"));
            assertArrayEquals(new String[]{userType, user.get("userID"), user.get("apikey"), "1", "1", server.url()},
                    new String[]{AppData.userType, AppData.userID, AppData.apikey, AppData.clientID, AppData.branchID, AppData.baseUrl});
            waitFor("the " + userType + "'s session refresh", () -> sessionsOf(user.get("userID"), userType) == 2);
            // Neither of these roles loads the dashboard, so its flag stays 0.
            assertEquals("only the administrator's start loads the dashboard", 0, stored.getDashBoardData()[0]);
        }
    }

    @Test
    public void screenSizeSetsTheFloatingMenuDimensions() {
        // Robolectric's default display: 320 x 470 dp at 160 dpi, a 3.6" phone.
        Robolectric.buildActivity(SplashScreen.class).setup();
        // 3.6 is the diagonal expected for that display.
        assertEquals(3.6, AppData.screenSize, 1e-9);
        assertArrayEquals(new int[]{100, 100, 300, 270, 360, 0},
                new int[]{AppData.fabDimens, AppData.subfabDimens, AppData.radious, AppData.startAngle, AppData.endAngle, AppData.marginBottom});

        // A 7" tablet (large screen) gets the tablet sizes and a bottom sheet peek height.
        RuntimeEnvironment.setQualifiers("w600dp-h960dp-large-mdpi");
        Robolectric.buildActivity(SplashScreen.class).setup();
        // The tablet's 600 x 960 dp at mdpi gives a diagonal of 7.1.
        assertEquals(7.1, AppData.screenSize, 1e-9);
        assertArrayEquals(new int[]{140, 120, 250, 500},
                new int[]{AppData.fabDimens, AppData.subfabDimens, AppData.radious, AppData.bottomSheetPeekHeigh});
    }
}
