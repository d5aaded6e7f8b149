/*
 * Lets a user find a menu entry by typing and then opens it. onCreate picks the admin, teacher or
 * student menu list from the "activity" extra. The result, url and category lists are
 * index-aligned: row i shows result.get(i) under category.get(i) and opens url.get(i). Both
 * defaultList and the text watcher rebuild these three lists and then re-attach the adapter. A
 * tapped row opens a native screen or MainActivity with that row's url, and then this screen
 * closes.
 */
package com.ixralix.llc.pgei;

import android.app.SearchManager;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;

import com.ixralix.llc.pgei.adapters.SearchAdapter;
import com.ixralix.llc.pgei.attendance.AttendanceActivity;
import com.ixralix.llc.pgei.control.UtilFunctions;
import com.ixralix.llc.pgei.model.SearchModel;

import java.util.ArrayList;

public class SearchActivity extends AppCompatActivity {
    EditText searchView;
    ListView listView;
    /**
     * Titles shown in the list; the adapter is built once over this list and category, so they are
     * cleared and refilled in place, never reassigned.
     */
    ArrayList<String> result = new ArrayList<>();
    ArrayList<String> category = new ArrayList<>();
    ArrayList<String> url = new ArrayList<>();
    ImageButton backbtn;
    ArrayList<SearchModel> searchData = new ArrayList<>();
    String activity;
    SearchAdapter searchAdapter;
    UtilFunctions utilFunctions;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        init();
        utilFunctions = new UtilFunctions();
        utilFunctions.initializeVariables(SearchActivity.this);
        activity = getIntent().getStringExtra("activity");
        // If the extra matches no role, searchData stays the empty list from its field, and the
        // list shows nothing.
        if (activity.equals("admin")) {
            searchData = SearchModel.adminMenusList;
        }
        if (activity.equals("teacher")) {
            searchData = SearchModel.teachermenulist;
        }
        if (activity.equals("student")) {
            searchData = SearchModel.studentmenulist;
        }
        // The adapter must exist before defaultList runs, since defaultList attaches it to the
        // ListView.
        searchAdapter = new SearchAdapter(SearchActivity.this, result, category);
        defaultList();
        searchView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each keystroke rebuilds all three parallel lists from scratch, so they stay the
                // same length and no stale rows remain.
                result.clear();
                url.clear();
                category.clear();
                // Filtering starts at three characters; one or two characters, or an empty box,
                // fall back to the full default list.
                if (s.length() > 2) {
                    String query = s.toString().toLowerCase();
                    for (int i =0; i<searchData.size();i++) {
                        // Each entry adds at most one row, from the first level that both matches
                        // and has a link. For example, with query "att" and an entry whose
                        // mainMenu "Attendance" has no link but whose menu "View Attendance" has
                        // one, the row shows "View Attendance" under the category "Attendance".
                        if(searchData.get(i).mainMenu.toLowerCase().contains(query) &&!searchData.get(i).mainmenuLink.isEmpty()){
                            result.add(searchData.get(i).mainMenu);
                            url.add(searchData.get(i).mainmenuLink);
                            category.add("");
                        } else if(searchData.get(i).menu.toLowerCase().contains(query)&&!searchData.get(i).menuLink.isEmpty()){
                            result.add(searchData.get(i).menu);
                            url.add(searchData.get(i).menuLink);
                            category.add(searchData.get(i).mainMenu);
                        } else if(searchData.get(i).submenu.toLowerCase().contains(query)&&!searchData.get(i).submenuLink.isEmpty()){
                            result.add(searchData.get(i).submenu);
                            url.add(searchData.get(i).submenuLink);
                            category.add(searchData.get(i).menu);
                        }
                    }
                    // The adapter is set again so the ListView redraws from the refilled lists.
                    listView.setAdapter(searchAdapter);
                } else {
                    defaultList();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // For teachers these two titles open native screens and ignore the row's url;
                // every other row loads its url in MainActivity.
                if(activity.equals("teacher") && result.get(i).equalsIgnoreCase("add lesson plan")){
                    Intent intent = new Intent(getApplicationContext(), LessonPlan.class);
                    startActivity(intent);
                } else if(activity.equals("teacher") && result.get(i).equalsIgnoreCase("View Attendance")){
                    Intent intent = new Intent(getApplicationContext(), AttendanceActivity.class);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(SearchActivity.this, MainActivity.class);
                    intent.putExtra("url", url.get(i));
                    startActivity(intent);
                }
                // Every branch closes the search screen once the next screen has been started.
                finish();
            }
        });
        backbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void init() {
        searchView = findViewById(R.id.searchView);
        listView = findViewById(R.id.listView);
        backbtn = findViewById(R.id.backbtn);
    }


    @Override
    protected void onNewIntent(Intent intent) {
        // A search intent delivered to this running activity only clears focus from the search
        // box.
        if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
            String query = intent.getStringExtra(SearchManager.QUERY);
            if (searchView != null) {
                searchView.clearFocus();
            }
        }
    }

    /**
     * Builds the unfiltered list. Each menu entry gives one row from its first level with a
     * non-empty link, checked in the order main menu, menu, submenu. A main-menu row has an empty
     * category, and a deeper row is labelled with its parent's name.
     */
    private void defaultList() {
        result.clear();
        url.clear();
        category.clear();
        for (int i =0; i<searchData.size();i++) {
            if(!searchData.get(i).mainmenuLink.isEmpty()){
                result.add(searchData.get(i).mainMenu);
                url.add(searchData.get(i).mainmenuLink);
                category.add("");
            } else if(!searchData.get(i).menuLink.isEmpty()){
                result.add(searchData.get(i).menu);
                url.add(searchData.get(i).menuLink);
                category.add(searchData.get(i).mainMenu);
            } else if(!searchData.get(i).submenuLink.isEmpty()){
                result.add(searchData.get(i).submenu);
                url.add(searchData.get(i).submenuLink);
                category.add(searchData.get(i).menu);
            }
        }
        listView.setAdapter(searchAdapter);
    }
}
