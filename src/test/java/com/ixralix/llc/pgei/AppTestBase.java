package com.ixralix.llc.pgei;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.android.volley.NetworkDispatcher;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.ixralix.llc.pgei.adapters.NoticeAdapter;
import com.ixralix.llc.pgei.addstudent.AddNewStudent;
import com.ixralix.llc.pgei.control.AppData;
import com.ixralix.llc.pgei.model.AttendanceModel;
import com.ixralix.llc.pgei.model.LessonplanModel;
import com.ixralix.llc.pgei.model.NoticeModel;
import com.ixralix.llc.pgei.model.QuiztestModel;
import com.ixralix.llc.pgei.model.ShortCutModel;
import com.ixralix.llc.pgei.model.Studentsuportcell;
import com.ixralix.llc.pgei.model.TimeTableModel;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import schoolserver.SchoolServer;

/**
 * Shared set-up for the tests: the stand-in school server on a free loopback port with the app pointed at it
 * (the "school.server" setting), the app's static session and lists emptied, and helpers that drive the app
 * the way a user does and wait for the server's answers, which Volley delivers through the main looper.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected SchoolServer server;

    @Before
    public void startServer() throws Exception {
        // The app keeps its session and lists in static fields that outlive one test, so every
        // test starts from empty strings and empty lists and from the sizes set here.
        AppData.userType = AppData.userID = AppData.userRole = AppData.clientID = AppData.branchID = "";
        AppData.apikey = AppData.imstheme = AppData.schoolName = AppData.schoolLogo = AppData.layout = "";
        AppData.baseUrl = AppData.noticeActivity = "";
        AppData.noticeDisplaying = false;
        AppData.screenSize = 0;
        AppData.fabDimens = AppData.subfabDimens = 120;
        AppData.radious = 300;
        AppData.startAngle = 270;
        AppData.endAngle = 360;
        AppData.marginBottom = AppData.bottomSheetPeekHeigh = 0;
        NoticeModel.noticeList.clear();
        NoticeAdapter.newNoticesList.clear();
        ShortCutModel.shortCutItemList.clear();
        TimeTableModel.timetableList.clear();
        AttendanceModel.attendanceList.clear();
        QuiztestModel.testDataList.clear();
        QuiztestModel.quizDataList.clear();
        Studentsuportcell.supportCellList.clear();
        LessonplanModel.classList.clear();
        LessonplanModel.subjectList.clear();
        LessonplanModel.lessonList.clear();
        LessonplanModel.topicList.clear();
        ViewLessonPlan.lessonPlanList.clear();
        AddNewStudent.formdata.clear();
        // Port 0 lets the system pick a free port, so parallel or leftover servers cannot clash.
        server = SchoolServer.start(0);
        // This must follow start so that the URL carries the chosen port, and it must come before
        // any screen is built so the app reads the test server.
        System.setProperty("school.server", server.url());
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Runs the main looper (where answers arrive) until the condition holds, failing after 20 s. */
    protected static void waitFor(String what, BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 20_000;
        while (true) {
            // Volley posts answers to the main looper, which Robolectric only runs when told to,
            // so without this idle the condition would never change.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > deadline) {
                fail("timed out waiting for " + what);
            }
            try {
                // The pause lets Volley's network threads do their work between idles.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Runs the action and returns the requests that it queued on the app's Volley queue. */
    protected static List<Request<?>> requestsQueuedBy(Runnable action) {
        List<Request<?>> queued = new ArrayList<>();
        // Only queue events are collected, so a request that finishes during the action is still
        // listed.
        RequestQueue.RequestEventListener listener = (request, event) -> {
            if (event == RequestQueue.RequestEvent.REQUEST_QUEUED) {
                queued.add(request);
            }
        };
        RequestQueue queue = AppData.getRequestQueue(RuntimeEnvironment.getApplication());
        queue.addRequestEventListener(listener);
        try {
            action.run();
        } finally {
            // Removing the listener in finally stops the collecting even when the action throws.
            queue.removeRequestEventListener(listener);
        }
        return queued;
    }

    /** Times the request out again and again as Volley does, asking its policy each time: the policy must give up. */
    protected static void assertRetriesEnd(Request<?> request) {
        // Volley's policy throws once it gives up, so ten calls without a throw count as endless
        // retrying.
        for (int i = 0; i < 10; i++) {
            try {
                request.getRetryPolicy().retry(new TimeoutError());
            } catch (VolleyError given) {
                return;
            }
        }
        fail(request.getUrl() + " is retried without end");
    }

    /**
     * Opens the home that the intent names; once its notice strip is full the user leaves it and comes back while
     * the server is slow: the strip shows the cached notices once each, and no new request threads are started.
     */
    protected void leaveAndComeBack(Intent home) throws Exception {
        Class<? extends Activity> type = Class.forName(home.getComponent().getClassName()).asSubclass(Activity.class);
        ActivityController<? extends Activity> screen = Robolectric.buildActivity(type, home).setup();
        // Nine entries is the full strip loaded from the server.
        waitFor("the notice strip", () -> NoticeModel.noticeList.size() == 9);
        long threads = requestThreads();
        // While the server's monitor is held, its answers are held too, so only the cache can fill
        // the strip during the restart.
        synchronized (server) {
            screen.pause().stop().restart().start();
            assertEquals(8, NoticeModel.noticeList.size());
        }
        // The resume comes outside the monitor so that the server can answer and the strip can
        // refill.
        screen.resume();
        waitFor("the notice strip again", () -> NoticeModel.noticeList.size() == 9);
        // Each started Volley queue adds dispatcher threads, so an unchanged count means that
        // coming back started no new queue.
        assertEquals(threads, requestThreads());
    }

    /** The dispatcher threads of the Volley queues running now. */
    private static long requestThreads() {
        // This counts the dispatchers of every queue in the JVM, not only the app's queue.
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof NetworkDispatcher).count();
    }

    /** Waits for the next activity that {@code from} starts and returns its intent. */
    protected static Intent nextStarted(Activity from) {
        // The one-element array carries the intent out of the lambda.
        final Intent[] next = new Intent[1];
        waitFor("an activity started by " + from.getClass().getSimpleName(),
                () -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
        return next[0];
    }

    /** Creates, starts and resumes the activity that the intent names, as the system would. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T launch(Intent intent) {
        assertNotNull("an intent to launch", intent);
        try {
            // The cast is unchecked, so a caller that expects the wrong type fails at its own
            // assignment.
            Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Types the user name and password on the login screen and taps Login. */
    protected static void typeAndLogin(LoginActivity login, String email, String password) {
        ((EditText) login.findViewById(R.id.txtUsername)).setText(email);
        ((EditText) login.findViewById(R.id.txtPassword)).setText(password);
        login.findViewById(R.id.loginBtn).performClick();
    }

    /** Logs in from a new login screen with an account that has one role and returns the home it opens. */
    protected static Intent loginAs(String email, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        typeAndLogin(login, email, password);
        return nextStarted(login);
    }
}
