/*
 * Covers NoticeBoard for a logged-in student. It checks eight tabs that each list the server's
 * notices of one type, and the notice dialog that marks a locally stored unread notice as read. It
 * also checks the attachment download into external storage and its view intent, dates under a
 * French default locale, the launch flag and the "view all" links. Expected content is fetched
 * through post() with the same form fields the student's requests use, so the assertions follow
 * the server's data. tabList and row wait for the fragments and the layout before reading views.
 */
package com.ixralix.llc.pgei;

import static com.ixralix.llc.pgei.StudentHomeTest.frames;
import static com.ixralix.llc.pgei.StudentHomeTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Environment;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.ixralix.llc.pgei.control.AppData;
import com.ixralix.llc.pgei.control.UtilFunctions;
import com.ixralix.llc.pgei.databasehelper.DataBaseHelper;
import com.ixralix.llc.pgei.noticeboard.NoticeBoard;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/** The notice board, its tabs, the notice dialog (marks it read), the attachment download and "view all". */
public class NoticeBoardTest extends AppTestBase {

    /**
     * Indexed together with TYPES: position t is the fragment's simple class name and the type
     * sent to the server, in the tabs' order.
     */
    private static final String[] TABS = {"AllNotices", "HomeWork", "ClassWork", "DailyNotes", "StudyMaterial", "Events",
            "Circular", "PTM"};
    private static final String[] TYPES = {"all", "homework", "classwork", "dailynotes", "studymaterial", "events",
            "circular", "ptm"};

    /** The stand-in server's answer to a form POST, as the app would get it. */
    static String post(schoolserver.SchoolServer server, String endpoint, String form) throws Exception {
        // Every endpoint is reached at the server URL plus the endpoint name plus "/userapi".
        HttpURLConnection c = (HttpURLConnection) new URL(server.url() + endpoint + "/userapi").openConnection();
        // Writing a body makes HttpURLConnection send a POST.
        c.setDoOutput(true);
        c.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
        try (InputStream in = c.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // Copies the answer in 4096-byte chunks until read stops returning bytes.
            for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
            return out.toString("UTF-8");
        }
    }

    /** What the server answers the student for one notice type, newest first. */
    private JSONArray serverNotices(String type) throws Exception {
        // Student 101 of client 1, with one notice type per call.
        return new JSONArray(post(server, "latestnoticetest", "userID=101&userType=student&clientID=1&type=" + type));
    }

    /** The tab's list, once the tab at this position is selected and its notices have arrived. */
    private static RecyclerView tabList(NoticeBoard board, int position, int expected) {
        ((TabLayout) board.findViewById(R.id.tabLayout)).getTabAt(position).select();
        // A one-element array lets the lambda pass the list it found back out.
        RecyclerView[] list = new RecyclerView[1];
        waitFor("tab " + position + " with " + expected + " notices", () -> {
            for (Fragment f : board.getSupportFragmentManager().getFragments()) {
                // The tab's fragment is matched by simple class name against TABS and must already
                // have a view.
                if (f.getClass().getSimpleName().equals(TABS[position]) && f.getView() != null) {
                    list[0] = f.getView().findViewById(R.id.recyclerView);
                }
            }
            // Ready only when the adapter holds exactly the expected count; frames() then lets the
            // rows lay out.
            return list[0] != null && list[0].getAdapter().getItemCount() == expected;
        });
        frames();
        return list[0];
    }

    private static View row(RecyclerView list, int position) {
        // findViewByPosition returns null for rows not laid out, so the list scrolls there first.
        list.scrollToPosition(position);
        frames();
        return list.getLayoutManager().findViewByPosition(position);
    }

