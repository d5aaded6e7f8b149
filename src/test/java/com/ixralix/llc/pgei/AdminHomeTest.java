/*
 * Covers the administrator's home screen: the four dashboard pie charts with the report dialog
 * behind each, the notice strip, the paged shortcut slider, the drawer and bar buttons, the
 * floating menu and the rating prompt on back. Expected figures are derived from the server's
 * tables at the start of each test rather than written out, so they follow whatever the fixture
 * holds. openHome stores the launched screen in home, which the chart, report and colour helpers
 * read. chart and report turn a pie chart and its dialog into strings for whole-value comparison,
 * and the static row, text and target helpers are shared with other test classes.
 */
package com.ixralix.llc.pgei;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.design.widget.BottomSheetBehavior;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.TextView;

import com.ixralix.llc.pgei.control.AppData;
import com.ixralix.llc.pgei.databasehelper.DataStoring;
import com.ixralix.llc.pgei.library.SubActionButton;
import com.ixralix.llc.pgei.model.NoticeModel;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import lecho.lib.hellocharts.model.PieChartData;
import lecho.lib.hellocharts.model.SliceValue;
import lecho.lib.hellocharts.view.PieChartView;

/** The administrator's home, reached by logging in as admin@pgei.test. */
public class AdminHomeTest extends AppTestBase {

    /**
     * TODAY is ISO year-month-day; MONTH keeps its first eight characters, the year, month and the
     * dash after them, so a prefix match in sum picks only this month's rows.
     */
    private static final String TODAY = LocalDate.now().toString(), MONTH = TODAY.substring(0, 8);

    /**
     * Set by openHome or by a test itself; chart, report and color dereference it, so it must be
     * set before they are called.
     */
    private Admin_HomeActivity home;

    private Admin_HomeActivity openHome() {
        return home = launch(loginAs("admin@pgei.test", "admin123"));
    }

    @Test
    public void headerChartsAndReportsShowTheServersFigures() {
        int students = server.table("students").size(), teachers = server.table("teachers").size();
        // An empty prefix matches every row, so sent is the all-time SMS count; max comes from the
        // first school row.
        int sent = sum("sms", "count", ""), max = Integer.parseInt(server.table("schools").get(0).get("max_sms"));
        int expense = sum("expenses", "amount", MONTH), income = sum("incomes", "amount", MONTH);
        openHome();
        // The SMS chart's centre text, the remaining balance, shows that the dashboard answer has
        // been applied.
        waitFor("the dashboard figures", () -> chart(R.id.smsChart).endsWith("| " + (max - sent)));

        Map<String, String> admin = server.table("admins").get(0);
        assertEquals(server.table("schools").get(0).get("name"), text(home, R.id.txttitle));
        assertEquals(admin.get("firstName") + " " + admin.get("lastName"), text(home, R.id.txtAdminName));
        assertEquals("Email : " + admin.get("email"), text(home, R.id.txtEmail));
        assertEquals("Mob : " + admin.get("phone"), text(home, R.id.txtMobile));

        // Student chart: today's present, absent and leave slices, then the total in icon_color,
        // with today's present count in the centre.
        assertEquals(pie("student") + students + " icon_color | " + today("student", "1"), chart(R.id.studentChart));
        // Teachers follow the same pattern, with their total slice in grey.
        assertEquals(pie("teacher") + teachers + " grey | " + today("teacher", "1"), chart(R.id.teacherChart));
        // SMS chart: the remaining count in green, the sent count in absent_color, and the
        // remaining count again in the centre.
        assertEquals((max - sent) + " green " + sent + " absent_color | " + (max - sent), chart(R.id.smsChart));
        // Expenses chart: today's income, the month's income and the month's expense as slices,
        // with the month's income minus expense in the centre.
        assertEquals(sum("incomes", "amount", TODAY) + " green " + income + " icon_color " + expense
                + " absent_color | " + (income - expense), chart(R.id.expensesChart));

        // The student and teacher dialogs share these ids: title, total, present, absent and
        // leave.
        int[] countFields = {R.id.txtstdtitle, R.id.txtTotalStudent, R.id.txtStdPresentCount, R.id.txtStdAbsentCount,
                R.id.txtStdLeaveCount};
        assertEquals("Students " + students + counts("student"), report(R.id.studentChart, countFields));
        assertEquals("Teachers " + teachers + counts("teacher"), report(R.id.teacherChart, countFields));
        assertEquals("SMS Count " + sent + " " + (max - sent) + " " + max,
                report(R.id.smsChart, R.id.txtSmsTitle, R.id.txtsentsms, R.id.txtsmsBalance, R.id.txtmaxsms));
        assertEquals("₹ " + expense + " ₹ " + income + " ₹ " + sum("incomes", "amount", TODAY) + " ₹ " + (income - expense),
                report(R.id.expensesChart, R.id.txttotalexpense, R.id.txtmonthlyincome, R.id.txttodayincome, R.id.txtrevenue));
        // The expense dialog opened by the last report call; its revenue text is white here and
        // absent_color in the overdrawn test below.
        Dialog expenseReport = ShadowDialog.getLatestDialog();
        assertEquals(color(R.color.white), ((TextView) expenseReport.findViewById(R.id.txtrevenue)).getCurrentTextColor());
        expenseReport.findViewById(R.id.btnViewReport).performClick();
        assertEquals("MainActivity monthlyreport/account", target(nextStarted(home)));
        // The bottom sheet is expected to be collapsed once the report page has been started.
        assertEquals(BottomSheetBehavior.STATE_COLLAPSED,
                BottomSheetBehavior.from(home.findViewById(R.id.bottom_sheet)).getState());
    }

