/*
 * Exercises the form for homework, classwork, daily notes and study material, each saved as a row
 * of the server's "notices" table. fill sets the class before the subject, since the subject must
 * be picked again after a class change; saveRefused checks that Save shows the mandatory-fields
 * toast and sends nothing. The tests reach the form from the shortcut slider, from a grid tile's
 * dialog, and by a direct intent whose "type" extra becomes the heading.
 */
package com.ixralix.llc.pgei;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.GridView;

import com.ixralix.llc.pgei.forms.AddStudyMaterial;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

/** The admin adds homework, classwork, daily notes or study material, with or without a file. */
public class AddStudyMaterialTest extends FormTestSupport {

    private static void fill(AddStudyMaterial form, String className, String subject, String type, String title) {
        // Class goes first: a later class change needs the subject picked anew, as the last test
        // shows.
        choose(form, R.id.classSpnr, className);
        choose(form, R.id.subjectSpnr, subject);
        choose(form, R.id.typeSpnr, type);
        type(form, R.id.txtMaterialTitle, title);
    }

    private static void saveRefused(AddStudyMaterial form) {
        // Cleared so the assertion reads the toast from this click, not an earlier one.
        ShadowToast.reset();
        form.findViewById(R.id.btnSave).performClick();
        assertEquals("All fields are mandatory", ShadowToast.getTextOfLatestToast());
        assertNothingSent();
    }

    @Test
    public void adminPostsDailyNotesThatTheNoticesThenHold() {
        Admin_HomeActivity home = home("admin@pgei.test", "admin123");
        tapShortcut(home, "Study Material");
        AddStudyMaterial form = opened(home);
        assertEquals("Add Study Material", text(form, R.id.txttitle));
        List<Map<String, String>> notices = server.table("notices");
        int before = notices.size();
        fill(form, "Class 5", "English", "Daily Notes", "Read chapter 4");
        type(form, R.id.txtDescription, "Read it aloud twice.");
        form.findViewById(R.id.btnSave).performClick();

        okOnDialogSaying("Study material added successfully");
        assertTrue(form.isFinishing());
        assertEquals(before + 1, notices.size());
        // Daily Notes is stored as noticetype "dailynotes", Class 5 as class_id 1 and English as
        // subject_id 2; download stays empty when no file is picked.
        assertEquals("dailynotes|1|2|Read chapter 4|Read it aloud twice.|", fields(notices.get(before), "noticetype",
                "class_id", "subject_id", "title", "notice", "download"));
    }

    @Test
    public void aPickedFileIsUploadedWithTheMaterial() throws Exception {
        Admin_HomeActivity home = home("admin@pgei.test", "admin123");
        choose((GridView) home.findViewById(R.id.mainGridView), "Assignment /Study Material");
        chooseInDialog("Add Study Material");
        AddStudyMaterial form = opened(home);
        List<Map<String, String>> notices = server.table("notices");
        int before = notices.size();
        fill(form, "Class 6", "Science", "Study Material", "Magnets worksheet");
        // The same bytes are compared with the server's stored file after the upload.
        byte[] sheet = "%PDF-1.4 Magnets: which objects stick? %%EOF".getBytes(StandardCharsets.UTF_8);
        pickFile(form, R.id.btnChooseFile, "magnets.pdf", sheet);
        assertEquals("magnets.pdf", text(form, R.id.txtFileName));
        form.findViewById(R.id.btnSave).performClick();

        okOnDialogSaying("Study material added successfully");
        assertTrue(form.isFinishing());
        assertEquals(before + 1, notices.size());
        Map<String, String> n = notices.get(before);
        // Class 6 is stored as class_id 2 and Science as subject_id 6.
        assertEquals("studymaterial|2|6|Magnets worksheet", fields(n, "noticetype", "class_id", "subject_id", "title"));
        assertTrue(n.get("download"), n.get("download").endsWith("magnets.pdf"));
        assertArrayEquals(sheet, stored(n.get("download")));
    }

    @Test
    public void theTitleComesFromTheExtraAndIncompleteFormsAreRefused() {
        loginAs("admin@pgei.test", "admin123");
        // The "type" extra replaces the default heading seen in the other tests.
        AddStudyMaterial form = launch(new Intent(RuntimeEnvironment.getApplication(), AddStudyMaterial.class)
                .putExtra("type", "Add Home Work"));
        assertEquals("Add Home Work", text(form, R.id.txttitle));
        int before = server.table("notices").size();
        // Refusals in turn: nothing chosen, the "Select Type" placeholder as the type, a title of
        // spaces only, and a subject left unpicked by a class change.
        saveRefused(form);
        fill(form, "Class 5", "Mathematics", "Select Type", "Fractions practice");
        saveRefused(form);
        fill(form, "Class 5", "Mathematics", "Home Work", "   ");
        saveRefused(form);
        // another class picked after the subject: the subject must be picked anew
        type(form, R.id.txtMaterialTitle, "Fractions practice");
        choose(form, R.id.classSpnr, "Class 6");
        saveRefused(form);
        assertEquals(before, server.table("notices").size());
    }
}
