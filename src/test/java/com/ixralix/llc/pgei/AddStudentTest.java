/*
 * Drives the admin's two-page student registration form against the server from FormTestSupport,
 * judging each outcome by the rows in the server's "students" table as well as by what the form
 * shows. open launches the form while synchronized on the server and returns once page two's
 * submit button exists. nextRegNo predicts the registration number the form should display, and
 * firstPage fills page one and moves on with Next. The tests cover a full registration followed by
 * the next number, a photo sent with the form, page-one validation, and a class change that drops
 * the section together with a user name the server refuses.
 */
package com.ixralix.llc.pgei;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.util.Base64;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.Spinner;

import com.ixralix.llc.pgei.addstudent.AddNewStudent;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.util.List;
import java.util.Map;

/** The admin registers a student on the two-page form, as a form post or with a photo as a multipart upload. */
public class AddStudentTest extends FormTestSupport {

    /**
     * Index of the visible page: 0 is page one and 1 is page two, which only a valid Next reaches.
     */
    private static int page(AddNewStudent form) {
        return ((ViewPager) form.findViewById(R.id.pager)).getCurrentItem();
    }

    /** The registration number the server allots next: one above the highest stored. */
    private String nextRegNo() {
        // Starts at 0, so an empty table yields "1", while stored numbers 1001 and 1005 would
        // yield "1006"; a non-numeric reg_no makes Integer.parseInt throw.
        int highest = 0;
        for (Map<String, String> s : server.table("students")) {
            highest = Math.max(highest, Integer.parseInt(s.get("reg_no")));
        }
        return String.valueOf(highest + 1);
    }

    /**
     * Opens the form with the server's answers held back until both pages are drawn, as on a phone, where the
     * pages are up before the network answers (an answer that comes before the pages have started is lost).
     */
    private AddNewStudent open(Intent intent) {
        // The monitor is held across both the launch and the wait, and the wait only polls views,
        // so it needs no server answer to finish; leaving the block lets the held answers through.
        synchronized (server) {
            AddNewStudent form = launch(intent);
            waitFor("both pages", () -> form.findViewById(R.id.submit) != null);
            return form;
        }
    }

    private static void waitForRegNo(AddNewStudent form, String regNo) {
        // Passes once the form has filled the registration number field from the server's answer.
        waitFor("registration number " + regNo, () -> regNo.equals(text(form, R.id.regnom)));
    }

    /** Page one filled with valid values for class 6, then Next. */
    private static void firstPage(AddNewStudent form, String name, String username) {
        type(form, R.id.txtstudentname, name);
        type(form, R.id.txtUserName, username);
        type(form, R.id.txtstudentpassword, "secret12");
        type(form, R.id.txtmobile, "9800000199");
        choose(form, R.id.spinacademicyear, "2026-2027");
        choose(form, R.id.spinbranch, "Main Campus");
        choose(form, R.id.spinclass, "Class 6");
        choose(form, R.id.spinsection, "Section A");
        // Next changes the page only when page one validates, so this fails early if any value or
        // spinner label above is not accepted.
        form.findViewById(R.id.btnnext).performClick();
        assertEquals(1, page(form));
    }

