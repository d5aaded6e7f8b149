/*
 * Exercises UtilFunctions and the notice cache directly against the test server, outside any home
 * screen. pointAtServer builds a plain Activity to serve as the context and points AppData at the
 * test server with client and branch "1". The network helpers report their results as broadcasts,
 * so broadcast() registers a receiver, runs the call and waits for the intent. extras() then turns
 * its int extras into one space-separated string for a single assertion. Tests change server
 * tables and AppData statics before each call.
 */
package com.ixralix.llc.pgei;

import static com.ixralix.llc.pgei.AdminHomeTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;

import com.android.volley.Request;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.ixralix.llc.pgei.adapters.NoticeAdapter;
import com.ixralix.llc.pgei.attendance.AttendanceActivity;
import com.ixralix.llc.pgei.control.AppData;
import com.ixralix.llc.pgei.control.UtilFunctions;
import com.ixralix.llc.pgei.databasehelper.DataBaseHelper;
import com.ixralix.llc.pgei.databasehelper.DataStoring;
import com.ixralix.llc.pgei.model.NoticeModel;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.DayOfWeek;
import java.time.YearMonth;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/** The rules the screens rest on, through control.UtilFunctions as the screens call it, and the notice cache. */
public class UtilFunctionsTest extends AppTestBase {

    private final UtilFunctions util = new UtilFunctions();
    private Activity screen;

    @Before
    public void pointAtServer() {
        // A bare activity is enough as the context for requests, dialogs, receivers and the
        // database.
        screen = Robolectric.buildActivity(Activity.class).setup().get();
        AppData.baseUrl = server.url();
        AppData.clientID = AppData.branchID = "1";
    }

    @Test
    public void dayOfMonthSuffixes() {
        // 11 to 13 take "th" even though they end in 1 to 3, while 21 to 23 and 31 follow their
        // last digit.
        int[] days = {1, 2, 3, 4, 11, 12, 13, 21, 22, 23, 31};
        String[] suffixes = {"st", "nd", "rd", "th", "th", "th", "th", "st", "nd", "rd", "st"};
        for (int i = 0; i < days.length; i++) {
            assertEquals("day " + days[i], suffixes[i], util.getDayOfMonthSuffix(days[i]));
        }
        // 0 and 32 lie outside a month's days and must throw IllegalArgumentException.
        for (int outOfRange : new int[]{0, 32}) {
            try {
                util.getDayOfMonthSuffix(outOfRange);
                fail("day " + outOfRange + " accepted");
            } catch (IllegalArgumentException expected) {
                // refused
            }
        }
    }

    @Test
    public void weekdayCountsOfAMonth() {
        // June 2024: 30 days from a Saturday; February 2024: 29 days from a Thursday; February 2026: 28 days.
        assertEquals(5, util.countWeekendDays(2024, 6, Calendar.SATURDAY));
        assertEquals(5, util.countWeekendDays(2024, 6, Calendar.SUNDAY));
        assertEquals(4, util.countWeekendDays(2024, 6, Calendar.MONDAY));
        assertEquals(5, util.countWeekendDays(2024, 2, Calendar.THURSDAY));
        assertEquals(4, util.countWeekendDays(2024, 2, Calendar.FRIDAY));
        assertEquals(4, util.countWeekendDays(2026, 2, Calendar.SUNDAY));
        // 8 matches no weekday constant, so no day is counted.
        assertEquals(0, util.countWeekendDays(2024, 6, 8));
    }

    @Test
    public void attendanceCountsStatusesWeekOffsAndHolidays() {
        // A fresh student 900, so the attendance rows added below are the only ones for that user.
        server.table("students").add(row("userID", "900", "clientID", "1", "branchID", "1", "class_id", "1"));
        YearMonth month = YearMonth.now();
        // Days 1 to 8 get three "1", one "2" and two "H". "0" and "P" fall in no count, giving the
        // expected "3 1 2".
        String[] statuses = {"1", "1", "1", "2", "H", "H", "0", "P"};
        for (int day = 1; day <= statuses.length; day++) {
            server.table("attendance").add(row("userType", "student", "userID", "900",
                    "date", month.atDay(day).toString(), "status", statuses[day - 1]));
        }
        // Only Sunday (1) and Saturday (7) remain as week-offs.
        server.table("weekoffs").clear();
        server.table("weekoffs").add(row("clientID", "1", "day", "1"));
        server.table("weekoffs").add(row("clientID", "1", "day", "7"));
        // The expected holidays are this month's holiday rows plus every Monday and Sunday in the
        // month, added without removing overlaps.
        int holidays = (int) server.table("holidays").stream()
                .filter(h -> h.get("date").startsWith(month.toString())).count();
        for (int day = 1; day <= month.lengthOfMonth(); day++) {
            DayOfWeek weekday = month.atDay(day).getDayOfWeek();
            holidays += weekday == DayOfWeek.MONDAY || weekday == DayOfWeek.SUNDAY ? 1 : 0;
        }
        AppData.userType = "student";
        AppData.userID = "900";
        Intent counts = broadcast("attandanceUI", () -> util.getAttendanceCount(screen, new ProgressDialog(screen),
                month.getMonthValue(), month.getYear()));
        assertEquals("3 1 2 " + holidays, extras(counts, "present", "absent", "leave", "holidays"));

        // An unknown user gets a broadcast of zeros rather than no answer.
        AppData.userID = "999";
        counts = broadcast("attandanceUI", () -> util.getAttendanceCount(screen, new ProgressDialog(screen),
                month.getMonthValue(), month.getYear()));
        assertEquals("0 0 0 0", extras(counts, "present", "absent", "leave", "holidays"));
    }

