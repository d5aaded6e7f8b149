/*
 * Feeds the notice-board tabs to a FragmentStatePagerAdapter, building a fresh fragment for each
 * position 0 to 7 when the adapter asks for one. The caller supplies the tab count.
 */
package com.ixralix.llc.pgei.noticeboard;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

public class Pager extends FragmentStatePagerAdapter{
    /**
     * Must not exceed 8, since positions past 7 have no fragment.
     */
    int tabCount;

    public Pager(FragmentManager fm, int tabCount) {
        super(fm);
        this.tabCount = tabCount;
    }

    @Override
    public Fragment getItem(int position) {
        switch (position){
            case 0:
                return new AllNotices();
            case 1:
                return new HomeWork();
            case 2:
                return new ClassWork();
            case 3:
                return new DailyNotes();
            case 4:
                return new StudyMaterial();
            case 5:
                return new Events();
            case 6:
                return new Circular();
            case 7:
                return new PTM();
            default:
                // Only reached when tabCount is above 8; the adapter would then get null for that
                // page.
                return null;
        }
    }

    @Override
    public int getCount() {
        return tabCount;
    }
}
