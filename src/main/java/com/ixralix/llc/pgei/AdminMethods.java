/*
 * Turns each admin home tile into a screen to start, using the held context. Most modules build an
 * intent through page() and start it right away. Multi-page modules pass parallel label and intent
 * arrays to showChoices, and the notice board uses its own layout dialog. Every launch goes
 * through open().
 */
package com.ixralix.llc.pgei;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.ixralix.llc.pgei.addstudent.AddNewStudent;
import com.ixralix.llc.pgei.forms.AddStudyMaterial;
import com.ixralix.llc.pgei.noticeboard.NoticeBoard;

/**
 * Actions of the admin home's module tiles. Each module opens its page of the school site in
 * MainActivity ("url" extra relative to AppData.baseUrl); a module with several pages or a native
 * form first shows a small list of choices.
 */
public class AdminMethods {

    /**
     * Intents, AlertDialogs and Dialogs are all built on this context. The dialog-based modules
     * therefore need one that can show windows, while open() lets the single-page modules start
     * from any context.
     */
    Context context;

    public AdminMethods(Context context) {
        this.context = context;
    }

    public void classMgmt() {
        // Labels and intents are parallel arrays: the row at position i opens the intent at
        // position i, so a new choice needs an intent at the same place. The last row opens the
        // native TimeTable screen instead of a site page.
        showChoices("Class Management",
                new String[]{"View Class", "View Section", "Class Routine", "Add Class Routine"},
                new Intent[]{page("viewclass/class"), page("viewsection/class"), page("classroutine/class"),
                        new Intent(context, TimeTable.class)});
    }

    public void studentMgmt() {
        Intent addStudent = new Intent(context, AddNewStudent.class);
        // The native form gets its label in the "type" extra, while the listing goes through
        // page() like the other site pages.
        addStudent.putExtra("type", "Add Student");
        showChoices("Student Management",
                new String[]{"View Student", "Add Student"},
                new Intent[]{page("viewstudent/student"), addStudent});
    }

    public void teacherMgmt() {
        openPage("viewteacher/teacher");
    }

    public void studymaterialOpt() {
        Intent addMaterial = new Intent(context, AddStudyMaterial.class);
        addMaterial.putExtra("type", "Add Study Material");
        showChoices("Assignment / Study Material",
                new String[]{"Home Work", "Class Work", "Daily Notes", "Study Material", "Add Study Material"},
                new Intent[]{page("homework/assignment"), page("classwork/assignment"), page("dailynotes/assignment"),
                        page("studymaterial/assignment"), addMaterial});
    }

    public void examMgmt() {
        openPage("viewexam/exam");
    }

    public void testMgmt() {
        openPage("viewtest/test");
    }

    public void adminAccountingMgmt() {
        showChoices("Account Management",
                new String[]{"Accounting", "Monthly Report"},
                new Intent[]{page("accounting/account"), page("monthlyreport/account")});
    }

    public void payRollMgmt() {
        openPage("payroll/payroll");
    }

    public void departmentMgmt() {
        openPage("department/department");
    }

    public void libraryMgmt() {
        openPage("library/library");
    }

    public void transportMgmt() {
        openPage("transport/transport");
    }

    public void hostelMgmt() {
        openPage("hostel/hostel");
    }

    /**
     * The notice dialog of Student_HomeActivity with every entry shown and the admin paths that the
     * notice tabs' "view all" buttons use; the list of notices opens the native notice board.
     */
    public void noticeBoardMgmt() {
        final Dialog dialog = new Dialog(context);
        dialog.setContentView(R.layout.layout_noticeboard_mgmt);
        // Ids and targets are parallel, with eight of each: the item with ids[i] opens targets[i],
        // so both arrays must change together. An id missing from the layout would make
        // findViewById return null and throw at setVisibility.
        int[] ids = {R.id.listofnotice, R.id.addnotice, R.id.dailynotice, R.id.homework, R.id.classwork,
                R.id.events, R.id.circular, R.id.ptm};
        final Intent[] targets = {new Intent(context, NoticeBoard.class), page("addnotice/noticeboard"),
                page("viewnotice/noticeboard/1/dailynotes"), page("viewnotice/noticeboard/1/homework"),
                page("viewnotice/noticeboard/1/classwork"), page("viewnotice/noticeboard/1/events"),
                page("viewnotice/noticeboard/1/circular"), page("viewnotice/noticeboard/1/ptm")};
        for (int i = 0; i < ids.length; i++) {
            // Copying into a final local gives each listener its own intent.
            final Intent target = targets[i];
            LinearLayout item = (LinearLayout) dialog.findViewById(ids[i]);
            item.setVisibility(View.VISIBLE);
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Starting a target does not dismiss the dialog; only the cancel button below
                    // does.
                    open(target);
                }
            });
        }
        Button btnCancel = (Button) dialog.findViewById(R.id.btnCancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    public void messageMgmt() {
        showChoices("Message Box",
                new String[]{"Compose Message", "Inbox"},
                new Intent[]{page("compose/message"), page("inbox/message")});
    }

    public void counsellorMgmt() {
        openPage("counsellor/counsellor");
    }

    public void userMgmt() {
        openPage("users/user");
    }

    public void branchMgmt() {
        openPage("branch/branch");
    }

    public void paymentModeMgmt() {
        openPage("paymentmode/payment");
    }

    public void visitorMgmt() {
        openPage("visitor/visitor");
    }

    /**
     * MainActivity showing the given page path of the school site.
     */
    private Intent page(String url) {
        // For example, page("viewexam/exam") gives a MainActivity intent whose "url" extra
        // MainActivity resolves against the base URL.
        Intent intent = new Intent(context, MainActivity.class);
        intent.putExtra("url", url);
        return intent;
    }

    private void openPage(String url) {
        open(page(url));
    }

    private void open(Intent intent) {
        // A non-activity context needs a new task to start an activity.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * A list dialog titled with the module name; choice i opens targets[i].
     */
    private void showChoices(String title, String[] choices, final Intent[] targets) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setItems(choices, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                // which is the tapped row's position, so targets must have at least as many
                // entries as choices.
                open(targets[which]);
            }
        });
        // A null listener makes Cancel simply close the list.
        builder.setNegativeButton("Cancel", null);
        builder.create().show();
    }
}
