package com.google.android.gms.analytics;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for Google Analytics' tracker, not the real library: every hit sent by any tracker is
 * kept in HITS (tracker values such as "&cd" screen name and "&uid" merged in) for tests to read.
 */
public class Tracker {

    public static final List<Map<String, String>> HITS = Collections.synchronizedList(new ArrayList<>());

    private final Map<String, String> values = new HashMap<>();

    public void set(String key, String value) {
        values.put(key, value);
    }

    public void setScreenName(String screenName) {
        set("&cd", screenName);
    }

    public void send(Map<String, String> params) {
        Map<String, String> hit = new HashMap<>(values);
        hit.putAll(params);
        HITS.add(hit);
    }
}
