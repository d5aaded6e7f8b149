/*
 * Checks every tile of the admin home's module grid: each title is looked up in TILES, and each of
 * its targets is reached in turn. A target is reached straight from the tile, from an AlertDialog
 * list of choices, or from the notice board's own dialog. tapEveryTile runs one login and the
 * whole grid and returns how many tiles it found, so the two tests also fix the grid size for the
 * full admin and for another role.
 */
package com.ixralix.llc.pgei;

import static com.ixralix.llc.pgei.AdminHomeTest.target;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashMap;
import java.util.Map;

/** The admin home's module tiles (AdminMethods and the home's own tile actions). */
public class AdminMethodsTest extends AppTestBase {

    /**
     * Each tile's title, then what it reaches: one target (opened at once) or its list's choices in order. A target is a
     * page's url, or "=" and the native screen's class (relative to the app's package).
     */
    private static final String[][] TILES = {
            {"Class\nManagement", "viewclass/class", "viewsection/class", "classroutine/class", "=TimeTable"},
            {"Student\nManagement", "viewstudent/student", "=addstudent.AddNewStudent"},
            {"Teacher/Staff\nManagement", "viewteacher/teacher"},
            {"Assignment\n/Study Material", "homework/assignment", "classwork/assignment", "dailynotes/assignment",
                    "studymaterial/assignment", "=forms.AddStudyMaterial"},
            {"Exam\nManagement", "viewexam/exam"},
            {"Test\nManagement", "viewtest/test"},
            {"Transfer\nCertificate", "transfercertificate/exam"},
            {"Account\nManagement", "accounting/account", "monthlyreport/account"},
            {"Department\nManagement", "department/department"},
            {"Payroll\nManagement", "payroll/payroll"},
            {"Library\nManagement", "library/library"},
            {"Transport\nManagement", "transport/transport"},
            {"Hostel\nManagement", "hostel/hostel"},
            {"Payment\nMode", "paymentmode/payment"},
            {"Notice\nBoard", "=noticeboard.NoticeBoard", "addnotice/noticeboard", "viewnotice/noticeboard/1/dailynotes",
                    "viewnotice/noticeboard/1/homework", "viewnotice/noticeboard/1/classwork",
                    "viewnotice/noticeboard/1/events", "viewnotice/noticeboard/1/circular", "viewnotice/noticeboard/1/ptm"},
            {"Message\nBox", "compose/message", "inbox/message"},
            {"Counsellor\nManagement", "counsellor/counsellor"},
            {"User\nManagement", "users/user"},
            {"Visitor\nManagement", "visitor/visitor"},
            {"Branch\nManagement", "branch/branch"},
            {"Holiday\nManagement", "viewholiday/holiday"},
    };

    /** The notice board dialog's entries, in the order of its targets above. */
    private static final int[] NOTICE_ENTRIES = {R.id.listofnotice, R.id.addnotice, R.id.dailynotice, R.id.homework,
            R.id.classwork, R.id.events, R.id.circular, R.id.ptm};

    @Test
    public void everyAdminTileReachesItsPageOrItsChoices() {
        // All 21 entries of TILES appear for the admin.
        assertEquals(21, tapEveryTile());
    }

    @Test
    public void otherRolesGetTheReducedGridWhoseTilesKeepTheirActions() {
        // Changing the first admin row's role before login yields a grid of 11 tiles, each still
        // listed in TILES.
        server.table("admins").get(0).put("userRole", "accountant");
        assertEquals(11, tapEveryTile());
    }

    /** Logs in as admin@pgei.test, taps each tile of the home's grid and checks where it leads; returns the tile count. */
    private int tapEveryTile() {
        // Keyed by the title text as shown, line break included.
        Map<String, String[]> tiles = new HashMap<>();
        for (String[] tile : TILES) {
            tiles.put(tile[0], tile);
        }
        Admin_HomeActivity home = launch(loginAs("admin@pgei.test", "admin123"));
        GridView grid = home.findViewById(R.id.mainGridView);
        for (int position = 0; position < grid.getCount(); position++) {
            // Inflates the tile's view through the adapter to read its title.
            String title = ((TextView) grid.getAdapter().getView(position, null, grid).findViewById(R.id.textView))
                    .getText().toString();
            String[] tile = tiles.get(title);
            assertNotNull("a known tile: " + title, tile);
            // One pass per target; choice starts at 1 because entry 0 is the title.
            for (int choice = 1; choice < tile.length; choice++) {
                // The notice board dialog is opened once and stays open across its entries; every
                // other tile is tapped again for each target.
                if (choice == 1 || !title.equals("Notice\nBoard")) {
                    grid.performItemClick(null, position, position);
                }
                if (title.equals("Notice\nBoard")) {
                    Dialog dialog = ShadowDialog.getLatestDialog();
                    assertTrue(dialog.isShowing());
                    dialog.findViewById(NOTICE_ENTRIES[choice - 1]).performClick();
                } else if (tile.length > 2) {
                    AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
                    assertTrue(title, dialog.isShowing());
                    assertEquals(title, tile.length - 1, shadowOf(dialog).getItems().length);
                    shadowOf(dialog).clickOnItem(choice - 1);
                }
                String reached = target(nextStarted(home));
                // A target starting with = names a native screen; anything else is a page url
                // opened in MainActivity.
                assertEquals(title, tile[choice].startsWith("=") ? tile[choice].substring(1) : "MainActivity " + tile[choice],
                        reached);
            }
        }
        return grid.getCount();
    }
}
