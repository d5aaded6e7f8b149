package com.ixralix.llc.pgei.library;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;

/**
 * A small circular floating menu (this project's own stand-in for the floating menu library the
 * app was written against; no registry serves that library). attachTo(mainButton) makes a tap on
 * the main button toggle the menu. Opening adds the sub-action views to the activity's content
 * frame (android.R.id.content), on an arc of the given radius (px) around the main button's
 * centre, from startAngle to endAngle in degrees (0 = right, 90 = down, 180 = left, 270 = up),
 * evenly spaced in the order they were added; closing removes them again. The state listener is
 * told of every change; opening an open menu or closing a closed one does nothing.
 * The "animated" flags are accepted but the menu always opens and closes at once.
 */
public class FloatingActionMenu {

    private final Activity activity;
    private final View mainActionView;
    private final int startAngle, endAngle, radius;
    private final ArrayList<View> subActionViews;
    private MenuStateChangeListener stateChangeListener;
    private boolean open;

    public FloatingActionMenu(Activity activity, View mainActionView, int startAngle, int endAngle, int radius,
                              ArrayList<View> subActionViews) {
        this.activity = activity;
        this.mainActionView = mainActionView;
        this.startAngle = startAngle;
        this.endAngle = endAngle;
        this.radius = radius;
        this.subActionViews = subActionViews;

        if (mainActionView != null) {
            mainActionView.setClickable(true);
            mainActionView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A tap always passes true, but the flag has no effect.
                    toggle(true);
                }
            });
        }
    }

    public boolean isOpen() {
        return open;
    }

    public void toggle(boolean animated) {
        if (open) {
            close(animated);
        } else {
            open(animated);
        }
    }

    public void open(boolean animated) {
        if (open) {
            return;
        }
        ViewGroup root = activity.findViewById(android.R.id.content);
        if (root == null) {
            return;
        }
        // The centre is worked out at each opening, so a moved or resized main button is followed.
        float[] centre = mainCentre(root);
        int count = subActionViews.size();
        for (int i = 0; i < count; i++) {
            View sub = subActionViews.get(i);
            double angle = Math.toRadians(angleOf(i, count));
            float x = centre[0] + (float) (radius * Math.cos(angle));
            // Screen y grows downward, which is why 90 degrees points down. With radius 200 and
            // angle 270, the point sits 200 px straight above the centre.
            float y = centre[1] + (float) (radius * Math.sin(angle));

            // With fallback 0, a view that measures to nothing is added at size 0.
            int[] size = sizeOf(sub, 0);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(size[0], size[1], Gravity.TOP | Gravity.LEFT);
            // Margins put the sub view's centre on the arc point. A 48 px view at x = 300 gets
            // leftMargin 276.
            params.leftMargin = Math.round(x - size[0] / 2f);
            params.topMargin = Math.round(y - size[1] / 2f);

            // Detaches first, since a view may have only one parent. This also lets the same views
            // be added again on every opening.
            if (sub.getParent() instanceof ViewGroup) {
                ((ViewGroup) sub.getParent()).removeView(sub);
            }
            root.addView(sub, params);
        }
        // State and listener change only after every sub view is in place.
        open = true;
        if (stateChangeListener != null) {
            stateChangeListener.onMenuOpened(this);
        }
    }

    public void close(boolean animated) {
        if (!open) {
            return;
        }
        // Views leave the screen but stay in the list for the next opening.
        for (View sub : subActionViews) {
            if (sub.getParent() instanceof ViewGroup) {
                ((ViewGroup) sub.getParent()).removeView(sub);
            }
        }
        open = false;
        if (stateChangeListener != null) {
            stateChangeListener.onMenuClosed(this);
        }
    }

    public void setStateChangeListener(MenuStateChangeListener listener) {
        this.stateChangeListener = listener;
    }

    /**
     * The angle of the index-th of count items. On a partial arc the first sits at startAngle and
     * the last at endAngle; on a full circle they are spread so the last does not cover the
     * first.
     */
    private double angleOf(int index, int count) {
        int span = endAngle - startAngle;
        if (count <= 1) {
            return startAngle;
        }
        // A full circle divides by count, otherwise by count - 1. From 0 to 360 with 4 items the
        // angles are 0, 90, 180, 270. From 270 to 360 with 3 items they are 270, 315, 360. A
        // negative span runs the other way. A zero span puts every item at startAngle.
        boolean fullCircle = span != 0 && span % 360 == 0;
        double step = fullCircle ? (double) span / count : (double) span / (count - 1);
        return startAngle + step * index;
    }

    /**
     * The main button's centre in the content frame's coordinates. When the button sits in the
     * content frame with a fixed size, it is worked out from its layout params (gravity, margins,
     * size) and the frame's size, so it holds before the first layout pass too. Otherwise it is
     * read from where the button is on screen now.
     */
    private float[] mainCentre(ViewGroup root) {
        ViewGroup.LayoutParams lp = mainActionView.getLayoutParams();
        if (mainActionView.getParent() == root && lp instanceof FrameLayout.LayoutParams
                && lp.width > 0 && lp.height > 0) {
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) lp;
            int[] rootSize = rootSize(root);
            // FrameLayout treats unspecified gravity as top-left, so the same is assumed here.
            int gravity = params.gravity == FrameLayout.LayoutParams.UNSPECIFIED_GRAVITY ? Gravity.TOP | Gravity.LEFT : params.gravity;
            // Resolves START and END to LEFT and RIGHT for the frame's layout direction.
            int absolute = Gravity.getAbsoluteGravity(gravity, root.getLayoutDirection());
            int left = root.getPaddingLeft();
            int top = root.getPaddingTop();
            int right = rootSize[0] - root.getPaddingRight();
            int bottom = rootSize[1] - root.getPaddingBottom();

            float x;
            switch (absolute & Gravity.HORIZONTAL_GRAVITY_MASK) {
                case Gravity.RIGHT:
                    x = right - params.rightMargin - params.width / 2f;
                    break;
                case Gravity.CENTER_HORIZONTAL:
                    // Centred, then shifted by half the margin difference. In a 1080 px frame with
                    // margins 40 and 0, x = 540 + 20 = 560.
                    x = left + (right - left) / 2f + (params.leftMargin - params.rightMargin) / 2f;
                    break;
                default:
                    x = left + params.leftMargin + params.width / 2f;
                    break;
            }
            float y;
            switch (absolute & Gravity.VERTICAL_GRAVITY_MASK) {
                case Gravity.BOTTOM:
                    y = bottom - params.bottomMargin - params.height / 2f;
                    break;
                case Gravity.CENTER_VERTICAL:
                    y = top + (bottom - top) / 2f + (params.topMargin - params.bottomMargin) / 2f;
                    break;
                default:
                    y = top + params.topMargin + params.height / 2f;
                    break;
            }
            return new float[]{x, y};
        }

        // Window positions read here are only meaningful once both views have been laid out.
        int[] mainLocation = new int[2];
        int[] rootLocation = new int[2];
        mainActionView.getLocationInWindow(mainLocation);
        root.getLocationInWindow(rootLocation);
        int[] size = sizeOf(mainActionView, 0);
        return new float[]{mainLocation[0] - rootLocation[0] + size[0] / 2f,
                mainLocation[1] - rootLocation[1] + size[1] / 2f};
    }

    /** The content frame's size; before its first layout, the screen's size stands in. */
    private int[] rootSize(ViewGroup root) {
        if (root.getWidth() > 0 && root.getHeight() > 0) {
            return new int[]{root.getWidth(), root.getHeight()};
        }
        // The screen's size can be larger than the content frame, so positions worked out before
        // the first layout may sit a little off.
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        return new int[]{metrics.widthPixels, metrics.heightPixels};
    }

    /** A view's size: fixed layout params first, then its laid-out or measured size. */
    private static int[] sizeOf(View view, int fallback) {
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        // Fixed sizes in the params win over the laid-out size.
        int width = lp != null && lp.width > 0 ? lp.width : view.getWidth();
        int height = lp != null && lp.height > 0 ? lp.height : view.getHeight();
        if (width <= 0 || height <= 0) {
            // An unconstrained measure gives the view's natural size when nothing else is known.
            view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            if (width <= 0) {
                width = view.getMeasuredWidth() > 0 ? view.getMeasuredWidth() : fallback;
            }
            if (height <= 0) {
                height = view.getMeasuredHeight() > 0 ? view.getMeasuredHeight() : fallback;
            }
        }
        return new int[]{width, height};
    }

    public interface MenuStateChangeListener {
        void onMenuOpened(FloatingActionMenu menu);

        void onMenuClosed(FloatingActionMenu menu);
    }

    public static class Builder {

        private final Activity activity;
        /**
         * This list is handed to the menu itself, not copied. Views added after build() appear at
         * the next opening.
         */
        private final ArrayList<View> subActionViews = new ArrayList<>();
        private View mainActionView;
        /**
         * By default a quarter arc, from straight up to the right.
         */
        private int startAngle = 270;
        private int endAngle = 360;
        private int radius;

        public Builder(Activity activity) {
            this.activity = activity;
            // 100 dp in px: 200 px at density 2.
            this.radius = Math.round(100 * activity.getResources().getDisplayMetrics().density);
        }

        public Builder addSubActionView(View subActionView) {
            subActionViews.add(subActionView);
            return this;
        }

        public Builder attachTo(View mainActionView) {
            this.mainActionView = mainActionView;
            return this;
        }

        public Builder setRadius(int radius) {
            this.radius = radius;
            return this;
        }

        public Builder setStartAngle(int startAngle) {
            this.startAngle = startAngle;
            return this;
        }

        public Builder setEndAngle(int endAngle) {
            this.endAngle = endAngle;
            return this;
        }

        public FloatingActionMenu build() {
            return new FloatingActionMenu(activity, mainActionView, startAngle, endAngle, radius, subActionViews);
        }
    }
}
