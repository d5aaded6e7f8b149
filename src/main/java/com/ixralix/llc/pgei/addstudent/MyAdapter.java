package com.ixralix.llc.pgei.addstudent;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

/**
 * Pager adapter for the add-student flow: page 0 is FirstStep, page 1 is SecondStep.
 */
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
                FirstStep fragment1 = new FirstStep();
                return fragment1;
            case 1:
                SecondStep fragment2 = new SecondStep();
                return fragment2;
            // Any position past 1 yields null, so totalTabs must be at most 2.
            default:
                return null;
        }
    }
    @Override
    public int getCount() {
        return totalTabs;
    }
}
