package com.ixralix.llc.pgei.library;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * The main button of the circular floating menu (this project's own small stand-in for the
 * floating-action-menu library the app was written against; no registry serves that library).
 * It is a round FrameLayout holding one content view (usually an icon) and is added to the
 * activity's content frame (android.R.id.content) when built, at the bottom-left corner until the
 * caller moves or resizes it with setLayoutParams(FrameLayout.LayoutParams).
 * FloatingActionMenu.Builder.attachTo() makes a tap on it open and close the menu.
 */
public class FloatingActionButton extends FrameLayout {

    /** Default size and margin in dp, used only until the caller sets its own layout params. */
    private static final int DEFAULT_SIZE_DP = 56;
    private static final int DEFAULT_MARGIN_DP = 16;

    private View contentView;

    public FloatingActionButton(Activity activity, FrameLayout.LayoutParams layoutParams, View contentView) {
        super(activity);
        setClickable(true);
        setBackground(circle(Color.WHITE, Color.LTGRAY, activity));

        // Defaults apply only when no params are given. At density 3 the button is 168 px square
        // with 48 px margins.
        if (layoutParams == null) {
            float density = activity.getResources().getDisplayMetrics().density;
            int size = Math.round(DEFAULT_SIZE_DP * density);
            int margin = Math.round(DEFAULT_MARGIN_DP * density);
            layoutParams = new FrameLayout.LayoutParams(size, size, Gravity.BOTTOM | Gravity.LEFT);
            layoutParams.setMargins(margin, margin, margin, margin);
        }
        setContentView(contentView);

        // The button adds itself to the content frame when built. Without that frame, the params
        // are kept so the caller can add it.
        ViewGroup root = activity.findViewById(android.R.id.content);
        if (root != null) {
            root.addView(this, layoutParams);
        } else {
            setLayoutParams(layoutParams);
        }
        // Padding follows the params in both branches; calling padForSize again with the same
        // params changes nothing.
        padForSize(this, layoutParams);
    }

    /**
     * Replaces the content view. A content view without layout params fills the button (inside
     * its padding); one with its own size is centred.
     */
    public void setContentView(View view) {
        if (contentView != null) {
            removeView(contentView);
        }
        contentView = view;
        if (view == null) {
            return;
        }
        // A view can have only one parent, and adding it while attached elsewhere throws.
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        addView(view, contentParams(view));
    }

    public View getContentView() {
        return contentView;
    }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        super.setLayoutParams(params);
        // Keeps the padding in step when the caller resizes the button later.
        padForSize(this, params);
    }

    static FrameLayout.LayoutParams contentParams(View view) {
        ViewGroup.LayoutParams own = view.getLayoutParams();
        if (own == null) {
            return new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER);
        }
        return new FrameLayout.LayoutParams(own.width, own.height, Gravity.CENTER);
    }

    /** Keeps the icon inside the round background: a fifth of the button's size on each side. */
    static void padForSize(View button, ViewGroup.LayoutParams params) {
        // MATCH_PARENT and WRAP_CONTENT are negative, so they leave the padding as it was. A 168
        // px button gets 33 px on each side (168 / 5, rounded down).
        if (params != null && params.width > 0 && params.height > 0) {
            int pad = Math.min(params.width, params.height) / 5;
            button.setPadding(pad, pad, pad, pad);
        }
    }

    static GradientDrawable circle(int fill, int stroke, Activity activity) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.OVAL);
        drawable.setColor(fill);
        // Stroke is the density rounded, at least 1 px: 2.625 gives 3 px, and 0.75 gives 1 px.
        drawable.setStroke(Math.max(1, Math.round(activity.getResources().getDisplayMetrics().density)), stroke);
        return drawable;
    }

    public static class Builder {

        private final Activity activity;
        private FrameLayout.LayoutParams layoutParams;
        private View contentView;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder setContentView(View contentView) {
            this.contentView = contentView;
            return this;
        }

        public Builder setLayoutParams(FrameLayout.LayoutParams layoutParams) {
            this.layoutParams = layoutParams;
            return this;
        }

        public FloatingActionButton build() {
            return new FloatingActionButton(activity, layoutParams, contentView);
        }
    }
}
