/*
 * Robolectric tests for the search screen. Each test launches SearchActivity with a role in the
 * "activity" extra, types a query into the search view, and reads the list back as plain text
 * rows. It then taps a row and checks which screen that tap starts. The helpers build on one
 * another: search launches the screen and types, rows turns the adapter into "title" or "title in
 * category" strings, and open taps a row and collects the started Intent. One test appends entries
 * to the static SearchModel.teachermenulist and removes them again in finally, because that list
 * is shared by every test in the run.
 */
package com.ixralix.llc.pgei;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;

import com.ixralix.llc.pgei.attendance.AttendanceActivity;
import com.ixralix.llc.pgei.model.SearchModel;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Searching the role's menus and opening the hit. */
public class SearchTest extends FormTestSupport {

    private static ListView list(SearchActivity search) {
        return search.findViewById(R.id.listView);
    }

    /** The rows shown, each as "title" or "title in category". */
    private static List<String> rows(SearchActivity search) {
        ListView list = list(search);
        List<String> rows = new ArrayList<>();
        // A new view is asked of the adapter for each row, with a null convertView. The text read
        // therefore reflects the adapter as it stands at that call, and rows is called again after
        // each new query.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            String category = text(list.getAdapter().getView(i, null, list), R.id.txtCategory);
            // The category view already holds its "in ..." wording, so label "Zeta Menu" plus
            // category "in Beta" gives "Zeta Menu in Beta". An empty category adds nothing, so a
            // top-level hit reads only "Alpha Zeta".
            rows.add(label(list, i) + (category.isEmpty() ? "" : " " + category));
        }
        return rows;
    }

    private static SearchActivity search(String role, String query) {
        // The role travels in the "activity" extra, and the query is typed only after the screen
        // is up.
        SearchActivity search = launch(new Intent(RuntimeEnvironment.getApplication(), SearchActivity.class)
                .putExtra("activity", role));
        type(search, R.id.searchView, query);
        return search;
    }

    /** Taps the row with this title and returns what the search screen opens; the screen closes. */
    private static Intent open(SearchActivity search, String title) {
        choose(list(search), title);
        // A tap both starts the target and finishes the search screen, so both are checked before
        // the started Intent is returned.
        assertTrue(search.isFinishing());
        return nextStarted(search);
    }

    @Test
    public void adminFindsAMenuEntryAndOpensItsPage() {
        Admin_HomeActivity home = home("admin@pgei.test", "admin123");
        home.findViewById(R.id.btnSearch).performClick();
        SearchActivity search = opened(home);
        // No query has been typed yet, so every admin entry is listed and the first row is the
        // first entry of the admin list.
        assertEquals(SearchModel.adminMenusList.size(), rows(search).size());
        assertEquals("View Class in Class Management", rows(search).get(0));

        // Upper-case "INBOX" still finds the "Inbox" entry, so matching ignores case.
        type(search, R.id.searchView, "INBOX");
        assertEquals(Arrays.asList("Inbox in Message Box"), rows(search));
        Intent page = open(search, "Inbox");
        assertEquals(MainActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("inbox/message", page.getStringExtra("url"));
    }

    @Test
    public void shortQueriesListAllAndAHitTakesTheFirstMatchingLevelWithALink() {
        List<SearchModel> menus = SearchModel.teachermenulist;
        List<SearchModel> added = Arrays.asList(
                new SearchModel("Alpha Zeta", "a/main", "Zeta Menu", "a/menu", "Zeta Sub", "a/sub"),
                new SearchModel("Beta", "b/main", "Zeta Menu", "b/menu", "Zeta Sub", "b/sub"),
                new SearchModel("Gamma", "", "Zeta Other", "", "Zeta Sub", "c/sub"));
        // The list is static and shared, so these three entries are appended here and removed in
        // finally, whatever the assertions do.
        menus.addAll(added);
        try {
            // Short queries such as "ze" here and "z" below list every menu instead of filtering.
            SearchActivity search = search("teacher", "ze");
            assertEquals(menus.size(), rows(search).size());
            type(search, R.id.searchView, "ZeTa");
            // The trace for "ZeTa" runs as follows. "Alpha Zeta" matches at the top level and has
            // a link, so its row has no category. For Beta, only the menu "Zeta Menu" matches, so
            // it shows "in Beta". For Gamma, the menu "Zeta Other" matches but its link is "", so
            // the hit falls through to the sub-entry "Zeta Sub", shown "in Zeta Other".
            assertEquals(Arrays.asList("Alpha Zeta", "Zeta Menu in Beta", "Zeta Sub in Zeta Other"), rows(search));
            type(search, R.id.searchView, "z");
            assertEquals(menus.size(), rows(search).size());
            type(search, R.id.searchView, "zeta sub");
            // Only the sub-level matches "zeta sub", which yields two identical "Zeta Sub in Zeta
            // Menu" rows, one from Alpha and one from Beta.
            assertEquals(Arrays.asList("Zeta Sub in Zeta Menu", "Zeta Sub in Zeta Menu", "Zeta Sub in Zeta Other"),
                    rows(search));
            // Two rows share the title "Zeta Sub". The url "a/sub" shows that the first row,
            // Alpha's, was the one opened.
            assertEquals("a/sub", open(search, "Zeta Sub").getStringExtra("url"));
        } finally {
            menus.removeAll(added);
        }
    }

    @Test
    public void teacherOpensLessonPlanAndAttendanceNatively() {
        Teacher_HomeActivity home = home("teacher@pgei.test", "teach123");
        home.findViewById(R.id.btnSearch).performClick();
        SearchActivity search = opened(home);
        type(search, R.id.searchView, "lesson");
        // Lesson plan and attendance hits open native activities rather than MainActivity with a
        // url.
        assertEquals(LessonPlan.class.getName(), open(search, "Add Lesson Plan").getComponent().getClassName());

        assertEquals(AttendanceActivity.class.getName(),
                open(search("teacher", "attendance"), "View Attendance").getComponent().getClassName());
    }

    @Test
    public void eachRoleSearchesItsOwnMenus() {
        // The same query gives a different url per role, or no rows at all, so each role searches
        // only its own menu list.
        assertEquals("profile/student", open(search("student", "profile"), "Profile").getStringExtra("url"));
        assertEquals("profile/instructor", open(search("teacher", "profile"), "Profile").getStringExtra("url"));
        assertEquals(0, rows(search("admin", "profile")).size());
        assertEquals("student_add/student", open(search("admin", "add student"), "Add Student").getStringExtra("url"));
        assertEquals(0, rows(search("student", "add student")).size());
    }
}
