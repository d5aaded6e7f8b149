/*
 * Opens the timetable from the student home and checks it against the server's routines. It
 * expects seven day tabs, today's tab selected, each day's list matching the entries of
 * today_timetable, and a "No data found" snackbar on a day with no entries. Before launching, it
 * edits the routines table so that one day has no class-1 rows and today has at least one.
 */
package com.ixralix.llc.pgei;

import static com.ixralix.llc.pgei.NoticeBoardTest.post;
import static com.ixralix.llc.pgei.StudentHomeTest.frames;
import static com.ixralix.llc.pgei.StudentHomeTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixralix.llc.pgei.timetable.TimeTable;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import java.time.Duration;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** The weekly timetable opened from the student home's timetable button. */
public class TimeTableTest extends AppTestBase {

    /** Whether a shown text view under root reads exactly this text (e.g. a snackbar's). */
    static boolean showing(View root, String text) {
        // Searches depth first. isShown requires the view and every ancestor to be visible, so a
        // snackbar already dismissed no longer matches.
        if (root instanceof TextView && root.isShown() && text.equals(((TextView) root).getText().toString())) return true;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                if (showing(((ViewGroup) root).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    /** The day tab's list once it holds this many entries. */
    private static RecyclerView dayList(TimeTable screen, int day, int expected) {
        RecyclerView[] list = new RecyclerView[1];
        // Day indexes 0 to 6 map to fragment classes Tab1 to Tab7.
        String name = "com.ixralix.llc.pgei.timetable.Tab" + (day + 1);
        waitFor(TimeTable.DAYS[day] + " with " + expected + " entries", () -> {
            for (Fragment f : screen.getSupportFragmentManager().getFragments()) {
                // Only fragments whose view has been created are searched, and the last match
                // found wins.
                if (f.getClass().getName().equals(name) && f.getView() != null) list[0] = f.getView().findViewById(R.id.recyclerView);
            }
            // Returns true only once the adapter holds exactly the expected number, so 0 waits for
            // an empty list rather than a missing one.
            return list[0] != null && list[0].getAdapter() != null && list[0].getAdapter().getItemCount() == expected;
        });
        // Lays the rows out so findViewByPosition can return them.
        frames();
        return list[0];
    }

    @Test
    public void timetableButtonOpensTheWeekOnTodayAndEachTabShowsItsDay() throws Exception {
        // getValue runs from Monday 1 to Sunday 7, so taking it modulo 7 makes Sunday 0 and keeps
        // Monday at 1, matching the DAYS indexes.
        int today = LocalDate.now().getDayOfWeek().getValue() % 7; // Sunday = 0, as the tabs
        // Three days after today, wrapping past Saturday. For example, today 5 gives 1.
        int emptyDay = (today + 3) % 7;
        List<Map<String, String>> routines = server.table("routines");
        routines.removeIf(r -> r.get("class_id").equals("1") && r.get("day").equals(TimeTable.DAYS[emptyDay]));
        if (routines.stream().noneMatch(r -> r.get("class_id").equals("1") && r.get("day").equals(TimeTable.DAYS[today]))) {
            // Copies the routine at index 2 for today and gives it a new id, so today's tab has at
            // least one entry.
            Map<String, String> extra = new ConcurrentHashMap<>(routines.get(2)); // 9:05-9:50, class 1
            extra.put("class_routine_id", "99");
            extra.put("day", TimeTable.DAYS[today]);
            routines.add(extra);
        }

        Student_HomeActivity home = launch(loginAs("student@pgei.test", "stud123"));
        home.findViewById(R.id.btnTimeTable).performClick();
        Intent intent = nextStarted(home);
        assertEquals("1", intent.getStringExtra("classID"));
        TimeTable screen = launch(intent);
        TabLayout tabs = screen.findViewById(R.id.tabLayout);
        assertEquals(7, tabs.getTabCount());
        for (int d = 0; d < 7; d++) assertEquals(TimeTable.DAYS[d], tabs.getTabAt(d).getText().toString());
        assertEquals(today, tabs.getSelectedTabPosition());
        assertEquals(today, ((ViewPager) screen.findViewById(R.id.pager)).getCurrentItem());

        // The expected entries come from the server's own today_timetable answer for class 1 and
        // user 101.
        JSONArray week = new JSONObject(post(server, "today_timetable", "classID=1&userID=101")).getJSONArray("timetable");
        for (int k = 0; k < 7; k++) {
            // Starts at today, whose tab is already selected, so only the later days need a tab
            // selected.
            int day = (today + k) % 7;
            if (day == emptyDay) continue;
            List<JSONObject> entries = new ArrayList<>();
            for (int i = 0; i < week.length(); i++) {
                if (week.getJSONObject(i).getString("day").equals(TimeTable.DAYS[day])) entries.add(week.getJSONObject(i));
            }
            if (k > 0) tabs.getTabAt(day).select();
            RecyclerView list = dayList(screen, day, entries.size());
            for (int i = 0; i < entries.size(); i++) {
                JSONObject e = entries.get(i);
                // For example, start "9" and 5, end "9" and 50, and ending_ampm "1" give
                // "9:05-9:50AM". Only ending_ampm decides the AM or PM suffix.
                String time = String.format("%s:%02d-%s:%02d%s", e.getString("time_start"), e.getInt("time_start_min"),
                        e.getString("time_end"), e.getInt("time_end_min"), e.getString("ending_ampm").equals("1") ? "AM" : "PM");
                assertEquals(time + "|" + e.getString("subjectName") + "|" + e.getString("teachername"), // a student sees the teacher
                        text(list.getLayoutManager().findViewByPosition(i), R.id.txtTime, R.id.txtSubject, R.id.txtClass));
            }
        }

        // an empty day: nothing listed and the "No data found" snackbar
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10)); // earlier snackbars time out
        // Checks that no snackbar from the earlier tabs is still showing, so the final check can
        // only pass on the empty day's.
        assertFalse(showing(screen.getWindow().getDecorView(), "No data found"));
        tabs.getTabAt(emptyDay).select();
        dayList(screen, emptyDay, 0);
        assertTrue(showing(screen.getWindow().getDecorView(), "No data found"));
    }
}
