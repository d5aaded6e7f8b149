/*
 * Robolectric tests for the intro slides. The screen is reached either through a first-run splash,
 * with permissions granted and the 1.5 s delay idled, or through the login's document button.
 * state turns the screen into a short string: the slide number taken from the image's drawable,
 * followed by the visible buttons. Tests move through the slides with Continue, the arrows or
 * synthetic swipes on the image. Got it and Skip both store "displayed"; Got it opens login, while
 * Skip from the document button opens the stored user's home with refreshed AppData and web
 * session.
 */
package com.ixralix.llc.pgei;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.ixralix.llc.pgei.control.AppData;
import com.ixralix.llc.pgei.databasehelper.DataStoring;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/** The intro slides shown on the first run (and from the login's document button). */
public class SlidesTest extends AppTestBase {

    private final DataStoring stored = new DataStoring(RuntimeEnvironment.getApplication());

    /** The slide shown (1-4) and which of left arrow, right arrow, Skip, Continue, Got it are visible. */
    private static String state(SlidesActivity slides) {
        // The slide shown is identified by the drawable resource the image background was created
        // from, and a match at index i appends the digit i + 1.
        int shown = shadowOf(slides.findViewById(R.id.imageview).getBackground()).getCreatedFromResId();
        int[] slideImages = {R.drawable.slide1, R.drawable.slide2, R.drawable.slide3, R.drawable.slide4};
        StringBuilder state = new StringBuilder();
        for (int i = 0; i < slideImages.length; i++) {
            if (slideImages[i] == shown) {
                state.append(i + 1);
            }
        }
        // Names and ids are paired by index, and their order fixes the string's order, as in "2 <
        // > skip continue".
        String[] names = {"<", ">", "skip", "continue", "gotit"};
        int[] ids = {R.id.btnLeftArrow, R.id.btnRightArrow, R.id.btnSkip, R.id.btncontinue, R.id.btnGotit};
        for (int i = 0; i < ids.length; i++) {
            if (slides.findViewById(ids[i]).getVisibility() == View.VISIBLE) {
                state.append(' ').append(names[i]);
            }
        }
        return state.toString();
    }

    /** The id of the n-th web session the server handed out ("" before). */
    private String session(int n) {
        // Returns "" while the server holds n or fewer sessions, so waiting on a session not yet
        // created keeps polling instead of throwing.
        return server.table("websessions").size() > n ? server.table("websessions").get(n).get("session_id") : "";
    }

    private static void click(SlidesActivity slides, int id, int times) {
        for (int i = 0; i < times; i++) {
            slides.findViewById(id).performClick();
        }
    }