    @Test
    public void adminRegistersAStudentAndTheNextRegistrationNumberFollows() {
        Admin_HomeActivity home = home("admin@pgei.test", "admin123");
        GridView tiles = home.findViewById(R.id.mainGridView);
        choose(tiles, "Student Management");
        chooseInDialog("Add Student");
        AddNewStudent form = open(nextStarted(home));
        // The live table: its size is read before submitting, and the new row is expected at index
        // before, after every existing row.
        List<Map<String, String>> students = server.table("students");
        int before = students.size();
        String regNo = nextRegNo();
        waitForRegNo(form, regNo);
        firstPage(form, "Ishaan Joshi", "ishaan.j");

        pickDate(form, R.id.txtdateofbirth, LocalDate.of(2014, 8, 9));
        // The field shows day and month unpadded, day first, while the stored birthday checked
        // below is in ISO form.
        assertEquals("9/8/2014", text(form, R.id.txtdateofbirth));
        type(form, R.id.txtrollno, "3");
        type(form, R.id.txtfathername, "Vikram Joshi");
        type(form, R.id.txtmothername, "Anita Joshi");
        choose(form, R.id.spinspecialcategry, "Sibling");
        type(form, R.id.txtdiscountamt, "500");
        type(form, R.id.txtpermanentadddress, "4 Lake Road");
        form.findViewById(R.id.submit).performClick();

        okOnDialogSaying("Student registered successfully.");
        // After OK the form opens the student list page and closes itself.
        assertEquals("/viewstudent/student", nextStarted(form).getStringExtra("url"));
        assertTrue(form.isFinishing());
        assertEquals(before + 1, students.size());
        // Spinner labels are stored as IDs from the server's data (the academic year as sessionID
        // 2, Main Campus as branchID 1, Class 6 as class_id 2, Section A as section_id 3, Sibling
        // as splCatID 2), the typed name is split at the space into first and last name, and image
        // stays empty because no photo was picked.
        assertEquals(regNo + "|Ishaan|Joshi|ishaan.j|secret12|9800000199|2|1|2|3|2014-08-09|3|Vikram Joshi|Anita Joshi|2"
                + "|500|4 Lake Road|", fields(students.get(before), "reg_no", "firstName", "lastName", "username",
                "password", "phone", "sessionID", "branchID", "class_id", "section_id", "birthday", "roll", "father_name",
                "mother_name", "splCatID", "discount_amt", "address", "image"));

        choose(tiles, "Student Management");
        chooseInDialog("Add Student");
        // A second opening must show one more than the number just used, so if regNo were 1077 the
        // form must show 1078.
        waitForRegNo(open(nextStarted(home)), String.valueOf(Integer.parseInt(regNo) + 1));
    }

    @Test
    public void aPickedPhotoIsUploadedWithTheForm() throws Exception {
        Admin_HomeActivity home = home("admin@pgei.test", "admin123");
        // Reaches the same form through the home's shortcut slider instead of the grid tile used
        // above.
        tapShortcut(home, "Add Student");
        AddNewStudent form = open(nextStarted(home));
        List<Map<String, String>> students = server.table("students");
        int before = students.size();
        String regNo = nextRegNo();
        waitForRegNo(form, regNo);
        firstPage(form, "Tara Sen", "tara");
        byte[] photo = Base64.decode("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAIAAACQd1PeAAAADElEQVR4nGP4sEAOAAQyAa/zAUdYAAAAAElF"
                + "TkSuQmCC", Base64.DEFAULT);
        // Hands the form a file named tara.png with these bytes through the image button, so the
        // submit carries the photo as a multipart upload.
        pickFile(form, R.id.btnChangeImage, "tara.png", photo);
        type(form, R.id.txtfathername, "Arun Sen");
        form.findViewById(R.id.submit).performClick();

        // Retrofit answers on OkHttp's thread under the JVM, so the stored row is checked, not the dialog
        waitFor("the student stored", () -> students.size() == before + 1);
        Map<String, String> s = students.get(before);
        // Class 6 and Section A from firstPage are stored as class_id 2 and section_id 3, as in
        // the first test.
        assertEquals(regNo + "|Tara|tara|2|3|Arun Sen", fields(s, "reg_no", "firstName", "username", "class_id",
                "section_id", "father_name"));
        // The stored image path ends with the picked file name; the message shows the actual path
        // if it does not.
        assertTrue(s.get("image"), s.get("image").endsWith("tara.png"));
        // Compares the server's stored file byte for byte with the picked photo.
        assertArrayEquals(photo, stored(s.get("image")));
    }

