package com.androidnetworking;

import android.content.Context;

/**
 * Replacement for Fast Android Networking's entry point, not the real library: plain
 * HttpURLConnection requests. The JVM system property androidnetworking.base.url (e.g.
 * http://127.0.0.1:8123) sends every request to that base, the original path and query kept.
 */
public class AndroidNetworking {

    /**
     * Nothing to set up: each request opens its own connection.
     */
    public static void initialize(Context context) {
    }

    /**
     * Replaces scheme, host and port of the url with the base url setting, if set. Spaces (as in
     * a share channel's name) are percent-encoded, as OkHttp does.
     */
    public static String route(String url) {
        url = url.replace(" ", "%20");
        String base = System.getProperty("androidnetworking.base.url");
        if (base == null) return url;
        int path = url.indexOf('/', url.indexOf("://") + 3);
        return path < 0 ? base : base + url.substring(path);
    }
}
