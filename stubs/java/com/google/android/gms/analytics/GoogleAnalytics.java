package com.google.android.gms.analytics;

import android.content.Context;

/**
 * Stand-in for Google Analytics, not the real library: hands out trackers that keep their hits
 * (see Tracker.HITS) instead of sending them.
 */
public class GoogleAnalytics {

    public static GoogleAnalytics getInstance(Context context) {
        return new GoogleAnalytics();
    }

    /**
     * The tracker configuration resource is not read.
     */
    public Tracker newTracker(int configResId) {
        return new Tracker();
    }
}
