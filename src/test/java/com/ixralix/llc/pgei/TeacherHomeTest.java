/*
 * Checks the teacher home after logging in as the seeded teacher, reusing StudentHomeTest's static
 * helpers. The same header ids carry teacher fields, and student-only sections are hidden. The
 * attendance report is recomputed from the teacher rows of user 11, while notices, shortcuts,
 * tiles and search are expected to lead to the instructor's pages and screens.
 */
package com.ixralix.llc.pgei;

import static com.ixralix.llc.pgei.StudentHomeTest.monthCounts;
import static com.ixralix.llc.pgei.StudentHomeTest.tap;
import static com.ixralix.llc.pgei.StudentHomeTest.text;
import static com.ixralix.llc.pgei.StudentHomeTest.workingDays;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import com.ixralix.llc.pgei.attendance.AttendanceActivity;
import com.ixralix.llc.pgei.model.NoticeModel;
import com.ixralix.llc.pgei.noticeboard.NoticeBoard;

import org.junit.Test;

/** The instructor's home, reached by logging in as the seeded teacher. */
public class TeacherHomeTest extends AppTestBase {

    private Teacher_HomeActivity home() {
        Intent intent = loginAs("teacher@pgei.test", "teach123");
        // Fails early if the teacher's login routes anywhere but the teacher home.
        assertEquals(Teacher_HomeActivity.class.getName(), intent.getComponent().getClassName());
        return launch(intent);
    }

    @Test
    public void loginShowsStoredDetailsAndTheTeachersAttendanceReport() {
        Teacher_HomeActivity home = home();
        // The header reuses the student's ids: txtDob carries the designation, txtFatherName the
        // username and txtMotherName the gender.
        assertEquals("Pine Grove Educational Institute|Tom Baker (Senior Teacher)|Designation: Senior Teacher"
                + "|Username: tom|Gender: Male", text(home, R.id.txttitle, R.id.txtStudentName, R.id.txtDob,
                R.id.txtFatherName, R.id.txtMotherName));
        // the student-only parts are hidden, the attendance chart stays
        assertTrue(!home.findViewById(R.id.feeChart).isShown() && home.attendanceChart.isShown());
        assertEquals(View.GONE, home.findViewById(R.id.testPaperLayout).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.callmanager).getVisibility());

        waitFor("the attendance chart", home.attendanceChart::hasOnClickListeners);
        // Counts only the attendance rows with user type "teacher" and user ID "11".
        int[] counts = monthCounts(server, "teacher", "11");
        home.attendanceChart.performClick();
        View d = StudentHomeTest.latestDialog();
        // Unlike the student's report, the title view is checked too and must read "Attendance".
        assertEquals("Attendance|" + workingDays(server) + "|" + counts[0] + "|" + counts[1] + "|" + counts[2],
                text(d, R.id.txtstdtitle, R.id.txtTotalStudent, R.id.txtStdPresentCount, R.id.txtStdAbsentCount,
                        R.id.txtStdLeaveCount));
        d.findViewById(R.id.btnView).performClick();
        assertEquals(AttendanceActivity.class.getName(), nextStarted(home).getComponent().getClassName());
    }

    @Test
    public void noticesShortcutsTilesAndSearchServeTheTeacher() {
        Teacher_HomeActivity home = home();
        waitFor("the notice strip", () -> home.noticeAdapter.getItemCount() > 1);
        // teachers see the teachers' notices and the class material, not the students' ones
        assertEquals("Grades due", NoticeModel.noticeList.get(0).title);
        assertEquals("View All", NoticeModel.noticeList.get(NoticeModel.noticeList.size() - 1).title);
        // Eight notices plus the closing "View All" tile.
        assertEquals(9, NoticeModel.noticeList.size());

        waitFor("the shortcuts", () -> home.gridView.getAdapter().getCount() == 4);
        // The last of the four shortcuts opens the instructor's notice board page.
        tap(home.gridView, 3);
        assertEquals("noticeboard/instructor", nextStarted(home).getStringExtra("url"));

        // Lists the screens opened by the first six tiles in order. The null entry marks tile 2,
        // which is checked by its url extra instead of a class.
        Class<?>[] targets = {AttendanceActivity.class, com.ixralix.llc.pgei.timetable.TimeTable.class, null,
                ViewLessonPlan.class, LessonPlan.class, NoticeBoard.class};
        for (int i = 0; i < targets.length; i++) {
            tap(home.mainGridView, i);
            Intent next = nextStarted(home);
            if (targets[i] == null) {
                assertEquals("classroutine/instructor", next.getStringExtra("url"));
            } else {
                assertEquals(targets[i].getName(), next.getComponent().getClassName());
            }
        }
        home.findViewById(R.id.btnSearch).performClick();
        assertEquals("teacher", nextStarted(home).getStringExtra("activity"));
    }
}