    @Test
    public void pageOneRefusesBadValuesAndAMissingClass() {
        loginAs("admin@pgei.test", "admin123");
        // Opens the form straight after logging in, without going through the home screen.
        AddNewStudent form = open(new Intent(RuntimeEnvironment.getApplication(), AddNewStudent.class));
        waitForRegNo(form, nextRegNo());
        // Waits until both spinners are filled from the server, so the checks below do not run
        // while they are still loading.
        waitFor("sessions and categories", () -> ((Spinner) form.findViewById(R.id.spinacademicyear)).getCount() == 3
                && ((Spinner) form.findViewById(R.id.spinspecialcategry)).getCount() == 4);
        // Parallel arrays: entry i pairs a field, a value it must reject and the error it must
        // show, e.g. "abc12" has five characters, one short of the six the password needs.
        int[] fields = {R.id.regnom, R.id.txtstudentname, R.id.txtUserName, R.id.txtstudentpassword};
        String[] bad = {"7", "R2 D2", "tara_s", "abc12"};
        String[] errors = {"Enter a valid registration number", "Enter a valid name (letters only)",
                "Enter a valid user name (letters only)", "Password must be at least 6 characters"};
        for (int i = 0; i < fields.length; i++) {
            type(form, fields[i], bad[i]);
        }
        form.findViewById(R.id.btnnext).performClick();
        assertEquals(0, page(form));
        for (int i = 0; i < fields.length; i++) {
            // String.valueOf turns the CharSequence error into text; a field with no error would
            // give "null" and fail.
            assertEquals(errors[i], String.valueOf(((EditText) form.findViewById(fields[i])).getError()));
        }

        // valid text, but no class chosen
        String[] good = {"1077", "Tara S.", "tara.s", "abc123"};
        for (int i = 0; i < fields.length; i++) {
            type(form, fields[i], good[i]);
        }
        form.findViewById(R.id.btnnext).performClick();
        // The text checks now pass and clear their errors, so the only refusal left is the missing
        // class, reported in a snackbar.
        assertNull(((EditText) form.findViewById(R.id.txtstudentname)).getError());
        waitFor("the snackbar", () -> shows(form, "Please select class"));
        assertEquals(0, page(form));
    }

    @Test
    public void aNewClassDropsTheSectionAndARefusedStudentIsNotReportedAsRegistered() {
        loginAs("admin@pgei.test", "admin123");
        AddNewStudent form = open(new Intent(RuntimeEnvironment.getApplication(), AddNewStudent.class));
        List<Map<String, String>> students = server.table("students");
        int before = students.size();
        waitForRegNo(form, nextRegNo());
        type(form, R.id.txtstudentname, "Tara Sen");
        type(form, R.id.txtUserName, "riya"); // a student's user name already
        type(form, R.id.txtstudentpassword, "secret12");
        choose(form, R.id.spinclass, "Class 5");
        choose(form, R.id.spinsection, "Section B");
        // Changing the class clears the section chosen for the old one, so section_id is stored
        // empty at the end.
        choose(form, R.id.spinclass, "Class 6"); // and no section chosen for it
        // Next still moves on here, as page one checks the class but not the section.
        form.findViewById(R.id.btnnext).performClick();
        // Cleared so the latest toast can only come from this submit.
        ShadowToast.reset();
        form.findViewById(R.id.submit).performClick();
        waitFor("the server's refusal", () -> "User name already in use".equals(ShadowToast.getTextOfLatestToast()));
        // A refusal from the server leaves the form open and adds no row.
        assertFalse(form.isFinishing());
        assertEquals(before, students.size());

        // Back returns to page one, where the user name is replaced before Next and submit are
        // tried again.
        form.findViewById(R.id.Back).performClick();
        type(form, R.id.txtUserName, "tara");
        form.findViewById(R.id.btnnext).performClick();
        form.findViewById(R.id.submit).performClick();
        okOnDialogSaying("Student registered successfully.");
        // The empty section_id confirms that the class change dropped the section.
        assertEquals("tara|2|", fields(students.get(before), "username", "class_id", "section_id"));
    }
}
