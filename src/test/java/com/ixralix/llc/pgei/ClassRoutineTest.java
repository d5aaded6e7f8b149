package com.ixralix.llc.pgei;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.GridView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

/** J13: the admin adds a class routine entry (root TimeTable). */
public class ClassRoutineTest extends FormTestSupport {

    /** Admin home, Class Management tile, "Add Class Routine": the form that opens. */
    private static TimeTable openForm() {
        Admin_HomeActivity home = home("admin@pgei.test", "admin123");
        choose((GridView) home.findViewById(R.id.mainGridView), "Class Management");
        chooseInDialog("Add Class Routine");
        return opened(home);
    }

    private static void saveRefused(TimeTable form) {
        ShadowToast.reset();
        form.findViewById(R.id.btnSave).performClick();
        assertEquals("All fields are mandatory", ShadowToast.getTextOfLatestToast());
        assertNothingSent();
    }

    @Test
    public void adminAddsARoutineEntryThatTheTimetableThenHolds() {
        TimeTable form = openForm();
        List<Map<String, String>> routines = server.table("routines");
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
        assertEquals(before, server.table("routines").size());
    }
}
