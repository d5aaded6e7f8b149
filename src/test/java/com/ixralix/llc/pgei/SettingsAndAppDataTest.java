/*
 * Robolectric tests for the settings screen and for the AppData side effects of login, logout, the
 * rate prompt, the update check and the push token. A fresh DataStoring over the test application
 * is opened before each test, and the assertions read what the activities wrote through it. Some
 * tests set static AppData fields before building a screen, because the screen reads them while it
 * is set up. The rate-prompt test seeds the stored rater values so the prompt is due, presses
 * back, and then answers the dialog. The update test wraps the fake server's "appversions" row so
 * that reads of its version can be counted.
 */
package com.ixralix.llc.pgei;

import static com.ixralix.llc.pgei.AdminHomeTest.target;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.text.format.DateUtils;
import android.view.View;

import com.ixralix.llc.pgei.control.AppData;
import com.ixralix.llc.pgei.databasehelper.DataStoring;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/** The settings and AppData: logout, rate prompt, update check and the push token. */
public class SettingsAndAppDataTest extends AppTestBase {

    /**
     * Reads and writes the same stored data that the activities use, so each test can check their
     * effects directly.
     */
    private DataStoring stored;

    @Before
    public void openStore() {
        stored = new DataStoring(RuntimeEnvironment.getApplication());
    }

    @Test
    public void settingsFromTheAdminDrawerOpenTheSettingsPages() {
        Admin_HomeActivity home = launch(loginAs("admin@pgei.test", "admin123"));
        home.findViewById(R.id.btnsetting).performClick();
        Intent settings = nextStarted(home);
        // The two arrays are paired by index: entries[i] must open MainActivity at pages[i].
        int[] entries = {R.id.documentsetting, R.id.smssetting, R.id.systemsetting};
        String[] pages = {"documentsetting/setting", "smssetting/setting", "systemsetting/setting"};
        for (int i = 0; i < entries.length; i++) {
            // A new settings screen is launched for each entry, because every entry click finishes
            // the screen.
            SettingActivity screen = launch(settings);
            assertEquals(View.VISIBLE, screen.findViewById(entries[i]).getVisibility());
            screen.findViewById(entries[i]).performClick();
            assertEquals("MainActivity " + pages[i], target(nextStarted(screen)));
            assertTrue(screen.isFinishing());
        }
        SettingActivity screen = launch(settings);
        // Home starts MainActivity with an empty page and leaves settings open, while the back
        // button finishes it.
        screen.findViewById(R.id.btnHome).performClick();
        assertEquals("MainActivity ", target(nextStarted(screen)));
        assertFalse(screen.isFinishing());
        screen.findViewById(R.id.backbtn).performClick();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void smsSettingsShowOnlyForAdminAndManagerRoles() {
        String[] roles = {"admin", "Manager", "accountant", "teacher"};
        // Paired with roles by index. "Manager" is capitalised as given and still shows the SMS
        // entry, while "accountant" and "teacher" hide it.
        int[] visibility = {View.VISIBLE, View.VISIBLE, View.GONE, View.GONE};
        for (int i = 0; i < roles.length; i++) {
            // Set before the activity is built, because the visibility is decided during setup.
            AppData.userRole = roles[i];
            SettingActivity screen = Robolectric.buildActivity(SettingActivity.class).setup().get();
            assertEquals(roles[i], visibility[i], screen.findViewById(R.id.smssetting).getVisibility());
        }
    }

    @Test
    public void logoutForgetsTheUserButKeepsTheDevicesState() {
        Admin_HomeActivity home = launch(loginAs("admin@pgei.test", "admin123"));
        // Waits until the home's start-up work has written everything: the dashboard flag is 1, a
        // session id is stored, userData[10] is empty and the token is flagged as sent. Only then
        // is logout known to be clearing real values.
        waitFor("the home's start-up calls", () -> stored.getDashBoardData()[0] == 1 && !stored.getSessionId()[0].isEmpty()
                && stored.getUserData()[10].isEmpty() && stored.getToken()[1].equals("true"));
        // These three values belong to the device rather than the user and must survive logout.
        stored.displaySlides("displayed");
        stored.saveAppRaterTime(1234L, 2, 0);
        String token = stored.getToken()[0];

        home.findViewById(R.id.logout).performClick();
        Intent login = nextStarted(home);
        assertEquals("LoginActivity", target(login));
        assertEquals("", stored.getUserDetail());
        // Joining every array into one string and comparing it with "" checks that each element is
        // empty in a single assertion.
        assertEquals("", String.join("", stored.getUserData()) + String.join("", stored.getAdminData())
                + String.join("", stored.getSessionId()));
        assertEquals(0, stored.getDashBoardData()[0]);
        assertEquals("", AppData.userID + AppData.userType + AppData.clientID + AppData.baseUrl);
        assertEquals("displayed", stored.getDisplayStatus());
        assertEquals(token, stored.getToken()[0]);
        assertEquals(1234L, (long) stored.getAppRaterTime()[0]);
    }

    @Test
    public void ratePromptRateOpensTheStoreAndIsNotAskedAgainLaterResetsNoThanksDeclines() {
        Intent homeIntent = loginAs("admin@pgei.test", "admin123");
        // Button meanings: POSITIVE is Rate, NEUTRAL is Later and NEGATIVE is No thanks.
        Admin_HomeActivity home = promptFor(homeIntent);
        tap(DialogInterface.BUTTON_POSITIVE);
        assertStoreListing(nextStarted(home));
        // Rating leaves a nonzero value in index 2 of the rater data, so the prompt is not due
        // again.
        assertTrue(stored.getAppRaterTime()[2] > 0);
        // With index 2 set, back simply finishes the home, and the rated mark remains.
        home.onBackPressed();
        assertTrue(home.isFinishing());
        assertTrue("still rated after the back press", stored.getAppRaterTime()[2] > 0);

        home = promptFor(homeIntent);
        // Captured before the tap so the reset first-launch time can be checked to be no earlier
        // than now.
        long before = System.currentTimeMillis();
        tap(DialogInterface.BUTTON_NEUTRAL);
        // Later zeroes the launch count in index 1, moves the time in index 0 to now and leaves
        // index 2 at 0. The full wait and count must then pass again before the prompt returns.
        assertEquals(0L, (long) stored.getAppRaterTime()[1]);
        assertTrue(stored.getAppRaterTime()[0] >= before);
        assertEquals(0L, (long) stored.getAppRaterTime()[2]);

        home = promptFor(homeIntent);
        tap(DialogInterface.BUTTON_NEGATIVE);
        // No thanks starts nothing, yet it sets index 2 just as Rate does.
        assertNull(shadowOf(home).getNextStartedActivity());
        assertTrue(stored.getAppRaterTime()[2] > 0);
        home.onBackPressed();
        assertTrue(home.isFinishing());
    }

    /** Opens the home with the prompt due (enough launches and days, not rated) and presses back. */
    private Admin_HomeActivity promptFor(Intent homeIntent) {
        Admin_HomeActivity home = launch(homeIntent);
        // Written after the launch so these values are the ones seen at back press. The time is
        // one day past DAYS_UNTIL_PROMPT, the count is exactly LAUNCHES_UNTIL_PROMPT and the rated
        // flag is 0.
        stored.saveAppRaterTime(System.currentTimeMillis() - (AppData.DAYS_UNTIL_PROMPT + 1) * DateUtils.DAY_IN_MILLIS,
                AppData.LAUNCHES_UNTIL_PROMPT, 0);
        home.onBackPressed();
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(prompt.isShowing());
        assertTrue(shadowOf(prompt).getTitle().toString().startsWith("Rate "));
        return home;
    }

    /** Taps a button of the latest dialog; its listener runs from the main looper. */
    private static void tap(int button) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        // The click's listener runs from the main looper, so the looper is idled before the stored
        // values are checked.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void assertStoreListing(Intent intent) {
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        // The data string must end with the store's details path for this app's package.
        assertTrue(intent.getDataString(), intent.getDataString().endsWith("details?id=com.ixralix.llc.pgei"));
    }

