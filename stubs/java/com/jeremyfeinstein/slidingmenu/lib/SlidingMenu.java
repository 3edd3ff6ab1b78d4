package com.jeremyfeinstein.slidingmenu.lib;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Replacement for the SlidingMenu library, not the real library: a left menu shown over the
 * activity's window. The menu leaves the behind offset of the screen free on its right; a tap
 * there closes it. No swipe gestures, no animation.
 */
public class SlidingMenu extends FrameLayout {

    public static final int LEFT = 0;
    public static final int SLIDING_WINDOW = 0;
    public static final int TOUCHMODE_MARGIN = 0;

    private final FrameLayout behind;

    public SlidingMenu(Activity activity) {
        super(activity);
        behind = new FrameLayout(activity);
        behind.setClickable(true);
        addView(behind, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        setVisibility(GONE);
        setOnClickListener(v -> toggle());
    }

    /**
     * Only LEFT is supported.
     */
    public void setMode(int mode) {
    }

    /**
     * The menu opens by toggle only.
     */
    public void setTouchModeAbove(int mode) {
    }

    public void setBehindOffsetRes(int resId) {
        ((LayoutParams) behind.getLayoutParams()).rightMargin = getResources().getDimensionPixelSize(resId);
    }

    /**
     * Puts the menu on top of the activity's window.
     */
    public void attachToActivity(Activity activity, int slideStyle) {
        ((ViewGroup) activity.getWindow().getDecorView()).addView(this,
                new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * Colors the menu's background.
     */
    @Override
    public void setBackgroundColor(int color) {
        behind.setBackgroundColor(color);
    }

    public void setMenu(int layoutResId) {
        inflate(getContext(), layoutResId, behind);
    }

    public View getMenu() {
        return behind.getChildAt(0);
    }

    public void toggle() {
        toggle(true);
    }

    /**
     * Opens a closed menu and closes an open one; animate is ignored.
     */
    public void toggle(boolean animate) {
        setVisibility(getVisibility() == VISIBLE ? GONE : VISIBLE);
    }
}