    @Test
    public void viewAllTileOpensEightTabsEachListingTheServersNoticesOfItsType() throws Exception {
        Student_HomeActivity home = launch(loginAs("student@pgei.test", "stud123"));
        // The strip must hold more than one item, since its last item is the one that opens the
        // board.
        waitFor("the notice strip", () -> home.noticeAdapter.getItemCount() > 1);
        int last = home.noticeAdapter.getItemCount() - 1;
        row(home.noticeScrollRecycler, last).performClick();
        Intent intent = nextStarted(home);
        assertEquals(NoticeBoard.class.getName(), intent.getComponent().getClassName());
        NoticeBoard board = launch(intent);

        TabLayout tabs = board.findViewById(R.id.tabLayout);
        StringBuilder titles = new StringBuilder();
        for (int i = 0; i < tabs.getTabCount(); i++) titles.append(tabs.getTabAt(i).getText()).append('|');
        assertEquals("All|Home Work|Class Work|Daily Notes|Study Material|Events|Circular|PTM|", titles.toString());

        for (int t = 0; t < TYPES.length; t++) {
            JSONArray answer = serverNotices(TYPES[t]);
            List<JSONObject> expected = new ArrayList<>();
            // the first eight of the answer; All keeps only the general types among them
            for (int i = 0; i < Math.min(8, answer.length()); i++) {
                JSONObject n = answer.getJSONObject(i);
                if (t > 0 || Arrays.asList("teacher", "student", "other", "reminder").contains(n.getString("noticetype"))) {
                    expected.add(n);
                }
            }
            // Every type must have at least one notice, or its tab check would pass with nothing
            // compared.
            assertFalse(TYPES[t], expected.isEmpty());
            RecyclerView list = tabList(board, t, expected.size());
            for (int i = 0; i < expected.size(); i++) {
                assertEquals(expected.get(i).getString("title") + "|" + expected.get(i).getString("noticetype"),
                        text(row(list, i), R.id.txtTitle, R.id.txtType));
            }
        }
    }

