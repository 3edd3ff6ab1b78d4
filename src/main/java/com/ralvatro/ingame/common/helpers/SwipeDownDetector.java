package com.ralvatro.ingame.common.helpers;

import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * Reports a downward swipe: onFling returns true for a fast, mostly vertical downward fling of at
 * least SWIPE_MIN_DISTANCE pixels.
 */
public class SwipeDownDetector extends GestureDetector.SimpleOnGestureListener {
    private static final int SWIPE_MIN_DISTANCE = 120;
    private static final int SWIPE_MIN_VELOCITY = 200;

    /**
     * True, so the detector goes on receiving the rest of the gesture.
     */
    @Override
    public boolean onDown(MotionEvent e) {
        return true;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        if (e1 == null) {
            return false;
        }
        float dy = e2.getY() - e1.getY();
        return dy > SWIPE_MIN_DISTANCE && dy > Math.abs(e2.getX() - e1.getX()) && velocityY > SWIPE_MIN_VELOCITY;
    }
}
