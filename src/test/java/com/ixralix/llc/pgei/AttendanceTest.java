/*
 * Checks the attendance screen, opened from the student home's first tile, against status words
 * rebuilt from the server's own tables. It also moves one month back and two forward, and checks
 * the summary counts against StudentHomeTest.monthCounts. A second test logs in normally, then
 * gives the screen a user ID the server does not know. Both tests read the server's tables live,
 * so expected values follow whatever rows the server holds.
 */
package com.ixralix.llc.pgei;

import static com.ixralix.llc.pgei.StudentHomeTest.tap;
import static com.ixralix.llc.pgei.StudentHomeTest.text;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.ixralix.llc.pgei.attendance.AttendanceActivity;
import com.ixralix.llc.pgei.control.AppData;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.time.YearMonth;
import java.time.format.DateTimeFormatter;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/** The user's attendance month by month, opened from the student home's attendance tile. */
public class AttendanceTest extends AppTestBase {

    /** The status word of each day of the month, worked out from the server's rows for student 101. */
    private Map<String, String> expectedWords(YearMonth month) {
        // Later loops overwrite earlier ones. Attendance wins over holidays, holidays over events,
        // and events over the "No Record" default.
        Map<String, String> words = new HashMap<>();
        Set<Integer> weekoffs = new HashSet<>();
        // Weekoff "day" values are matched against java.time's ISO day numbers, 1 for Monday to 7
        // for Sunday. A row with day 7 therefore marks every Sunday of the month as "Week Off".
        for (Map<String, String> w : server.table("weekoffs")) weekoffs.add(Integer.parseInt(w.get("day")));
        for (int d = 1; d <= month.lengthOfMonth(); d++) {
            words.put(month.atDay(d).toString(), weekoffs.contains(month.atDay(d).getDayOfWeek().getValue()) ? "Week Off" : "No Record");
        }
        for (Map<String, String> e : server.table("events")) {
            // An event replaces only "No Record", so a week-off keeps its word. An event dated
            // outside the month finds no entry (null) and is skipped.
            if (words.get(e.get("date")) != null && words.get(e.get("date")).equals("No Record")) {
                words.put(e.get("date"), "Event: " + e.get("title"));
            }
        }
        for (Map<String, String> h : server.table("holidays")) {
            // Unlike events, holidays replace any day of the month, week-offs included. Dates
            // outside the month are ignored.
            if (words.containsKey(h.get("date"))) words.put(h.get("date"), "Holiday: " + h.get("title"));
        }
        for (Map<String, String> a : server.table("attendance")) {
            if (a.get("userType").equals("student") && a.get("userID").equals("101") && words.containsKey(a.get("date"))) {
                // Status "1" maps to Present, "2" to Absent, and any other value to Leave. Only
                // rows for student 101, the account logged in by the tests, are used.
                words.put(a.get("date"), a.get("status").equals("1") ? "Present" : a.get("status").equals("2") ? "Absent" : "Leave");
            }
        }
        return words;
    }

    /** Waits for the month's list and checks every day's date and status word. */
    private void checkMonth(AttendanceActivity screen, YearMonth month) {
        assertEquals(month.format(DateTimeFormatter.ofPattern("MMMM yyyy", Locale.ENGLISH)), text(screen, R.id.txtMonth));
        ListView list = screen.findViewById(R.id.attendanceList);
        // Rows are read only once there is one row per day and the summary is filled; a 30-day
        // month needs 30 rows.
        waitFor(month + " listed", () -> list.getAdapter().getCount() == month.lengthOfMonth()
                && !text(screen, R.id.txtSummary).isEmpty());
        Map<String, String> words = expectedWords(month);
        for (int d = 1; d <= month.lengthOfMonth(); d++) {
            View row = list.getAdapter().getView(d - 1, null, list);
            assertEquals(month.atDay(d).format(DateTimeFormatter.ofPattern("dd MMM yyyy", Locale.ENGLISH)), text(row, R.id.txtDate));
            assertEquals(month.atDay(d).toString(), words.get(month.atDay(d).toString()), text(row, R.id.txtStatus));
        }
    }

    @Test
    public void attendanceTileListsEveryDayOfTheMonthAndMovesBetweenMonths() {
        Student_HomeActivity home = launch(loginAs("student@pgei.test", "stud123"));
        // The next assertion confirms that tile 0 opens AttendanceActivity.
        tap(home.mainGridView, 0);
        Intent intent = nextStarted(home);
        assertEquals(AttendanceActivity.class.getName(), intent.getComponent().getClassName());
        AttendanceActivity screen = launch(intent);
        YearMonth now = YearMonth.now();
        checkMonth(screen, now);
        int[] counts = StudentHomeTest.monthCounts(server, "student", "101");
        // Only the summary's text before "   Holidays" is compared, so the holiday part is not
        // checked here.
        assertEquals("Present: " + counts[0] + "   Absent: " + counts[1] + "   Leave: " + counts[2],
                text(screen, R.id.txtSummary).substring(0, text(screen, R.id.txtSummary).indexOf("   Holidays")));

        screen.findViewById(R.id.btnPrevious).performClick();
        checkMonth(screen, now.minusMonths(1));
        // Previous went to last month. The first Next returns to this month and the second reaches
        // next month, which is the one checked.
        screen.findViewById(R.id.btnNext).performClick();
        screen.findViewById(R.id.btnNext).performClick();
        checkMonth(screen, now.plusMonths(1));
    }

    @Test
    public void anUnknownUserGetsTheServersMessageAndAnEmptyList() {
        loginAs("student@pgei.test", "stud123");
        // The login sets up the session; the user ID is then replaced with 999 before the screen
        // is opened directly, without the home.
        AppData.userID = "999";
        AttendanceActivity screen = launch(new Intent(org.robolectric.RuntimeEnvironment.getApplication(), AttendanceActivity.class));
        waitFor("the error", () -> screen.findViewById(R.id.txtEmpty).getVisibility() == View.VISIBLE);
        assertEquals("User not found", ShadowToast.getTextOfLatestToast());
        assertEquals(0, ((ListView) screen.findViewById(R.id.attendanceList)).getAdapter().getCount());
    }
}