    @Test
    public void updateCheckOffersTheStoreOnlyWhenTheServerHasANewerVersion() {
        AtomicInteger asked = new AtomicInteger();
        // The map copies the first "appversions" row and counts each read of "version", which
        // shows that the server looked the version up. It is a concurrent map because the lookup
        // may happen off the test thread.
        Map<String, String> published = new ConcurrentHashMap<String, String>(server.table("appversions").get(0)) {
            @Override
            public String get(Object key) {
                if ("version".equals(key)) {
                    asked.incrementAndGet();
                }
                return super.get(key);
            }
        };
        server.table("appversions").set(0, published);
        Robolectric.buildActivity(LoginActivity.class).setup().get();
        // With the version unchanged the lookup happens once, and the later count of one dialog
        // shows that no dialog came from this start.
        waitFor("the server asked for the version", () -> asked.get() == 1);

        // Raises the published version so the next LoginActivity start sees a newer one.
        published.put("version", "1.0.1");
        LoginActivity newer = Robolectric.buildActivity(LoginActivity.class).setup().get();
        waitFor("the update dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && "Update available".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())));
        // Exactly one "Update available" dialog was shown across both starts, so the first start,
        // with the old version, showed none.
        assertEquals(1, ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof AlertDialog
                && "Update available".equals(String.valueOf(shadowOf((AlertDialog) d).getTitle()))).count());
        tap(DialogInterface.BUTTON_POSITIVE);
        assertStoreListing(nextStarted(newer));
    }

    @Test
    public void pushTokenIsSentWithTheUserWhenAHomeStarts() {
        // The token is flagged as not sent until a home starts.
        assertEquals("false", stored.getToken()[1]);
        launch(loginAs("admin@pgei.test", "admin123"));
        waitFor("the token sent", () -> stored.getToken()[1].equals("true"));
        assertFalse(stored.getToken()[0].isEmpty());
        // The token kept on the device is the one the server stored on the admin row.
        assertEquals(stored.getToken()[0], server.table("admins").get(0).get("token"));
    }
}
