/*
 * Sets up process-wide services when the application starts and releases them when it terminates.
 * onCreate stores the application in a static field that getContext returns. It starts the
 * networking, deep-link and font libraries and creates the data, event-bus and resource
 * singletons. The event delegate is built last because it takes the resource context, event bus
 * and app data. Then a broadcast receiver built around the event bus is registered and NTP time
 * sync starts. Crash reporting is turned on only when no debugger is attached, and key-hash
 * logging runs only when one is. onTerminate stops these in turn and drops the references.
 */
package com.ralvatro.ingame;

import android.app.Application;
import android.content.Context;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Debug;
import android.util.Base64;

import com.androidnetworking.AndroidNetworking;
import com.ralvatro.ingame.auth.helpers.ForegroundHandler;
import com.ralvatro.ingame.common.data.Analytics;
import com.ralvatro.ingame.common.data.AppData;
import com.ralvatro.ingame.common.data.DataManager;
import com.ralvatro.ingame.common.data.ResourceContext;
import com.ralvatro.ingame.common.events.EventDelegate;
import com.ralvatro.ingame.common.events.PubActionReceiver;
import com.ralvatro.ingame.common.helpers.time.DateTimeNtp;
import com.ralvatro.ingame.core.EventBus;
import com.crashlytics.android.Crashlytics;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import io.branch.referral.Branch;
import io.fabric.sdk.android.Fabric;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import timber.log.Timber;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;

public class IngameApp extends Application {

    /**
     * Set in onCreate, so getContext returns null for any caller that runs before the
     * application's onCreate.
     */
    private static Context context;

    /**
     * Built from the global_tracker XML configuration on the first call, then the same instance is
     * returned on every later call.
     */
    public Tracker getTracker() {
        if (tracker == null) {
            tracker = GoogleAnalytics.getInstance(IngameApp.this).newTracker(R.xml.global_tracker);
        }
        return tracker;
    }
    private Tracker tracker;

    private ResourceContext resourceContext;
    private DataManager dataManager;
    private AppData appData;
    private EventBus eventBus;

    private EventDelegate eventDelegate;
    private IntentFilter pubActionIntentFilter;
    private PubActionReceiver pubActionReceiver;

    /**
     * Takes a SHA digest of each signing certificate of the package "com.ingame" and logs it
     * Base64-encoded. Lookup or digest failures are only logged, so startup goes on.
     */
    private void LogFacebookHash()
    {
        try {
            PackageInfo info = getPackageManager().getPackageInfo("com.ingame", PackageManager.GET_SIGNATURES);
            for (Signature signature : info.signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                Timber.d("InGame Facebook KeyHash: " + Base64.encodeToString(md.digest(), Base64.DEFAULT));
            }
        } catch (PackageManager.NameNotFoundException e) {
            Timber.e("Could not get Facebook KeyHash:", e);
        } catch (NoSuchAlgorithmException e) {
            Timber.e("Could not get Facebook KeyHash", e);
        }
    }

    public static Context getContext() {
        return context;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        Branch.getAutoInstance(this);

        AndroidNetworking.initialize(getApplicationContext());

        // Assigned after the networking library is started, so getContext returns null during that
        // call.
        context = this;

        // Crashlytics is set up only when no debugger is attached, so crashes during debugging
        // sessions are not reported.
        if (!android.os.Debug.isDebuggerConnected())
            Fabric.with(this, new Crashlytics());

        CalligraphyConfig.initDefault("fonts/OpenSans-Regular.ttf", R.attr.fontPath);

        dataManager = DataManager.getInstance(this);
        appData = AppData.getInstance(this);
        eventBus = EventBus.getInstance();

        // The resource context, event bus and app data must all exist before the delegate is
        // created from them and started.
        resourceContext = ResourceContext.getInstance(this);
        eventDelegate = EventDelegate.getInstance(this.resourceContext, this.eventBus, this.appData);
        eventDelegate.start();

        // The receiver below gets only broadcasts that match this action and category filter.
        this.pubActionIntentFilter = new IntentFilter("com.ralvatro.ingame.intent.PUB_ACTION");
        this.pubActionIntentFilter.addCategory("com.ralvatro.ingame.PUB_CATEGORY");

        this.pubActionReceiver = new PubActionReceiver(eventBus);
        // The same receiver instance must be passed to unregisterReceiver in onTerminate, so the
        // field is kept until then.
        registerReceiver(pubActionReceiver, pubActionIntentFilter);

        ForegroundHandler.init(this);
        Analytics.getInstance(this);

        DateTimeNtp.getInstance().startNtpSync();

        if (android.os.Debug.isDebuggerConnected()) {
            LogFacebookHash();
        }
    }

    /**
     * Stops the NTP sync and the delegate before releasing the resource context the delegate was
     * built with. The receiver is unregistered before its field is cleared.
     */
    @Override
    public void onTerminate() {
        super.onTerminate();

        DateTimeNtp.getInstance().stopNtpSync();
        eventDelegate.stop();
        resourceContext.release();

        unregisterReceiver(pubActionReceiver);

        pubActionIntentFilter = null;
        pubActionReceiver = null;
        eventBus = null;
        resourceContext = null;
        eventDelegate = null;
        appData = null;
    }
}
