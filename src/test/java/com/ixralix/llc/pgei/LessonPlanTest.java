/*
 * Drives the teacher's lesson-plan screens against the server's "lessonplans" table: the list, the
 * detail view opened from a list row, and the add form with its refusals. The helpers build on
 * each other. planRows waits until the header and one row per plan are laid out, and row flattens
 * a row's four text fields into one string to compare. chooseLesson fills the class, subject and
 * lesson spinners before a topic can be picked. The tests read, and sometimes add to, the server's
 * rows directly, so the expected values come from the same rows the app fetched.
 */
package com.ixralix.llc.pgei;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.ixralix.llc.pgei.control.AppData;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** A teacher's lesson plans: the list, one plan's details, adding a plan. */
public class LessonPlanTest extends FormTestSupport {

    /**
     * Turns an ISO yyyy-MM-dd date from the server into the dd-MM-yyyy form the list and detail
     * views show. LocalDate.parse throws on any other format, so a malformed stored date fails the
     * test here.
     */
    private static String shown(String isoDate) {
        return LocalDate.parse(isoDate).format(DateTimeFormatter.ofPattern("dd-MM-yyyy"));
    }

    /** A list row as "start|end|class|subject". */
    private static String row(RecyclerView rows, int i) {
        // getChildAt counts laid-out children from the top, not adapter positions, so index 0 is
        // the header only while the list is unscrolled.
        View row = rows.getChildAt(i);
        return text(row, R.id.txtStartDate) + "|" + text(row, R.id.txtEnddate) + "|" + text(row, R.id.txtClass) + "|"
                + text(row, R.id.txtSubject);
    }

    /** The list's rows once the plans and the header row are laid out. */
    private static RecyclerView planRows(ViewLessonPlan list, int plans) {
        RecyclerView rows = list.findViewById(R.id.recyclerView);
        // The header is a child too, hence plans + 1; with no plans this waits for the header
        // alone. Because only laid-out rows count, this holds only while every plan fits on
        // screen.
        waitFor(plans + " plans listed", () -> rows.getChildCount() == plans + 1);
        return rows;
    }

    private static void save(LessonPlan form) {
        // Clearing the toast shadow first means the latest toast afterwards can only come from
        // this click, so a message left from an earlier attempt cannot satisfy the next assertion.
        ShadowToast.reset();
        form.findViewById(R.id.btnSave).performClick();
    }

    private static void saveRefused(LessonPlan form) {
        save(form);
        // Besides the toast, assertNothingSent must hold, so the refusal happened in the form
        // before any request went out.
        assertEquals("All fields are mandatory", ShadowToast.getTextOfLatestToast());
        assertNothingSent();
    }

    /** Class, subject and lesson chosen; returns the lesson's topics once listed. */
    private static LinearLayout chooseLesson(LessonPlan form, String className, String subject, String lesson) {
        // Chosen in this order, class then subject then lesson; the lesson's topics appear only
        // after the last choice.
        choose(form, R.id.classSpnr, className);
        choose(form, R.id.subjectSpnr, subject);
        choose(form, R.id.lessonSpnr, lesson);
        LinearLayout topics = form.findViewById(R.id.topicLayout);
        // Waits for at least one topic view, since callers click child 0 straight away.
        waitFor("the topics of " + lesson, () -> topics.getChildCount() > 0);
        return topics;
    }

    @Test
    public void teacherListsPlansWithReversedDatesAndOpensOne() {
        Teacher_HomeActivity home = home("teacher@pgei.test", "teach123");
        choose((GridView) home.findViewById(R.id.mainGridView), "Lesson Plan");
        ViewLessonPlan list = opened(home);
        List<Map<String, String>> plans = new ArrayList<>();
        // Keeps the table order of teacher 11's rows, because the list rows are compared to them
        // one by one below.
        for (Map<String, String> p : server.table("lessonplans")) {
            if (p.get("teacher_id").equals("11")) {
                plans.add(p);
            }
        }
        RecyclerView rows = planRows(list, plans.size());
        assertEquals("Start Date|End Date|Class Name|Subject Name", row(rows, 0));
        for (int i = 0; i < plans.size(); i++) {
            // Each expected row is "Class 5|Mathematics", so every plan of teacher 11 in the table
            // must belong to that class and subject for this to pass.
            assertEquals(shown(plans.get(i).get("start_date")) + "|" + shown(plans.get(i).get("end_date"))
                    + "|Class 5|Mathematics", row(rows, i + 1));
        }

        // Child 0 is the header, so child 2 is the second plan, which is why its details are
        // compared with plans.get(1).
        rows.getChildAt(2).performClick();
        LessonPlan plan = opened(list);
        Map<String, String> second = plans.get(1);
        assertEquals("Class 5|Mathematics|Fractions / Chapter 4", text(plan, R.id.txtClassName) + "|"
                + text(plan, R.id.txtSubjectName) + "|" + text(plan, R.id.txtLessonName));
        assertEquals(second.get("topic") + "|" + shown(second.get("end_date")) + "|" + second.get("periodsno") + "|"
                + second.get("teachernotes"), text(plan, R.id.txtTopicName) + "|" + text(plan, R.id.txtEndDateView)
                + "|" + text(plan, R.id.txtPeriodsView) + "|" + text(plan, R.id.txtTeacherNotesView));
        // An opened plan hides the entry form (formLayout is GONE), so the screen only shows the
        // plan.
        assertEquals(View.GONE, plan.findViewById(R.id.formLayout).getVisibility());
    }

