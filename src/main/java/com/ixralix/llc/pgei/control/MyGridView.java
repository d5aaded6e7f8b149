package com.ixralix.llc.pgei.control;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * A GridView that takes the height of all its rows, so every tile shows inside a scrolling page
 * (the page scrolls, not the grid).
 */
public class MyGridView extends GridView {

    public MyGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // A very large AT_MOST size, well inside what a MeasureSpec can carry: the grid measures
        // every row.
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        // Only the height is unbounded. The width spec passes through, so the column layout still
        // follows the width the parent gives.
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
