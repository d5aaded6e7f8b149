/*
 * Drives the admin's "Add Class Routine" form and checks what it posts to the server's routines
 * table. The tests cover a full save, refusal of incomplete forms, a class change that clears the
 * dependent picks, a pause and restart that keeps the form, a server refusal, and a lost
 * connection. The app's shared Volley queue is inspected through cancelAll with a filter that
 * cancels nothing. Holding the server's monitor keeps lookups unanswered, so their retry policies
 * can be probed.
 */
package com.ixralix.llc.pgei;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.GridView;
import android.widget.Spinner;

import com.android.volley.Request;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.ixralix.llc.pgei.addstudent.AddNewStudent;
import com.ixralix.llc.pgei.control.AppData;
import com.ixralix.llc.pgei.forms.AddStudyMaterial;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/** The admin adds a class routine entry (root TimeTable). */
public class ClassRoutineTest extends FormTestSupport {

    /** Admin home, Class Management tile, "Add Class Routine": the form that opens. */
    private static TimeTable openForm() {
        return open().get();
    }

    /**
     * Each call logs in afresh and walks the home's menus. The controller is returned so a test
     * can pause, stop and resume the form.
     */
    private static ActivityController<TimeTable> open() {
        Admin_HomeActivity home = home("admin@pgei.test", "admin123");
        choose((GridView) home.findViewById(R.id.mainGridView), "Class Management");
        chooseInDialog("Add Class Routine");
        return Robolectric.buildActivity(TimeTable.class, nextStarted(home)).setup();
    }

    /** This server's requests in the app's shared queue, under way or waiting (cancelAll shows each to the filter, cancels none). */
    private List<Request<?>> queued() {
        List<Request<?>> held = new ArrayList<>();
        // The filter returns false for every request, so nothing is cancelled. The && chain only
        // collects requests whose URL starts with this server's URL, because add returns true and
        // the final false then decides the result.
        AppData.getRequestQueue(RuntimeEnvironment.getApplication())
                .cancelAll(r -> r.getUrl().startsWith(server.url()) && held.add(r) && false);
        return held;
    }

    /** Frames drawn and no request under way: a class pick's lists have all come (the pick may be reported twice). */
    private void settle() {
        // Advancing the main looper's clock by 200 ms lets posted frames and delayed callbacks
        // run. Then the wait lasts until no request to this server is held.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        waitFor("no request under way", () -> queued().isEmpty());
    }

    private static String shown(TimeTable form, int spinner) {
        Spinner s = form.findViewById(spinner);
        return label(s, s.getSelectedItemPosition());
    }

    private static void saveRefused(TimeTable form) {
        // Resetting first ensures the toast checked next comes from this click, not an earlier
        // one.
        ShadowToast.reset();
        form.findViewById(R.id.btnSave).performClick();
        assertEquals("All fields are mandatory", ShadowToast.getTextOfLatestToast());
        assertNothingSent();
    }

    @Test
    public void adminAddsARoutineEntryThatTheTimetableThenHolds() {
        TimeTable form = openForm();
        List<Map<String, String>> routines = server.table("routines");
        // The server appends to this live list, so the new row is the one at index before.
        int before = routines.size();
        choose(form, R.id.classSpnr, "Class 6");
        choose(form, R.id.subjectSpnr, "Hindi");
        choose(form, R.id.teacherSpnr, "Meera Iyer");
        choose(form, R.id.daySpnr, "Friday");
        choose(form, R.id.strtHourSpnr, "11");
        choose(form, R.id.strtMinutsSpnr, "30");
        choose(form, R.id.strtAmPmSpnr, "AM");
        choose(form, R.id.endHourSpnr, "12");
        choose(form, R.id.endMinutsSpnr, "15");
        choose(form, R.id.endAmPmSpnr, "PM");
        form.findViewById(R.id.btnSave).performClick();

        okOnDialogSaying("Class routine added successfully");
        // Tapping OK on the success dialog closes the form.
        assertTrue(form.isFinishing());
        assertEquals(before + 1, routines.size());
        // AM and PM go as the codes "1" and "2"
        assertEquals("2|5|14|Friday|11|30|1|12|15|2", fields(routines.get(before), "class_id", "subject_id", "teacher_id",
                "day", "time_start", "time_start_min", "starting_ampm", "time_end", "time_end_min", "ending_ampm"));
    }

    @Test
    public void missingFieldsAreRefusedAndNothingIsPosted() {
        TimeTable form = openForm();
        int before = server.table("routines").size();
        // The first refusal comes with nothing chosen at all.
        saveRefused(form);
        // class, subject, teacher and day chosen; the times still on their "Hour" / "Minutes" labels
        choose(form, R.id.classSpnr, "Class 5");
        choose(form, R.id.subjectSpnr, "English");
        choose(form, R.id.teacherSpnr, "Farah Khan");
        choose(form, R.id.daySpnr, "Monday");
        saveRefused(form);
        // the start time complete, the end minutes missing
        choose(form, R.id.strtHourSpnr, "8");
        choose(form, R.id.strtMinutsSpnr, "0");
        choose(form, R.id.endHourSpnr, "9");
        saveRefused(form);
        // None of the three refused saves added a row.
        assertEquals(before, server.table("routines").size());
    }