    @Test
    public void openingANoticeMarksItReadAndItsAttachmentDownloadsAndOpens() throws Exception {
        loginAs("student@pgei.test", "stud123");
        android.app.Application app = org.robolectric.RuntimeEnvironment.getApplication();
        DataBaseHelper db = new DataBaseHelper(app);
        // Both notices are stored as unread, as a push would store them; 11 is the study-material
        // notice opened below.
        db.saveNotice("11", "Study material: place value", "Practice sheet for place value."); // unread, as a push stores it
        db.saveNotice("6", "Exam schedule", "The term exam schedule is attached.");
        NoticeBoard board = launch(new Intent(app, NoticeBoard.class));
        JSONObject notice = serverNotices("studymaterial").getJSONObject(0);
        assertEquals("11", notice.getString("noticeID"));

        // Tab 4 is StudyMaterial, expected here with a single notice.
        View row = row(tabList(board, 4, 1), 0);
        // The new icon shows because notice 11 is still in the local unread store.
        assertEquals(View.VISIBLE, row.findViewById(R.id.newImgIcon).getVisibility());
        row.performClick();
        View d = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertEquals(notice.getString("title") + "|" + notice.getString("notice") + "|" + notice.getString("startdate"),
                text(d, R.id.txtTitle, R.id.txtMessage, R.id.txtSartDate));
        // Opening the dialog clears the icon on the same row.
        assertEquals(View.GONE, row.findViewById(R.id.newImgIcon).getVisibility());
        try (Cursor c = db.getNotices()) { // only the other notice is still unread
            assertTrue(c.getCount() == 1 && c.moveToFirst() && c.getString(1).equals("6"));
        }

        d.findViewById(R.id.btnDownlaod).performClick();
        waitFor("the download", () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        AlertDialog done = ShadowAlertDialog.getLatestAlertDialog();
        String message = org.robolectric.Shadows.shadowOf(done).getMessage().toString();
        // The alert's message starts with the saved file's name, up to the first space.
        String fileName = message.substring(0, message.indexOf(' '));
        // The name is "notice" followed by twelve digits and ".pdf".
        assertTrue(fileName, fileName.matches("notice\\d{12}\\.pdf"));
        // The file is written under IMS in external storage, and its bytes must match the server's
        // attachment.
        File saved = new File(Environment.getExternalStorageDirectory(), "IMS/" + fileName);
        assertEquals("%PDF-1.4 Place value practice sheet: write 4,352 in words. %%EOF",
                new String(Files.readAllBytes(saved.toPath()), StandardCharsets.UTF_8));

        // The positive button wraps a view intent in a chooser, using a content URI from the app's
        // provider with a read grant.
        done.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent chooser = nextStarted(board);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent view = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("content://com.ixralix.llc.pgei.provider/ims/" + fileName, view.getDataString());
        assertEquals("application/pdf", view.getType());
        assertTrue((view.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    @Test
    public void datesShowOnAFrenchDeviceAndAnAttachmentMissingOnTheServerIsNotReportedDownloaded() throws Exception {
        loginAs("student@pgei.test", "stud123");
        // Points notice 11's attachment at a file the server does not have.
        server.table("notices").stream().filter(n -> n.get("noticeID").equals("11")).findFirst().get()
                .put("download", "uploads/notice/removed.pdf");
        // The day is taken before the locale changes, for comparing with the shown date.
        int day = LocalDate.parse(serverNotices("studymaterial").getJSONObject(0).getString("insert_date")).getDayOfMonth();
        Locale locale = Locale.getDefault();
        // The French default is restored in finally, so later tests keep the original locale.
        Locale.setDefault(Locale.FRENCH);
        try {
            NoticeBoard board = launch(new Intent(org.robolectric.RuntimeEnvironment.getApplication(), NoticeBoard.class));
            View row = row(tabList(board, 4, 1), 0);
            String date = text(row, R.id.txtDate);
            // The date must start with the day, then the suffix UtilFunctions gives for it, then a
            // space.
            assertTrue(date, date.startsWith(day + new UtilFunctions().getDayOfMonthSuffix(day) + " "));

            row.performClick();
            ShadowDialog.getLatestDialog().findViewById(R.id.btnDownlaod).performClick();
            // Waits until either the failure toast appears or the progress dialog is no longer the
            // latest alert.
            waitFor("the download's end", () -> "Download failed".equals(ShadowToast.getTextOfLatestToast())
                    || !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
            // The progress dialog is still the latest alert, so no completion alert was shown, and
            // the failure toast is.
            assertTrue("offered as complete", ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog);
            assertEquals("Download failed", ShadowToast.getTextOfLatestToast());
        } finally {
            Locale.setDefault(locale);
        }
    }

    @Test
    public void launchFlagOpensTheBoardOnceAndViewAllOpensTheRolesPage() throws Exception {
        Intent homeIntent = loginAs("student@pgei.test", "stud123");
        // Set before the home starts; the home then starts NoticeBoard at once, and the board
        // clears the flag so it opens only once.
        AppData.noticeActivity = "launch";
        Student_HomeActivity home = launch(homeIntent);
        Intent intent = nextStarted(home);
        assertEquals(NoticeBoard.class.getName(), intent.getComponent().getClassName());
        NoticeBoard board = launch(intent);
        assertEquals("", AppData.noticeActivity);

        RecyclerView all = tabList(board, 0, 1);
        ((View) all.getParent()).findViewById(R.id.btnViewAll).performClick();
        // "view all" on the All tab opens the student's notice-board page.
        assertEquals("noticeboard/student", nextStarted(board).getStringExtra("url"));
        // The Circular tab expects every circular the server returns.
        RecyclerView circular = tabList(board, 6, serverNotices("circular").length());
        ((View) circular.getParent()).findViewById(R.id.btnViewAll).performClick();
        // A type's "view all" adds the client ID and the type to the page's path.
        assertEquals("noticeboard/student/1/circular", nextStarted(board).getStringExtra("url"));
    }
}
