package com.ralvatro.ingame.core;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The preferences holding the session (tokens, user and password), service urls and per-user
 * flags. They live in a file of their own, private to the app, apart from the default preferences.
 * Values are not encrypted: minSdk 16 has no key store for app keys, and a key kept beside the
 * values would protect nothing.
 */
public class SecurePreferenceManager {
    private static final String PREFERENCES_NAME = "secure_preferences";

    public static SharedPreferences getInstance(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }
}
