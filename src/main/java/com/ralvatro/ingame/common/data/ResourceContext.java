/*
 * Holds the request manager, OrmLite database and AppData in one process-wide instance built from
 * the application context. Resources and data sources copy these out in their constructors, so
 * replacing one through a setter only affects objects built afterwards. release closes out the
 * shared database through its own release method.
 */
package com.ralvatro.ingame.common.data;

import android.content.Context;

import com.ralvatro.ingame.core.OrmLiteDatabase;
import com.ralvatro.ingame.core.RequestManager;
import com.google.android.gms.analytics.Tracker;

public class ResourceContext {
    private AppData appData;
    private Context context;
    private RequestManager requestManager;
    private OrmLiteDatabase db;
    private Tracker tracker;

    private static ResourceContext instance;

    private ResourceContext(Context context){
        this.context = context;
        // AppData.getInstance is called here with the context, which creates the AppData singleton
        // if needed and so loads the stored routes.
        requestManager = RequestManager.getInstance(context);
        db = OrmLiteDatabase.getInstance(context);
        appData = AppData.getInstance(context);
    }

    /**
     * Only the first call's context is used; later arguments are ignored once the instance exists.
     */
    public static ResourceContext getInstance(Context context){
        if(instance == null){
            instance = new ResourceContext(context.getApplicationContext());
        }

        return instance;
    }

    public AppData getAppData() {
        return appData;
    }

    public Context getContext() {
        return context;
    }

    public OrmLiteDatabase getDb() {
        return db;
    }

    public RequestManager getRequestManager() {
        return requestManager;
    }

    public void release(){
        db.release();
    }

    public void setAppData(AppData appData) {
        this.appData = appData;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public void setDb(OrmLiteDatabase db) {
        this.db = db;
    }

    public void setRequestManager(RequestManager requestManager) {
        this.requestManager = requestManager;
    }

}
