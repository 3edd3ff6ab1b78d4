/*
 * Keeps one lazily created OrmLiteDatabase helper, got through OpenHelperManager with the
 * application context, and drops it on release so the next getDatabase obtains a new one.
 */
package com.ralvatro.ingame.core;

import android.content.Context;

import com.j256.ormlite.android.apptools.OpenHelperManager;

public class OrmLite {
    private static OrmLiteDatabase database;

    private OrmLite() {
        // static access only
    }

    public static synchronized OrmLiteDatabase getDatabase(Context context) {
        if (database == null) {
            database = OpenHelperManager.getHelper(context.getApplicationContext(), OrmLiteDatabase.class);
        }
        return database;
    }

    public static synchronized void release() {
        if (database != null) {
            // Clearing the field after releasing makes a repeated release a no-op, so each
            // getHelper is released once.
            OpenHelperManager.releaseHelper();
            database = null;
        }
    }
}
