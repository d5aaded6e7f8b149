/*
 * Supplies the pages of the add-student pager: position 0 is FirstStep and position 1 is
 * SecondStep, each built new when the pager asks, and the page count is the totalTabs given to the
 * constructor.
 */
package com.ixralix.llc.pgei.addstudent;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

public class MyAdapter extends FragmentPagerAdapter {

    private Context myContext;
    int totalTabs;

    public MyAdapter(Context context, FragmentManager fm, int totalTabs) {
        super(fm);
        myContext = context;
        this.totalTabs = totalTabs;
    }
    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0:
                return new FirstStep();
            case 1:
                return new SecondStep();
            // Positions past 1 get no page.
            default:
                return null;
        }
    }
    @Override
    public int getCount() {
        return totalTabs;
    }
}
