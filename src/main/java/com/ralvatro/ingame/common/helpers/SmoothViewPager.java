package com.ralvatro.ingame.common.helpers;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.animation.DecelerateInterpolator;
import android.widget.Scroller;

import java.lang.reflect.Field;

import timber.log.Timber;

/**
 * ViewPager whose page scroll animation can be slowed down or sped up by a factor.
 */
public class SmoothViewPager extends ViewPager {

    private double scrollDurationFactor = 1;

    public SmoothViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        // ViewPager keeps its scroller private, so a stretching one is swapped in by reflection.
        try {
            Field scroller = ViewPager.class.getDeclaredField("mScroller");
            scroller.setAccessible(true);
            scroller.set(this, new Scroller(context, new DecelerateInterpolator()) {
                @Override
                public void startScroll(int startX, int startY, int dx, int dy, int duration) {
                    super.startScroll(startX, startY, dx, dy, (int) (duration * scrollDurationFactor));
                }
            });
        } catch (ReflectiveOperationException e) {
            Timber.e(e, "Scroll duration factor unavailable");
        }
    }

    /**
     * Multiplies the duration of the following smooth scrolls, e.g. 2 for half speed, 1 for normal.
     */
    public void setScrollDurationFactor(double factor) {
        scrollDurationFactor = factor;
    }
}
