/*
 * Drives the student home screen under Robolectric after logging in as the seeded student,
 * covering the header, the attendance and fee pie charts with their report dialogs, the notice
 * strip, the shortcut and support grids, the test and quiz dialogs, the tile grid, the header
 * buttons and the floating action menu. Expected figures are recomputed from the same server
 * tables the screen reads (attendance, weekoffs, holidays, fees, paidmonths), so the assertions
 * follow the seed data rather than fixed numbers. TeacherHomeTest and TimeTableTest reuse the
 * static helpers text, latestDialog, frames, tap, monthCounts and workingDays.
 */
package com.ixralix.llc.pgei;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.ixralix.llc.pgei.attendance.AttendanceActivity;
import com.ixralix.llc.pgei.control.AppData;
import com.ixralix.llc.pgei.library.FloatingActionMenu;
import com.ixralix.llc.pgei.library.SubActionButton;
import com.ixralix.llc.pgei.model.NoticeModel;
import com.ixralix.llc.pgei.noticeboard.NoticeBoard;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.time.LocalDate;
import java.time.YearMonth;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import schoolserver.SchoolServer;

/** The student home, reached by logging in as the seeded student. */
public class StudentHomeTest extends AppTestBase {

    /** The texts of these views under root (a view or an activity's window), joined by "|". */
    static String text(Object root, int... ids) {
        // An activity is swapped for its decor view so findViewById searches the whole window. Any
        // other root must be a View, or the cast throws ClassCastException.
        View view = root instanceof Activity ? ((Activity) root).getWindow().getDecorView() : (View) root;
        StringBuilder out = new StringBuilder();
        // The bar is added only once something is in the buffer, so two texts "A" and "B" give
        // "A|B". An empty first text leaves the buffer empty, so no bar goes before the second.
        // Each id must name a TextView under the root, or the cast or the null lookup fails.
        for (int id : ids) out.append(out.length() > 0 ? "|" : "").append(((TextView) view.findViewById(id)).getText());
        return out.toString();
    }

