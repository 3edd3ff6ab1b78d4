package com.ralvatro.ingame.auth.helpers;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * Tells whether the app is in the foreground, from the lifecycle of its activities. The app is in
 * the foreground while one of its activities is resumed, so it turns background as soon as an
 * activity pauses. Listeners hear when the app gains or loses its last started activity.
 */
public class ForegroundHandler implements Application.ActivityLifecycleCallbacks {

    public interface Listener {
        void onBecameForeground();
        void onBecameBackground();
    }

    private static ForegroundHandler instance;

    /**
     * Held weakly, so a listener that is not removed does not keep a destroyed activity alive.
     */
    private final Set<Listener> listeners = Collections.newSetFromMap(new WeakHashMap<Listener, Boolean>());
    private int resumedCount;
    private int startedCount;

    public static void init(Application application) {
        if (instance == null) {
            instance = new ForegroundHandler();
            application.registerActivityLifecycleCallbacks(instance);
        }
    }

    /**
     * Throws IllegalStateException until init has been called.
     */
    public static ForegroundHandler get() {
        if (instance == null) {
            throw new IllegalStateException("ForegroundHandler.init was not called");
        }
        return instance;
    }

    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    public void removeListener(Listener listener) {
        listeners.remove(listener);
    }

    public boolean isBackground() {
        return resumedCount == 0;
    }

    public boolean isForeground() {
        return resumedCount > 0;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
        resumedCount--;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        resumedCount++;
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    /**
     * The next activity starts before the previous one stops, so moving between the app's own
     * screens notifies nobody.
     */
    @Override
    public void onActivityStarted(Activity activity) {
        if (startedCount++ == 0) {
            for (Listener listener : listeners) {
                listener.onBecameForeground();
            }
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        if (--startedCount == 0) {
            for (Listener listener : listeners) {
                listener.onBecameBackground();
            }
        }
    }
}