    @Test
    public void chartsLeaveOutEmptySlicesAndShowOverdrawnFiguresInRed() {
        // With no student attendance left, the three status slices are zero and left out, leaving
        // only the total slice and a centre of 0.
        server.table("attendance").removeIf(row -> row.get("userType").equals("student"));
        // A large sent count and a large expense dated today; with them the SMS chart expects no
        // remaining slice, and the month's income minus expense is expected in red.
        server.table("sms").add(row("clientID", "1", "date", TODAY, "count", "900"));
        server.table("expenses").add(row("clientID", "1", "branchID", "1", "date", TODAY, "amount", "20000"));
        int sent = sum("sms", "count", ""), max = Integer.parseInt(server.table("schools").get(0).get("max_sms"));
        int loss = sum("incomes", "amount", MONTH) - sum("expenses", "amount", MONTH);
        openHome();
        waitFor("the dashboard figures", () -> chart(R.id.smsChart).endsWith("| " + (max - sent)));

        assertEquals(server.table("students").size() + " icon_color | 0", chart(R.id.studentChart));
        // Only the sent slice remains, while the centre and the balance still show max minus sent
        // as computed.
        assertEquals(sent + " absent_color | " + (max - sent), chart(R.id.smsChart));
        assertEquals((max - sent) + "", report(R.id.smsChart, R.id.txtsmsBalance));
        assertEquals("₹ " + loss, report(R.id.expensesChart, R.id.txtrevenue));
        // A loss is drawn in absent_color rather than white.
        assertEquals(color(R.color.absent_color),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.txtrevenue)).getCurrentTextColor());
    }

    @Test
    public void noticeStripAndShortcutSliderOpenTheirTargets() {
        // Newest first by startdate, then by noticeID; reversed() applies to the combined
        // comparator, so ties put the higher id first, compared as numbers (10 above 9).
        List<String> newest = server.table("notices").stream()
                .sorted(Comparator.comparing((Map<String, String> n) -> n.get("startdate"))
                        .thenComparing(n -> Integer.parseInt(n.get("noticeID"))).reversed())
                .limit(8).map(n -> n.get("title")).collect(Collectors.toList());
        // The strip ends with a View All entry, so eight notices give the count of 9 awaited
        // below.
        newest.add("View All");
        for (int i = 1; i <= 10; i++) { // 18 shortcuts: four full pages and a fifth of two
            // Copies of the third menu row keep its userType and other fields and change only the
            // url, so each one opens as a page in MainActivity.
            Map<String, String> extra = new HashMap<>(server.table("menus").get(2));
            extra.put("url", "module" + i + "/admin");
            server.table("menus").add(extra);
        }
        // Admin shortcuts in table order; a shortcut's view id is its index in this list, and the
        // clicks below rely on that.
        List<Map<String, String>> menus = server.table("menus").stream()
                .filter(m -> m.get("userType").equals("admin")).collect(Collectors.toList());
        openHome();
        RecyclerView strip = home.findViewById(R.id.noticeScrollRecycler);
        waitFor("the notice strip", () -> strip.getAdapter().getItemCount() == 9);
        // NoticeModel.noticeList is static and holds the strip's titles, View All included.
        assertEquals(newest, NoticeModel.noticeList.stream().map(n -> n.title).collect(Collectors.toList()));
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = strip.getAdapter();
        // Creates and binds the View All holder at position 8 directly, then clicks its view.
        RecyclerView.ViewHolder viewAll = adapter.createViewHolder(strip, adapter.getItemViewType(8));
        adapter.bindViewHolder(viewAll, 8);
        viewAll.itemView.performClick();
        assertEquals("noticeboard.NoticeBoard", target(nextStarted(home)));

        ViewPager pager = home.findViewById(R.id.pager);
        // Four shortcuts per page, so 18 give five pages.
        waitFor("the shortcut pages", () -> pager.getAdapter() != null && pager.getAdapter().getCount() == 5);
        // Each page is instantiated into a throwaway FrameLayout to reach its views.
        View first = (View) pager.getAdapter().instantiateItem(new FrameLayout(home), 0);
        View second = (View) pager.getAdapter().instantiateItem(new FrameLayout(home), 1);
        // Shortcuts 0 and 1 open native screens; shortcut 2 opens its url in MainActivity.
        String[] expected = {"addstudent.AddNewStudent", "forms.AddStudyMaterial", "MainActivity " + menus.get(2).get("url")};
        for (int i = 0; i < 3; i++) {
            first.findViewById(i).performClick();
            assertEquals(menus.get(i).get("url"), expected[i], target(nextStarted(home)));
        }
        // The second page holds shortcuts 4 to 7.
        second.findViewById(7).performClick();
        assertEquals("MainActivity " + menus.get(7).get("url"), target(nextStarted(home)));
        // i / 4 gives the page: 12 and 15 are on page 3, and 17 is on page 4, the last page of
        // two.
        for (int i : new int[]{12, 15, 17}) {
            ((View) pager.getAdapter().instantiateItem(new FrameLayout(home), i / 4)).findViewById(i).performClick();
            assertEquals("MainActivity " + menus.get(i).get("url"), target(nextStarted(home)));
        }
    }

    @Test
    public void comingBackShowsEachCachedNoticeOnce() throws Exception {
        // The check runs in the inherited leaveAndComeBack, which is given the admin's login
        // intent.
        leaveAndComeBack(loginAs("admin@pgei.test", "admin123"));
    }

    @Test
    public void drawerAndBarButtonsOpenTheirScreens() {
        openHome();
        // Parallel to buttons; both home buttons open MainActivity with an empty url, hence the
        // trailing space that target adds.
        String[] expected = {"SettingActivity", "MainActivity profile/setting", "MainActivity ", "MainActivity ",
                "SearchActivity"};
        int[] buttons = {R.id.btnsetting, R.id.profile, R.id.btnHome, R.id.btnHome_top, R.id.btnSearch};
        for (int i = 0; i < buttons.length; i++) {
            home.findViewById(buttons[i]).performClick();
            Intent started = nextStarted(home);
            assertEquals(expected[i], target(started));
            if (i == 4) {
                // Search is told which home opened it.
                assertEquals("admin", started.getStringExtra("activity"));
            }
        }
    }

    @Test
    public void floatingMenuOpensItsFourButtonsAndClosesOnSecondTapOrGridTap() {
        openHome();
        ViewGroup content = home.findViewById(android.R.id.content);
        View layer = home.findViewById(R.id.layerview);
        GridView grid = home.findViewById(R.id.mainGridView);

        // fab is a static field of Admin_HomeActivity; its menu adds its buttons straight to the
        // content view.
        Admin_HomeActivity.fab.performClick();
        assertEquals(4, subButtons(content).size());
        assertEquals(View.VISIBLE, layer.getVisibility());
        home.findViewById(R.id.btnHome).performClick();
        // While the menu is open, neither the home button nor a grid tap starts a screen; the grid
        // tap closes the menu and hides the layer.
        grid.performItemClick(null, 2, 2);
        assertEquals(0, subButtons(content).size());
        assertEquals(View.GONE, layer.getVisibility());
        assertNull(shadowOf(home).getNextStartedActivity());

        String[] expected = {"HelpActivity", "noticeboard.NoticeBoard", "MainActivity compose/message"};
        // Four buttons: three open screens, and the fourth opens a share chooser wrapping an
        // ACTION_SEND intent.
        for (int i = 0; i < 4; i++) {
            Admin_HomeActivity.fab.performClick();
            subButtons(content).get(i).performClick();
            Intent started = nextStarted(home);
            if (i < 3) {
                assertEquals(expected[i], target(started));
            } else {
                assertEquals(Intent.ACTION_CHOOSER, started.getAction());
                assertEquals(Intent.ACTION_SEND, ((Intent) started.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
            }
            // Each button tap also closes the menu.
            assertEquals(0, subButtons(content).size());
        }
        // A second tap on the button closes the menu it opened.
        Admin_HomeActivity.fab.performClick();
        Admin_HomeActivity.fab.performClick();
        assertEquals(0, subButtons(content).size());
        assertEquals(View.GONE, layer.getVisibility());
    }

    @Test
    public void backAsksForARatingOnlyAfterEnoughLaunchesAndDays() {
        Intent homeIntent = loginAs("admin@pgei.test", "admin123");
        home = launch(homeIntent);
        DataStoring stored = new DataStoring(home);
        long before = System.currentTimeMillis();
        home.onBackPressed();
        assertTrue(home.isFinishing());
        // The first back press stores the current time and a second entry of 1 in the rater
        // record, then quits.
        assertTrue(stored.getAppRaterTime()[0] >= before);
        assertEquals(1L, (long) stored.getAppRaterTime()[1]);

        home = launch(homeIntent);
        ShadowAlertDialog.reset();
        // Moves the stored time back one day past DAYS_UNTIL_PROMPT, so this back press shows the
        // rating dialog instead of quitting.
        stored.saveAppRaterTime(before - (AppData.DAYS_UNTIL_PROMPT + 1) * DateUtils.DAY_IN_MILLIS, 2, 0);
        home.onBackPressed();
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString().startsWith("Rate "));
        assertFalse(home.isFinishing());

        // The stored time is only a day old, so even with a higher second entry no prompt appears
        // and back quits.
        stored.saveAppRaterTime(System.currentTimeMillis() - DateUtils.DAY_IN_MILLIS, 5, 0);
        home.onBackPressed();
        assertTrue(home.isFinishing());
    }

    // ---------------------------------------------------------------- helpers

    private static List<View> subButtons(ViewGroup content) {
        // Only direct children of the content view are searched.
        List<View> found = new ArrayList<>();
        for (int i = 0; i < content.getChildCount(); i++) {
            if (content.getChildAt(i) instanceof SubActionButton) {
                found.add(content.getChildAt(i));
            }
        }
        return found;
    }

    /** The slices as "value colour-name ..." then "| centre text". */
    private String chart(int id) {
        // Slice values are truncated to int; colours are named by their resource entry, and
        // unknown ones are given in hex.
        PieChartData data = ((PieChartView) home.findViewById(id)).getPieChartData();
        StringBuilder out = new StringBuilder();
        for (SliceValue slice : data.getValues()) {
            out.append((int) slice.getValue()).append(' ').append(colorName(slice.getColor())).append(' ');
        }
        return out.append("| ").append(data.getCenterText1()).toString();
    }

    private String colorName(int color) {
        // Only these five colours are named; if two resources held the same value, the first one
        // listed would win.
        for (int id : new int[]{R.color.green, R.color.absent_color, R.color.leavecolro, R.color.icon_color, R.color.grey}) {
            if (color(id) == color) {
                return home.getResources().getResourceEntryName(id);
            }
        }
        return Integer.toHexString(color);
    }

    private int color(int id) {
        return ContextCompat.getColor(home, id);
    }

    /** Taps the chart and reads the report dialog's fields, joined by spaces. */
    private String report(int chartId, int... fields) {
        // The click opens the dialog, which is then read as the latest one shown.
        home.findViewById(chartId).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        List<String> texts = new ArrayList<>();
        for (int field : fields) {
            texts.add(((TextView) dialog.findViewById(field)).getText().toString());
        }
        return String.join(" ", texts);
    }

    /** Today's present, absent and leave slices of these people's chart. */
    private String pie(String userType) {
        // Attendance status 1 is expected as the green slice, 2 as absent_color and H as
        // leavecolro.
        return today(userType, "1") + " green " + today(userType, "2") + " absent_color " + today(userType, "H")
                + " leavecolro ";
    }

    private String counts(String userType) {
        return " " + today(userType, "1") + " " + today(userType, "2") + " " + today(userType, "H");
    }

    private int today(String userType, String status) {
        // Counts today's attendance rows for one user type and status.
        return (int) server.table("attendance").stream().filter(row -> row.get("userType").equals(userType)
                && row.get("date").equals(TODAY) && row.get("status").equals(status)).count();
    }

    private int sum(String table, String field, String datePrefix) {
        // Adds up a numeric field over rows whose date starts with the prefix, and "" matches all
        // rows; a non-numeric value makes parseInt throw.
        return server.table(table).stream().filter(row -> row.get("date").startsWith(datePrefix))
                .mapToInt(row -> Integer.parseInt(row.get(field))).sum();
    }

    static Map<String, String> row(String... fieldValues) {
        // Takes alternating field names and values; an odd count throws, and ConcurrentHashMap
        // refuses null values.
        Map<String, String> row = new ConcurrentHashMap<>();
        for (int i = 0; i < fieldValues.length; i += 2) {
            row.put(fieldValues[i], fieldValues[i + 1]);
        }
        return row;
    }

    static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The started screen (package-relative class name) and, for a web page, its "url" extra. */
    static String target(Intent intent) {
        // A url extra is appended after a space even when it is empty, which gives targets such as
        // "MainActivity ".
        String name = intent.getComponent().getClassName().replace("com.ixralix.llc.pgei.", "");
        return intent.hasExtra("url") ? name + " " + intent.getStringExtra("url") : name;
    }
}