    @Test
    public void feeTotalsCountPaidMonthsOnceAndRouteFarePerMonth() {
        // Clearing the table leaves only the two rows below for class 1.
        server.table("fees").clear();
        Map<String, String> rising = row("class_id", "1"), flat = row("class_id", "1");
        for (int month = 1; month <= 12; month++) {
            // Month m costs 10m, so the rising row totals 780 for the year.
            rising.put("month" + month, String.valueOf(month * 10));
            flat.put("month" + month, "1");
        }
        server.table("fees").add(rising);
        server.table("fees").add(flat);
        // Month 3 appears twice, but it must count once. Inserting at index 0 places this row
        // ahead of the seeded ones.
        server.table("paidmonths").add(0, row("studentID", "101", "monthname", "3,4,3"));
        Map<String, String> student = server.table("students").get(0);
        student.put("route_fare", "5");
        AppData.userID = student.get("userID");

        Intent fees = broadcast("feeStatusUI", () -> util.getStudentFeeStatus(screen, "1", new ProgressDialog(screen)));
        // months 3 and 4 paid: 30 + 40 + 1 + 1 + 2 x 5 route fare; the year: 780 + 12 + 12 x 5
        assertEquals("852 82 770 " + student.get("dueamt") + " " + student.get("discount_amt"),
                extras(fees, "totalFee", "paid", "currentDue", "lastDue", "discountfee"));

        // An empty month list means no month is paid.
        server.table("paidmonths").get(0).put("monthname", "");
        fees = broadcast("feeStatusUI", () -> util.getStudentFeeStatus(screen, "1", new ProgressDialog(screen)));
        // nothing paid: every month and its route fare is due
        assertEquals("852 0 852", extras(fees, "totalFee", "paid", "currentDue"));

        // An unknown user gets five zeros.
        AppData.userID = "999";
        fees = broadcast("feeStatusUI", () -> util.getStudentFeeStatus(screen, "1", new ProgressDialog(screen)));
        assertEquals("0 0 0 0 0", extras(fees, "totalFee", "paid", "currentDue", "lastDue", "discountfee"));
    }

    @Test
    public void eachRequestGivesUpAfterItsOwnNumberOfRetries() {
        AppData.userType = "student";
        AppData.userID = "101";
        ProgressDialog pd = new ProgressDialog(screen);
        ArrayList<NoticeModel> list = new ArrayList<>();
        List<Request<?>> held = new ArrayList<>();
        List<String> retries = new ArrayList<>();
        // While this lock is held, the server answers none of the requests, so all of them stay
        // queued for inspection.
        synchronized (server) { // the server answers none of them meanwhile
            util.getAttendanceCount(screen, pd, 1, 2026);
            util.getDashBoardData(screen, new DataStoring(screen), pd, 1, 1);
            UtilFunctions.getNoticeData(screen, new NoticeAdapter(screen, list, "list"), list, pd, "all", "notices");
            util.getTimetable(screen, "101", "student", "1", pd);
            util.getStudentFeeStatus(screen, "1", pd);
            util.getUserData("101", "1", "student", "1", screen);
            AppData.getNoticeData(screen, null, null);
            AppData.sendTokenToServer(screen, "student");
            AppData.checkForUpdate(screen);
            // Setting up the attendance screen sends its own requests, which are counted as well.
            Robolectric.buildActivity(AttendanceActivity.class).setup();
            // held.add returns true, so the filter cancels nothing. It only records every request
            // sent to the test server.
            AppData.getRequestQueue(screen).cancelAll(r -> r.getUrl().startsWith(server.url()) && !held.add(r));
            for (Request<?> r : held) { // timeouts, as Volley meets them
                int n = 0;
                try {
                    // Each retry uses up one attempt, so n ends at the number of retries before
                    // the policy gives up. The count is capped at 10.
                    for (; n < 10; n++) r.getRetryPolicy().retry(new TimeoutError());
                } catch (VolleyError givenUp) {
                    // no attempt left
                }
                // Records the path after the base URL together with the retry count.
                retries.add(r.getUrl().substring(server.url().length()) + " " + n);
            }
            // The recorded requests are cancelled only now, after their policies have been read.
            AppData.getRequestQueue(screen).cancelAll(held::contains);
        }
        // Sorting makes the check independent of the order in which requests were queued.
        Collections.sort(retries);
        assertEquals(Arrays.asList("appversion/userapi 1", "dashboarddata/userapi 1", "demandslipnew/userapi 2",
                "fetch_attendance/userapi 2", "fetch_attendance/userapi 2", "latestnoticetest/userapi 2",
                "latestnoticetest/userapi 2", "login/userapi 1", "savetoken/userapi 2", "today_timetable/userapi 2"), retries);
    }