    @Test
    public void aNewClassDropsTheSubjectAndTeacherAndLeavingForAMomentKeepsTheForm() {
        ActivityController<TimeTable> screen = open();
        TimeTable form = screen.get();
        List<Map<String, String>> routines = server.table("routines");
        int before = routines.size();
        choose(form, R.id.classSpnr, "Class 6");
        // This waits until Class 6's subject and teacher lists have loaded before they are picked
        // from.
        settle();
        choose(form, R.id.subjectSpnr, "Hindi");
        choose(form, R.id.teacherSpnr, "Meera Iyer");
        choose(form, R.id.daySpnr, "Friday");
        choose(form, R.id.strtHourSpnr, "11");
        choose(form, R.id.strtMinutsSpnr, "30");
        choose(form, R.id.endHourSpnr, "12");
        choose(form, R.id.endMinutsSpnr, "15");
        choose(form, R.id.endAmPmSpnr, "PM");
        // another class: its subjects and the teachers load anew on their "Select ..." rows, and the old picks go
        choose(form, R.id.classSpnr, "Class 5");
        // The new class's lists must replace the old ones before saving. Otherwise the earlier
        // Hindi and Meera Iyer picks could still be selected.
        settle();
        // Subject and teacher are back on their "Select ..." rows, so the save is refused.
        saveRefused(form);
        choose(form, R.id.subjectSpnr, "English");
        choose(form, R.id.teacherSpnr, "Farah Khan");

        // home button and back: every spinner still shows its pick, and the save sends them
        screen.pause().stop().restart().resume();
        // Only the first six spinners are compared; the end time is checked through the posted row
        // below.
        assertEquals("Class 5|English|Farah Khan|Friday|11|30", shown(form, R.id.classSpnr) + "|" + shown(form, R.id.subjectSpnr)
                + "|" + shown(form, R.id.teacherSpnr) + "|" + shown(form, R.id.daySpnr) + "|" + shown(form, R.id.strtHourSpnr)
                + "|" + shown(form, R.id.strtMinutsSpnr));
        form.findViewById(R.id.btnSave).performClick();
        okOnDialogSaying("Class routine added successfully");
        // Class 5, English and Farah Khan go as 1, 2 and 12. The start AM/PM spinner is never set
        // in this test, yet starting_ampm is sent as 1.
        assertEquals("1|2|12|Friday|11|30|1|12|15|2", fields(routines.get(before), "class_id", "subject_id", "teacher_id",
                "day", "time_start", "time_start_min", "starting_ampm", "time_end", "time_end_min", "ending_ampm"));
    }

    @Test
    public void aRefusedSaveAndALostConnectionAreShown() {
        TimeTable form = openForm();
        int before = server.table("routines").size();
        choose(form, R.id.classSpnr, "Class 6");
        settle();
        choose(form, R.id.subjectSpnr, "Hindi");
        choose(form, R.id.teacherSpnr, "Meera Iyer");
        choose(form, R.id.strtHourSpnr, "9");
        choose(form, R.id.strtMinutsSpnr, "0");
        choose(form, R.id.endHourSpnr, "10");
        choose(form, R.id.endMinutsSpnr, "0");
        server.table("teachers").removeIf(t -> t.get("userID").equals("14")); // she left the school meanwhile
        ShadowToast.reset();
        form.findViewById(R.id.btnSave).performClick();
        // The server answers with the refusal as a toast, and the form stays open.
        waitFor("the server's refusal", () -> "Unknown teacher".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(form.isFinishing());
        assertEquals(before, server.table("routines").size());

        // no server to reach: the form that cannot load its classes says so
        waitFor("no request under way", () -> queued().isEmpty());
        server.stop();
        ShadowToast.reset();
        // Built without an intent, as the real form's class lookup would fail against a stopped
        // server.
        Robolectric.buildActivity(TimeTable.class).setup();
        waitFor("the failure shown", () -> "Something went wrong!!!".equals(ShadowToast.getTextOfLatestToast()));
    }

    /** The forms' lookups, held by the server: each gives up after its 2 retries when Volley asks its policy. */
    @Test
    public void heldLookupsGiveUpAfterTheirRetries() throws VolleyError {
        loginAs("admin@pgei.test", "admin123");
        // The login's own requests must finish first, so the queue later holds only the forms'
        // lookups.
        waitFor("no request under way", () -> queued().isEmpty());
        List<String> paths = new ArrayList<>();
        // While the test holds the server's monitor, the server sends no answers, so every form's
        // lookups stay queued.
        synchronized (server) {
            Robolectric.buildActivity(TimeTable.class).setup();
            Robolectric.buildActivity(ViewLessonPlan.class).setup();
            Robolectric.buildActivity(LessonPlan.class).setup();
            Robolectric.buildActivity(AddStudyMaterial.class).setup();
            AddNewStudent form = Robolectric.buildActivity(AddNewStudent.class).setup().get();
            // The add-student form's submit button exists only once both of its pages are in
            // place.
            waitFor("both pages", () -> form.findViewById(R.id.submit) != null);
            for (Request<?> r : queued()) {
                paths.add(r.getUrl().substring(server.url().length()));
                // Two timeouts are allowed. The third must throw the TimeoutError back, meaning
                // the policy has given up.
                r.getRetryPolicy().retry(new TimeoutError());
                r.getRetryPolicy().retry(new TimeoutError());
                try {
                    r.getRetryPolicy().retry(new TimeoutError());
                    fail("a third retry of " + r.getUrl());
                } catch (TimeoutError expected) {
                    // given up
                }
            }
        }
        Collections.sort(paths);
        // Nine lookups in all: one branch list, five lesson lookups and three student_add lookups,
        // sorted so their order does not matter.
        assertEquals("[getbranchlist/userapi, lesson/userapi, lesson/userapi, lesson/userapi, lesson/userapi, lesson/userapi, "
                + "student_add/userapi, student_add/userapi, student_add/userapi]", paths.toString());
        // Once the monitor is released, the server answers the held lookups and the queue drains.
        waitFor("the answers", () -> queued().isEmpty());
    }
}