    static View latestDialog() {
        // Reads the dialog shown most recently, so it must be called after the click that opens
        // the dialog under test.
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    /** Lets the windows lay out (frames are delayed tasks in PAUSED mode). */
    static void frames() {
        // Advancing the main looper's clock by 200 ms runs the pending layout passes. Until then
        // findViewByPosition can return null and view positions read zero.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
    }

    static void tap(AdapterView<?> grid, int position) {
        // Builds a fresh item view from the adapter and passes the position as both the position
        // and the id. performItemClick then reaches the grid's OnItemClickListener the way a real
        // tap would.
        grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
    }

    /** [present, absent, leave] in this month's attendance rows of one user. */
    static int[] monthCounts(SchoolServer server, String userType, String userID) {
        // Slot 0 counts status "1", slot 1 counts "2" and slot 2 counts "H".
        int[] counts = new int[3];
        for (Map<String, String> row : server.table("attendance")) {
            // The date must start with the current year-month followed by a dash, so only ISO
            // dates of this month match.
            if (row.get("userType").equals(userType) && row.get("userID").equals(userID)
                    && row.get("date").startsWith(YearMonth.now() + "-")) {
                // Any other status, such as "0" or "P", gives index -1 and is skipped.
                int i = Arrays.asList("1", "2", "H").indexOf(row.get("status"));
                if (i >= 0) counts[i]++;
            }
        }
        return counts;
    }

    /** This month's days less its week-off days (1 = Monday .. 7 = Sunday) and its holidays. */
    static int workingDays(SchoolServer server) {
        YearMonth month = YearMonth.now();
        Set<Integer> off = new HashSet<>();
        // A day listed twice in weekoffs is held once by the set, so it is subtracted only once.
        for (Map<String, String> w : server.table("weekoffs")) off.add(Integer.parseInt(w.get("day")));
        int days = month.lengthOfMonth();
        // Each calendar day whose weekday value is a week-off lowers the count. For example, a
        // 30-day month that starts on a Saturday, with only Sunday (7) off, has 5 Sundays and
        // leaves 25.
        for (int d = 1; d <= month.lengthOfMonth(); d++) {
            if (off.contains(month.atDay(d).getDayOfWeek().getValue())) days--;
        }
        // Every holiday row dated this month removes one more day, even when it falls on a
        // week-off day, so such a day is subtracted twice.
        for (Map<String, String> h : server.table("holidays")) {
            if (h.get("date").startsWith(month + "-")) days--;
        }
        return days;
    }

    private Student_HomeActivity home() {
        // Logs in with the seeded student's credentials and fails early if the login routes
        // anywhere but the student home.
        Intent intent = loginAs("student@pgei.test", "stud123");
        assertEquals(Student_HomeActivity.class.getName(), intent.getComponent().getClassName());
        return launch(intent);
    }

    @Test
    public void loginShowsHeaderAndTheAttendanceReportFromTheServer() {
        Student_HomeActivity home = home();
        assertEquals("Pine Grove Educational Institute|Riya Sharma (Class 5)|Dob: 14 Jun 2015|Father's name: Vikram Sharma"
                + "|Mother's name: Anita Sharma", text(home, R.id.txttitle, R.id.txtStudentName, R.id.txtDob,
                R.id.txtFatherName, R.id.txtMotherName));

        // The chart gains its click listener only after the attendance answer is handled, so this
        // wait gates the count checks that follow.
        waitFor("the attendance chart", home.attendanceChart::hasOnClickListeners);
        int[] counts = monthCounts(server, "student", "101");
        // The pie's centre text carries the present count.
        assertEquals(String.valueOf(counts[0]), home.attendanceChart.getPieChartData().getCenterText1());
        home.attendanceChart.performClick();
        // Kept so the test can later check that pressing View closes the report.
        Dialog report = ShadowDialog.getLatestDialog();
        View d = latestDialog();
        // The report shows working days, then present, absent and leave, in the order of the
        // listed ids.
        assertEquals(workingDays(server) + "|" + counts[0] + "|" + counts[1] + "|" + counts[2], text(d, R.id.txtTotalStudent,
                R.id.txtStdPresentCount, R.id.txtStdAbsentCount, R.id.txtStdLeaveCount));
        d.findViewById(R.id.btnView).performClick();
        assertEquals(AttendanceActivity.class.getName(), nextStarted(home).getComponent().getClassName());
        assertFalse(report.isShowing());

        home.onBackPressed(); // the first back press closes the app
        assertTrue(home.isFinishing());
    }

    @Test
    public void comingBackShowsEachCachedNoticeOnce() throws Exception {
        leaveAndComeBack(loginAs("student@pgei.test", "stud123"));
    }

    @Test
    public void feeReportAddsUpTheServersFeeRows() {
        // The fee figures below are computed for user 101, so the first students row must be that
        // student.
        Map<String, String> student = server.table("students").get(0);
        assertEquals("101", student.get("userID"));
        Set<String> paidMonths = new HashSet<>();
        // monthname is a comma-separated list of month numbers. The set makes a month counted
        // once, even if it appears in two rows or twice in one row.
        for (Map<String, String> p : server.table("paidmonths")) {
            if (p.get("studentID").equals("101")) paidMonths.addAll(Arrays.asList(p.get("monthname").split(",")));
        }
        int route = Integer.parseInt(student.get("route_fare")), lastDue = Integer.parseInt(student.get("dueamt"));
        // Route fare is charged per month. For example, 2 paid months at fare 5 start paid at 10
        // and due at 50, before the class fees.
        int paid = paidMonths.size() * route, due = (12 - paidMonths.size()) * route;
        // Each fee row of the student's class adds all twelve monthly amounts: month m goes to
        // paid if m is a paid month, and to due otherwise.
        for (Map<String, String> fee : server.table("fees")) {
            if (!fee.get("class_id").equals(student.get("class_id"))) continue;
            for (int m = 1; m <= 12; m++) {
                int amount = Integer.parseInt(fee.get("month" + m));
                if (paidMonths.contains(String.valueOf(m))) paid += amount; else due += amount;
            }
        }
        // Guards that the seed data exercises every figure, since zeros would let the dialog check
        // pass without testing anything.
        assertTrue(paid > 0 && due > 0 && lastDue > 0);

        Student_HomeActivity home = home();
        waitFor("the fee chart", home.feeChart::hasOnClickListeners);
        assertEquals(String.valueOf(paid), home.feeChart.getPieChartData().getCenterText1());
        home.feeChart.performClick();
        // The total is paid plus due, and the total due adds the last due. For example, paid 82,
        // due 770 and last due 100 give "₹852|₹82|₹770|₹100|₹870".
        assertEquals(String.format("₹%d|₹%d|₹%d|₹%d|₹%d", paid + due, paid, due, lastDue, due + lastDue), text(latestDialog(),
                R.id.txtTotalFee, R.id.txtPaid, R.id.txtCurrentDue, R.id.txtLastDue, R.id.txtTotalDue));
    }

    @Test
    public void noticeStripShortcutsAndSupportContactsComeFromTheServer() {
        Student_HomeActivity home = home();
        // The strip ends with a "View All" tile, so waiting for more than one item waits for real
        // notices to arrive.
        waitFor("the notice strip", () -> home.noticeAdapter.getItemCount() > 1);
        List<String> titles = new ArrayList<>();
        // NoticeModel.noticeList is the static list the strip's adapter shows.
        for (NoticeModel n : NoticeModel.noticeList) titles.add(n.title);
        // the newest eight the student may see (not the teachers' nor class 6's), then the "View All" tile
        assertEquals(Arrays.asList("Library week", "Study material: place value", "Daily notes: English",
                "Science classwork: plants", "Maths homework: fractions", "Parent teacher meeting", "Exam schedule",
                "Annual sports day", "View All"), titles);
        // Lays the strip out so that the view at position 0 exists.
        frames();
        assertEquals("Library week", text(home.noticeScrollRecycler.getLayoutManager().findViewByPosition(0),
                R.id.txtHomeNoticeTitle));

        waitFor("the shortcuts", () -> home.gridView.getAdapter().getCount() == 4);
        assertEquals(View.VISIBLE, home.findViewById(R.id.gridLayout).getVisibility());
        // Builds the item view straight from the adapter, so no layout pass is needed to read the
        // label.
        assertEquals("Results", text(home.gridView.getAdapter().getView(1, null, home.gridView), R.id.textView));
        tap(home.gridView, 1);
        assertEquals("viewmarks/student", nextStarted(home).getStringExtra("url"));

        waitFor("the support contacts", () -> home.gridViewcallmgt.getAdapter().getCount() == 4);
        tap(home.gridViewcallmgt, 1); // the accounts department
        Intent dial = nextStarted(home);
        // An ACTION_VIEW intent with a tel: URI opens the dialer with the number without placing a
        // call.
        assertEquals(Intent.ACTION_VIEW, dial.getAction());
        assertEquals("tel:9811100002", dial.getDataString());
    }

    @Test
    public void testDetailsShowTheDurationAndStartOpensTheTestPage() {
        Student_HomeActivity home = home();
        waitFor("the tests and quizzes", () -> home.gridtestpaper.getAdapter().getItemCount() == 2
                && home.gridtestquiz.getAdapter().getItemCount() == 2);
        // Position 1 may lie off screen, so the test scrolls and then lays out before
        // findViewByPosition can return its view.
        home.gridtestpaper.scrollToPosition(1);
        frames();
        home.gridtestpaper.getLayoutManager().findViewByPosition(1).performClick(); // costs 50, lasts 30 minutes
        View d = latestDialog();
        // The start date is expected to be today, formatted day-month-year with dashes.
        assertEquals("Science weekly test|Duration : 30 Min|Total Question : 15|Start Date : "
                + LocalDate.now().format(DateTimeFormatter.ofPattern("dd-MM-yyyy")),
                text(d, R.id.txtTestTitle, R.id.txtHours, R.id.txtTotalQuestion, R.id.txtStarttime));
        d.findViewById(R.id.btnStartTest).performClick();
        Intent start = nextStarted(home);
        assertEquals(MainActivity.class.getName(), start.getComponent().getClassName());
        assertEquals("starttest/test/SC5W2", start.getStringExtra("url"));

        // The first quiz's dialog replaces the test's as the latest one.
        home.gridtestquiz.getLayoutManager().findViewByPosition(0).performClick();
        assertEquals("Duration : 10 Min", text(latestDialog(), R.id.txtHours));
    }

    @Test
    public void tilesAndButtonsOpenTheirScreens() {
        Student_HomeActivity home = home();
        // The tile grid has 13 entries, so positions 0 to 12 are valid for tap.
        assertEquals(13, home.mainGridView.getAdapter().getCount());
        tap(home.mainGridView, 0);
        assertEquals(AttendanceActivity.class.getName(), nextStarted(home).getComponent().getClassName());
        tap(home.mainGridView, 3);
        assertEquals("classroutine/student", nextStarted(home).getStringExtra("url"));
        // The last tile opens a dialog of notice kinds rather than a screen. Its add-notice entry
        // is hidden for a student.
        tap(home.mainGridView, 12);
        View d = latestDialog();
        assertEquals(View.GONE, d.findViewById(R.id.addnotice).getVisibility());
        d.findViewById(R.id.circular).performClick();
        assertEquals("noticeboard/student/1/circular", nextStarted(home).getStringExtra("url"));
        tap(home.mainGridView, 1);
        latestDialog().findViewById(R.id.classwork).performClick();
        assertEquals("classwork/assignment", nextStarted(home).getStringExtra("url"));

        home.findViewById(R.id.btnTimeTable).performClick();
        Intent timetable = nextStarted(home);
        assertEquals(com.ixralix.llc.pgei.timetable.TimeTable.class.getName(), timetable.getComponent().getClassName());
        // The timetable is opened for the student's class, which is "1".
        assertEquals("1", timetable.getStringExtra("classID"));
        home.findViewById(R.id.btnSearch).performClick();
        assertEquals("student", nextStarted(home).getStringExtra("activity"));
        home.findViewById(R.id.profile).performClick();
        assertEquals("profile/student", nextStarted(home).getStringExtra("url"));
        home.findViewById(R.id.logout).performClick();
        Intent login = nextStarted(home);
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertTrue(home.isFinishing());
        // Logout clears AppData.userID to an empty string, as well as starting the login screen
        // and finishing the home.
        assertEquals("", AppData.userID);
    }

    @Test
    public void floatingMenuPutsItsButtonsOnTheArcAndATapWhileOpenOnlyClosesIt() {
        Student_HomeActivity home = home();
        // Slot 0 counts opens and slot 1 counts closes. An array lets the anonymous listener
        // change them.
        int[] changes = new int[2];
        home.fam.setStateChangeListener(new FloatingActionMenu.MenuStateChangeListener() {
            @Override public void onMenuOpened(FloatingActionMenu menu) { changes[0]++; }
            @Override public void onMenuClosed(FloatingActionMenu menu) { changes[1]++; }
        });
        home.fab.performClick();
        home.fam.open(true); // already open: nothing happens
        assertEquals(1, changes[0]);
        ViewGroup content = home.findViewById(android.R.id.content);
        List<View> subs = new ArrayList<>();
        // While the menu is open, its sub-buttons are children of the activity's content view, so
        // they are found there by type.
        for (int i = 0; i < content.getChildCount(); i++) {
            if (content.getChildAt(i) instanceof SubActionButton) subs.add(content.getChildAt(i));
        }
        assertEquals(5, subs.size());
        frames();
        // The centre of the main button in its parent's coordinates, which is the arc's centre.
        float x = home.fab.getLeft() + home.fab.getWidth() / 2f, y = home.fab.getTop() + home.fab.getHeight() / 2f;
        for (int i = 0; i < 5; i++) { // first at startAngle, last at endAngle, evenly between
            View sub = subs.get(i);
            // Five buttons split the arc into four equal steps, the i-th at i/4 of the way from
            // startAngle to endAngle. With angles 180 and 270, they would sit at 180, 202.5, 225,
            // 247.5 and 270 degrees.
            double angle = Math.toRadians(AppData.startAngle + (AppData.endAngle - AppData.startAngle) * i / 4.0);
            // The 1.5 px tolerance absorbs the rounding of view positions to whole pixels.
            assertEquals(x + AppData.radious * Math.cos(angle), sub.getLeft() + sub.getWidth() / 2f, 1.5);
            assertEquals(y + AppData.radious * Math.sin(angle), sub.getTop() + sub.getHeight() / 2f, 1.5);
        }

        // Tapping a tile while the menu is open only closes it: no screen starts and every
        // sub-button is detached.
        tap(home.mainGridView, 0);
        home.fam.close(true); // already closed: nothing happens
        assertEquals(1, changes[1]);
        assertNull(shadowOf(home).getNextStartedActivity());
        for (View sub : subs) assertNull(sub.getParent());

        home.fab.performClick();
        // Reopens the menu so the first sub-button can be tapped. It opens the notice board and
        // leaves the menu closed.
        subs.get(0).performClick();
        assertEquals(NoticeBoard.class.getName(), nextStarted(home).getComponent().getClassName());
        assertFalse(home.fam.isOpen());
    }
}