    @Test
    public void aNoticeTabWithNothingToListEmptiesItAndAsksTheHomesToReload() {
        // With no "ptm" notices left, that tab has nothing to list.
        server.table("notices").removeIf(n -> n.get("noticetype").equals("ptm"));
        AppData.userType = "admin";
        AppData.userID = "1";
        // The list starts with one notice, so its emptying can be observed.
        ArrayList<NoticeModel> list = new ArrayList<>(Collections.singletonList(notice("4")));
        Intent reload = broadcast("reloadnotices", () -> UtilFunctions.getNoticeData(screen,
                new NoticeAdapter(screen, list, "list"), list, new ProgressDialog(screen), "ptm", "notices"));
        assertEquals("true", reload.getStringExtra("error"));
        assertTrue(list.isEmpty());
    }

    @Test
    public void noticeCacheKeepsEachUsersNoticesInModelOrderWithoutTheViewAllTile() {
        DataBaseHelper db = new DataBaseHelper(screen);
        // The "View All" tile has an empty id.
        NoticeModel viewAll = new NoticeModel("", "View All", "", "", "", "", "", "", "", "");
        // Admin 1's notices are saved twice. The second save replaces the first, so only notice 7
        // remains, and the "View All" tile is not stored.
        db.saveAllNotices(1, "admin", 1, Arrays.asList(notice("4"), viewAll));
        db.saveAllNotices(11, "teacher", 1, Arrays.asList(notice("5"), notice("6")));
        db.saveAllNotices(1, "admin", 1, Arrays.asList(notice("7"), viewAll));

        Cursor admin = db.getAllNotices(1, "admin", 1);
        assertEquals(1, admin.getCount());
        admin.moveToFirst();
        List<String> columns = new ArrayList<>();
        // Columns 2 to 10 hold the notice fields in model order, and column 1 holds its id.
        for (int column = 2; column <= 10; column++) {
            columns.add(admin.getString(column));
        }
        assertEquals(7, admin.getInt(1));
        assertEquals(Arrays.asList("title7", "notice7", "image7", "all", "other", "Main Campus", "05 Dec , 2026",
                "2026-12-05", "file7"), columns);
        // Saving the admin's notices leaves teacher 11's two rows in place.
        assertEquals(2, db.getAllNotices(11, "teacher", 1).getCount());
    }

    // ---------------------------------------------------------------- helpers

    private static NoticeModel notice(String id) {
        return new NoticeModel(id, "title" + id, "notice" + id, "image" + id, "all", "other", "Main Campus",
                "05 Dec , 2026", "2026-12-05", "file" + id);
    }

    /** Runs the call and returns the broadcast it leads to. */
    private Intent broadcast(String action, Runnable call) {
        // A one-element array lets the anonymous receiver store the intent.
        Intent[] received = {null};
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                received[0] = intent;
            }
        };
        // Registered before the call runs, so an answer that arrives early is not missed.
        screen.registerReceiver(receiver, new IntentFilter(action));
        call.run();
        waitFor("the " + action + " broadcast", () -> received[0] != null);
        screen.unregisterReceiver(receiver);
        return received[0];
    }

    private static String extras(Intent intent, String... keys) {
        List<String> values = new ArrayList<>();
        for (String key : keys) {
            // A missing extra reads as -1, which makes its absence visible in the joined string.
            values.add(String.valueOf(intent.getIntExtra(key, -1)));
        }
        return String.join(" ", values);
    }
}