    /** A quick finger move across the slide image, from (fromX, fromY) to (toX, toY). */
    private static void swipe(SlidesActivity slides, float fromX, float fromY, float toX, float toY) {
        View image = slides.findViewById(R.id.imageview);
        // Every event shares this down time and the event times advance 10 ms per step, so the
        // whole move takes 40 ms.
        long down = SystemClock.uptimeMillis();
        image.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, fromX, fromY, 0));
        for (int step = 1; step <= 4; step++) {
            // The path is split into four equal steps. For example, 300 to 40 gives x values of
            // 235, 170, 105 and 40, while 200 to 210 gives y values of 202.5, 205, 207.5 and 210.
            float x = fromX + (toX - fromX) * step / 4, y = fromY + (toY - fromY) * step / 4;
            // Only the fourth step lifts the finger; the first three are moves.
            int action = step == 4 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            image.dispatchTouchEvent(MotionEvent.obtain(down, down + 10 * step, action, x, y, 0));
        }
    }

    private static SlidesActivity firstRunSlides() {
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        String[] asked = shadowOf(splash).getLastRequestedPermission().requestedPermissions;
        // Granted in the shadow application as well as in the callback, whose results are all 0,
        // which is PERMISSION_GRANTED.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked);
        splash.onRequestPermissionsResult(SplashScreen.MULTIPLE_PERMISSIONS, asked, new int[asked.length]);
        // The splash opens its next screen only after this 1.5 s delay.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        return launch(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void continueWalksTheSlidesToGotItWhichOpensLogin() {
        SlidesActivity slides = firstRunSlides();
        // The first slide hides the left arrow.
        assertEquals("1 > skip continue", state(slides));
        click(slides, R.id.btncontinue, 1);
        // The pattern accepts any arrows after the digit; only the slide number and Skip and
        // Continue are pinned down.
        assertTrue(state(slides).matches("2.* skip continue"));
        // Two more clicks from slide 2 reach slide 4, the last one.
        click(slides, R.id.btncontinue, 2);
        assertTrue("Got it replaces Skip and Continue on the last slide", state(slides).matches("4[<> ]* gotit"));

        // Nothing is stored until Got it is pressed.
        assertEquals("", stored.getDisplayStatus());
        click(slides, R.id.btnGotit, 1);
        assertEquals("displayed", stored.getDisplayStatus());
        assertEquals(LoginActivity.class.getName(), nextStarted(slides).getComponent().getClassName());
    }

    @Test
    public void arrowsClampAtBothEndsAndSwapTheButtons() {
        SlidesActivity slides = firstRunSlides();
        click(slides, R.id.btnRightArrow, 1);
        assertEquals("2 < > skip continue", state(slides));
        // Five clicks from slide 2 stop at slide 4, so the right arrow clamps at the last slide.
        click(slides, R.id.btnRightArrow, 5);
        assertEquals("4 < gotit", state(slides));
        click(slides, R.id.btnLeftArrow, 1);
        assertEquals("3 < > skip continue", state(slides));
        // Five clicks back from slide 3 stop at slide 1, the other clamp.
        click(slides, R.id.btnLeftArrow, 5);
        assertEquals("1 > skip continue", state(slides));
    }

    @Test
    public void swipesMoveLikeTheArrows() {
        SlidesActivity slides = firstRunSlides();
        // A right-to-left move of 260 px advances one slide, as the right arrow does.
        swipe(slides, 300, 200, 40, 210);
        assertEquals("2 < > skip continue", state(slides));
        for (int i = 0; i < 4; i++) {
            swipe(slides, 300, 200, 40, 210);
        }
        assertEquals("4 < gotit", state(slides));
        // First a mostly vertical move of 350 px upward, then a 10 px sideways move.
        swipe(slides, 150, 400, 160, 50);
        swipe(slides, 20, 200, 30, 205);
        assertEquals("upward swipes and short moves change nothing", "4 < gotit", state(slides));
        for (int i = 0; i < 4; i++) {
            // A left-to-right move goes back. Three moves reach slide 1 and the fourth clamps
            // there.
            swipe(slides, 40, 200, 300, 190);
        }
        assertEquals("1 > skip continue", state(slides));
    }

    @Test
    public void skipMarksTheSlidesShownAndOpensTheStoredUsersHome() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        typeAndLogin(login, "teacher@pgei.test", "teach123");
        assertEquals(Teacher_HomeActivity.class.getName(), nextStarted(login).getComponent().getClassName());
        waitFor("the login's web session", () -> stored.getSessionId()[0].equals(session(0)));
        // Cleared so that the values checked after Skip must come from the stored user rather than
        // from this login.
        AppData.userType = AppData.userID = "";

        // The document button shows the slides again outside the first run.
        login.findViewById(R.id.btnDocument).performClick();
        SlidesActivity slides = launch(shadowOf(login).getNextStartedActivity());
        click(slides, R.id.btnSkip, 1);
        assertEquals("displayed", stored.getDisplayStatus());
        Intent home = nextStarted(slides);
        assertEquals(Teacher_HomeActivity.class.getName(), home.getComponent().getClassName());
        assertEquals("Tom Baker", home.getStringExtra("username"));
        assertEquals("teacher", AppData.userType);
        assertEquals("11", AppData.userID);
        // A second web session row shows that Skip also refreshed the session.
        waitFor("the session refresh", () -> stored.getSessionId()[0].equals(session(1)));
    }
}
