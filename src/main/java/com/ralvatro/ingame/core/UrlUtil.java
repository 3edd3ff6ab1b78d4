package com.ralvatro.ingame.core;

import android.net.Uri;

public class UrlUtil {
    /**
     * Characters left as they are: those that give a url its structure, and "%" so that already
     * encoded parts are not encoded twice.
     */
    private static final String ALLOWED_CHARACTERS = "@#&=*+-_.,:;!?()/~'%$[]";

    /**
     * Percent-encodes what a url may not hold as is, such as spaces and non-ASCII letters in a
     * username path segment.
     */
    public static String encode(String url) {
        return Uri.encode(url, ALLOWED_CHARACTERS);
    }
}
