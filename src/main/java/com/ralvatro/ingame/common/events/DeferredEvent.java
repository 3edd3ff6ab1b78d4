/*
 * An event that holds a deferred user-facing action: a notification to dismiss, a vibration to
 * play and an activity to launch. process() runs all three later, using the stored Context.
 */
package com.ralvatro.ingame.common.events;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Vibrator;

import com.ralvatro.ingame.core.StringUtil;

// DeferredEvent objects are best sent to the EventBus using the pushDeferred method
public class DeferredEvent extends BaseEvent {
    protected Context context;
    protected String notificationId;
    protected Intent pendingIntent;
    /**
     * process() does not change this flag; only setProcessed writes it.
     */
    protected boolean processed;
    /**
     * Milliseconds passed to Vibrator.vibrate; the default of 0 means process() does not vibrate.
     */
    protected int vibrateDuration = 0;

    private void vibrate() {
        Vibrator v = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        // Devices without vibration hardware are skipped silently.
        if (v.hasVibrator()) {
            v.vibrate(vibrateDuration);
        }
    }

    public Context getContext() {
        return context;
    }

    public String getNotificationId() {
        return notificationId;
    }

    public Intent getPendingIntent() {
        return pendingIntent;
    }

    public int getVibrateDuration() {
        return vibrateDuration;
    }

    public boolean isProcessed() {
        return processed;
    }

    // Clears the notification, vibrates if configured and starts the pending intent
    public void process() {
        // Clear the notification
        if (!StringUtil.isEmptyOrNull(notificationId)) {
            // Context must be set before process() whenever any of its three steps applies. An
            // event with no notification id, a zero duration and no intent never touches it.
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // The id string must parse as an int, so "42" cancels notification 42; a non-numeric
            // id throws NumberFormatException.
            notificationManager.cancel(Integer.parseInt(notificationId));
        }

        // Vibrate
        if (this.getVibrateDuration() > 0) {
            vibrate();
        }

        // Push intent
        if (pendingIntent != null) {
            context.startActivity(pendingIntent);
        }
    }

    public void setContext(Context value) {
        this.context = value;
    }

    public void setNotificationId(String value) {
        notificationId = value;
    }

    public void setPendingIntent(Intent value) {
        pendingIntent = value;
    }

    public void setProcessed(boolean value) {
        processed = value;
    }

    public void setVibrateDuration(int vibrateDuration) {
        this.vibrateDuration = vibrateDuration;
    }
}
