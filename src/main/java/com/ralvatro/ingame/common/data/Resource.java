/*
 * Base for resources: copies the request manager, database, context and AppData out of a
 * ResourceContext when it is built.
 */
package com.ralvatro.ingame.common.data;

import android.content.Context;

import com.ralvatro.ingame.core.OrmLiteDatabase;
import com.ralvatro.ingame.core.RequestManager;

public class Resource {

    protected RequestManager requestManager;
    protected OrmLiteDatabase db;
    protected Context context;
    protected AppData appData;

    public Resource(ResourceContext context){
        requestManager = context.getRequestManager();
        db = context.getDb();
        this.context = context.getContext();
        appData = context.getAppData();
    }
}
