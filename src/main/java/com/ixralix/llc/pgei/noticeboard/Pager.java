package com.ixralix.llc.pgei.noticeboard;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

/**
 * Builds a new fragment for each tab; the state adapter may destroy and recreate them as pages
 * scroll away.
 */
public class Pager extends FragmentStatePagerAdapter{
    int tabCount;

    /**
     * tabCount must not exceed 8, or positions above 7 reach the default branch and return null.
     */
    public Pager(FragmentManager fm, int tabCount) {
        super(fm);
        this.tabCount = tabCount;
    }

    @Override
    public Fragment getItem(int position) {
        // Case order fixes the tab order and must match the tab titles set up by the caller.
        switch (position){
            case 0:
                AllNotices allNotices = new AllNotices();
                return allNotices;
            case 1:
                HomeWork homeWork = new HomeWork();
                return homeWork;
            case 2:
                ClassWork classWork = new ClassWork();
                return classWork;
            case 3:
                DailyNotes dailyNotes = new DailyNotes();
                return dailyNotes;
            case 4:
                StudyMaterial studyMaterial = new StudyMaterial();
                return studyMaterial;
            case 5:
                Events events = new Events();
                return events;
            case 6:
                Circular circular = new Circular();
                return circular;
            case 7:
                PTM ptm = new PTM();
                return ptm;
            default:
                return null;
        }
    }

    @Override
    public int getCount() {
        return tabCount;
    }
}