    @Test
    public void teacherAddsAPlanThatTheNextListShows() {
        Teacher_HomeActivity home = home("teacher@pgei.test", "teach123");
        GridView tiles = home.findViewById(R.id.mainGridView);
        choose(tiles, "Add Lesson Plan");
        LessonPlan form = opened(home);
        assertEquals("Add Lesson Plan", text(form, R.id.txttitle));
        List<Map<String, String>> plans = server.table("lessonplans");
        // plans is the server's live table, so the save grows it in place and plans.get(before) is
        // then the new row.
        int before = plans.size();

        // Picks the first topic of "Decimals"; the stored row below expects it to be "Decimal
        // places".
        chooseLesson(form, "Class 6", "Mathematics", "Decimals").getChildAt(0).performClick();
        // Start is tomorrow and end six days later, so the end comes after the start, unlike the
        // case the server refuses with "Invalid dates".
        LocalDate start = LocalDate.now().plusDays(1), end = start.plusDays(6);
        pickDate(form, R.id.txtStartDate, start);
        pickDate(form, R.id.txtEndDate, end);
        type(form, R.id.txtPeriods, "5");
        type(form, R.id.txtHolidays, "1");
        type(form, R.id.txtAssignment, "Exercise 3.1");
        type(form, R.id.txtTeacherNotes, "Use place value blocks");
        save(form);

        okOnDialogSaying("Lesson plan added successfully");
        assertTrue(form.isFinishing());
        assertEquals(before + 1, plans.size());
        // The server stores the teacher, class, subject and curriculum IDs, here 11, 2, 4 and 4,
        // and the dates in the ISO form that LocalDate.toString gives.
        assertEquals("11|2|4|4|Decimal places|" + start + "|" + end + "|5|1|Exercise 3.1|Use place value blocks",
                fields(plans.get(before), "teacher_id", "classID", "subjectID", "curriculumID", "topic", "start_date",
                        "end_date", "periodsno", "holidaysno", "assignment", "teachernotes"));

        // Reopening the list from the same home: with the header at child 0, the new plan is the
        // last row, at child before + 1.
        choose(tiles, "Lesson Plan");
        assertEquals(shown(start.toString()) + "|" + shown(end.toString()) + "|Class 6|Mathematics",
                row(planRows(opened(home), before + 1), before + 1));
    }

    @Test
    public void incompletePlansAreRefusedAndTheServersRefusalIsShown() {
        loginAs("teacher@pgei.test", "teach123");
        // Built directly, with no "index" extra, the activity opens as the empty add form.
        LessonPlan form = Robolectric.buildActivity(LessonPlan.class).setup().get();
        int before = server.table("lessonplans").size();
        // Three refusals in turn: nothing filled, a lesson chosen but no topic or dates, then only
        // a start date.
        saveRefused(form);
        chooseLesson(form, "Class 5", "Science", "Plants around us");
        saveRefused(form);
        pickDate(form, R.id.txtStartDate, LocalDate.now());
        saveRefused(form);

        // an end before the start: the server refuses, its message is shown and the form stays open
        pickDate(form, R.id.txtEndDate, LocalDate.now().minusDays(2));
        // With both dates set, this save passes the form's own checks and reaches the server.
        save(form);
        waitFor("the server's refusal", () -> "Invalid dates".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(form.isFinishing());
        // The refused plan adds no row.
        assertEquals(before, server.table("lessonplans").size());
    }

    @Test
    public void aPlanIndexBeyondTheListClosesWithNotFound() {
        // An "index" extra opens one plan by position; at 3 the activity toasts that the plan is
        // not found and finishes.
        LessonPlan plan = launch(new Intent(RuntimeEnvironment.getApplication(), LessonPlan.class).putExtra("index", 3));
        assertEquals("Lesson plan not found", ShadowToast.getTextOfLatestToast());
        assertTrue(plan.isFinishing());
    }

    @Test
    public void theHeaderRowReusedFurtherDownALongListIsDrawnAsAPlan() {
        List<Map<String, String>> plans = server.table("lessonplans");
        for (int i = 0; i < 30; i++) {
            // Thirty shallow copies of the first plan make the list longer than the screen, so
            // rows are recycled while scrolling.
            plans.add(new HashMap<>(plans.get(0)));
        }
        Teacher_HomeActivity home = home("teacher@pgei.test", "teach123");
        choose((GridView) home.findViewById(R.id.mainGridView), "Lesson Plan");
        RecyclerView rows = ((ViewLessonPlan) opened(home)).findViewById(R.id.recyclerView);
        // Waits until more than 30 items are in the adapter and the first row, the header, is laid
        // out.
        waitFor("the header row", () -> rows.getChildCount() > 0 && rows.getAdapter().getItemCount() > 30);
        View header = rows.getChildAt(0);
        // Only the header shows the Action column label.
        assertEquals(View.VISIBLE, header.findViewById(R.id.txtAction).getVisibility());
        rows.scrollBy(0, rows.getHeight()); // the header's row goes off the top and is reused at the bottom
        // A positive adapter position means the same View object that held the header is now bound
        // to a plan.
        waitFor("the header's row bound to a plan", () -> rows.getChildAdapterPosition(header) > 0);
        View inner = header.findViewById(R.id.linearLayout);
        // The plan rows' 4dp padding, converted to pixels for this screen's density.
        int padding = AppData.convertDpToPixel(4, home);
        // The rebound row must show the view-more button, hide the Action label and use the plan
        // padding, so none of the header's settings remain on a reused view.
        assertEquals(View.VISIBLE + "|" + View.GONE + "|" + padding + "|" + padding, header.findViewById(R.id.btnViewMore)
                .getVisibility() + "|" + header.findViewById(R.id.txtAction).getVisibility() + "|" + inner.getPaddingTop() + "|"
                + inner.getPaddingLeft());
    }
}
