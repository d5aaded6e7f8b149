package com.ixralix.llc.pgei.noticeboard;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.ixralix.llc.pgei.MainActivity;
import com.ixralix.llc.pgei.R;
import com.ixralix.llc.pgei.control.AppData;
import com.ixralix.llc.pgei.control.UtilFunctions;

/**
 * The notice board: one tab per notice type, each tab a fragment from Pager that loads its own
 * notices. Opened from the homes, the floating menus, the notice strip's "View All" tile and the
 * push notification (which passes the pushed notice as "title" and "message" extras).
 */
public class NoticeBoard extends AppCompatActivity {

    /**
     * Tab titles in Pager's order of fragments.
     */
    public static final String[] TAB_TITLES = {"All", "Home Work", "Class Work", "Daily Notes",
            "Study Material", "Events", "Circular", "PTM"};

    ViewPager viewPager;
    TabLayout tabLayout;
    ImageButton backbtn;
    Button btnHome;
    TextView txttitle;
    UtilFunctions utilFunctions;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // TimeTable uses this same layout and fills the same views.
        setContentView(R.layout.activity_notice_list);
        setTitle("");

        utilFunctions = new UtilFunctions();
        utilFunctions.initializeVariables(this);

        // The homes open this board on every start while the flag reads "launch"; being open
        // consumes it.
        AppData.noticeActivity = "";

        init();
        showPushedNotice(getIntent());
    }

    private void init() {
        txttitle = findViewById(R.id.txttitle);
        tabLayout = findViewById(R.id.tabLayout);
        viewPager = findViewById(R.id.pager);
        backbtn = findViewById(R.id.backbtn);
        btnHome = findViewById(R.id.btnHome);

        // schoolName must not be null here, since isEmpty() would throw; an empty name falls back
        // to "Notice Board".
        if (AppData.schoolName.isEmpty()) {
            txttitle.setText("Notice Board");
        } else {
            txttitle.setText(AppData.schoolName);
        }

        tabLayout.setVisibility(View.VISIBLE);
        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        // Tabs are added in TAB_TITLES order, so tab i shows Pager's fragment i; the page count
        // below comes from the same array.
        for (int i = 0; i < TAB_TITLES.length; i++) {
            tabLayout.addTab(tabLayout.newTab().setText(TAB_TITLES[i]));
        }

        Pager adapter = new Pager(getSupportFragmentManager(), TAB_TITLES.length);
        viewPager.setAdapter(adapter);
        // Swiping the pages moves the tab indicator, and a tapped tab moves the pages.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                viewPager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });

        backbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        btnHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                intent.putExtra("url", "");
                startActivity(intent);
            }
        });
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Without setIntent, a later getIntent() would still return the intent that first launched
        // the board, not the newest push.
        setIntent(intent);
        showPushedNotice(intent);
    }

    /**
     * A push notification opens the board with the pushed notice's title and message; show it.
     */
    private void showPushedNotice(Intent intent) {
        if (intent == null) {
            return;
        }
        String title = intent.getStringExtra("title");
        String message = intent.getStringExtra("message");
        // Both extras are required. Openings from the homes and menus carry neither, so they show
        // no dialog.
        if (title == null || message == null) {
            return;
        }
        new AlertDialog.Builder(this)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton("OK", null)
                .show();
    }
}
