package com.ixralix.llc.pgei.library;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * One item of the circular floating menu (this project's own stand-in for the floating menu
 * library the app was written against). A round, clickable FrameLayout holding a content view;
 * the activity sets its OnClickListener. It is not attached anywhere when built:
 * FloatingActionMenu adds it to the activity's content frame while the menu is open and removes
 * it when the menu closes.
 */
public class SubActionButton extends FrameLayout {

    /** Default size in dp when the builder was given no layout params. */
    private static final int DEFAULT_SIZE_DP = 40;

    private View contentView;

    /**
     * Sizes the button from the given params and shows contentView; a null contentView leaves the
     * button empty until setContentView is called.
     */
    public SubActionButton(Activity activity, FrameLayout.LayoutParams layoutParams, View contentView) {
        super(activity);
        setClickable(true);
        setBackground(FloatingActionButton.circle(Color.WHITE, Color.LTGRAY, activity));

        FrameLayout.LayoutParams params;
        if (layoutParams == null) {
            // Square default of 40 dp converted to pixels; at density 2.0 that is 80 x 80 px.
            int size = Math.round(DEFAULT_SIZE_DP * activity.getResources().getDisplayMetrics().density);
            params = new FrameLayout.LayoutParams(size, size);
        } else {
            // Each button gets its own copy, since the menu rewrites margins and gravity to
            // place it.
            params = new FrameLayout.LayoutParams(layoutParams);
        }
        setLayoutParams(params);
        setContentView(contentView);
    }

    /**
     * Replaces the current content; passing null only removes it. A view that still sits in
     * another parent is detached first, because addView throws IllegalStateException for a view
     * that already has a parent.
     */
    public void setContentView(View view) {
        if (contentView != null) {
            removeView(contentView);
        }
        contentView = view;
        if (view == null) {
            return;
        }
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        addView(view, FloatingActionButton.contentParams(view));
    }

    public View getContentView() {
        return contentView;
    }

    /**
     * Runs for the constructor's params and for every later change, such as the menu placing the
     * button, so the padding always matches the current size.
     */
    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        super.setLayoutParams(params);
        FloatingActionButton.padForSize(this, params);
    }

    /**
     * Holds the layout params and the content view; every build() makes a new button from the
     * current values, so one builder can make several buttons by changing the content view
     * between builds.
     */
    public static class Builder {

        private final Activity activity;
        private FrameLayout.LayoutParams layoutParams;
        private View contentView;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder setLayoutParams(FrameLayout.LayoutParams layoutParams) {
            this.layoutParams = layoutParams;
            return this;
        }

        public Builder setContentView(View contentView) {
            this.contentView = contentView;
            return this;
        }

        /**
         * Reusing one content view across builds moves it into the newest button, since
         * setContentView detaches it from the older one.
         */
        public SubActionButton build() {
            return new SubActionButton(activity, layoutParams, contentView);
        }
    }
}
