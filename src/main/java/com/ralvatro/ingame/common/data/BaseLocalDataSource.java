/*
 * Base for local data sources: gives subclasses the shared AppData and OrmLite database taken from
 * one ResourceContext when they are built.
 */
package com.ralvatro.ingame.common.data;

import android.support.annotation.NonNull;

import com.ralvatro.ingame.core.OrmLiteDatabase;

public abstract class BaseLocalDataSource {
    protected AppData appData;
    protected OrmLiteDatabase db;

    protected BaseLocalDataSource(@NonNull ResourceContext resourceContext){
        this.appData = resourceContext.getAppData();
        this.db = resourceContext.getDb();
    }
}
