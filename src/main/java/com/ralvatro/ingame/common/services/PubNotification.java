package com.ralvatro.ingame.common.services;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;

/**
 * Mutable holder: set the fields, then call send. Posting with an id that is already showing
 * replaces that notification.
 */
public class PubNotification {
    
    // Context used to build and post the notification
    private Context context;
    
    // Notification manager
    private NotificationManager notificationManager;
    
    // Notification id
    private int id;
    
    // Notification icon
    private int icon;
    
    // Notification title
    private String title;
    
    // Notification message
    private String message;
    
    // Uri for sound to use when notification is displayed
    private Uri soundUri;
    
    // Intent to be fired when notification is tapped
    private Intent intent;
    
    /**
     * Constructor
     * 
     * @param context
     */
    public PubNotification(Context context) {
        this.context = context;
        this.notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
    }
    
    public void cancel() {
        // Cancels by the current id, so it only reaches a notification sent with the same id.
        this.notificationManager.cancel(this.id);
    }
    
    /**
     * @return the icon
     */
    public int getIcon() {
        return icon;
    }

    /**
     * @return the id
     */
    public int getId() {
        return id;
    }

    /**
     * @return the intent
     */
    public Intent getIntent() {
        return intent;
    }

    /**
     * @return the message
     */
    public String getMessage() {
        return message;
    }

    /**
     * @return the soundUri
     */
    public Uri getSoundUri() {
        return soundUri;
    }

    /**
     * @return the title
     */
    public String getTitle() {
        return title;
    }

    /**
     * Send notification
     */
    public void send() {
        // the mainIntent is the intent that runs when the user clicks the
        // notification
        PendingIntent mainIntent = null;
        if (this.intent != null) {
        	// Request code is the notification id. FLAG_CANCEL_CURRENT drops any earlier PendingIntent that
        	// matches this intent and id ignoring extras, so a tap delivers this intent's current extras.
        	mainIntent = PendingIntent.getActivity(this.context, this.id, this.intent, PendingIntent.FLAG_CANCEL_CURRENT);
        }

        // Build notification
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this.context)
                .setSmallIcon(this.icon)
                .setContentTitle(this.title)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(this.message))
                .setContentText(this.message)
                .setDefaults(Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS)
                .setAutoCancel(true);
        
        // If overriding sound add it here
        if (this.soundUri != null) {
            // Defaults cover only vibrate and lights, so without a soundUri the notification plays
            // no sound.
            mBuilder.setSound(this.soundUri);
        }

        // If main intent exists use it
        if (mainIntent != null) {
        	// With no intent, tapping only dismisses the notification because of setAutoCancel.
        	mBuilder.setContentIntent(mainIntent);
        }

        //Display notification
        this.notificationManager.notify(this.id, mBuilder.build());
    }
    
    
    /**
     * @param icon the icon to set
     */
    public void setIcon(int icon) {
        this.icon = icon;
    }

    /**
     * @param id the id to set
     */
    public void setId(int id) {
        this.id = id;
    }
    
    /**
     * @param intent the intent to set
     */
    public void setIntent(Intent intent) {
        this.intent = intent;
    }

    /**
     * @param message the message to set
     */
    public void setMessage(String message) {
        this.message = message;
    }

    /**
     * @param soundUri the soundUri to set
     */
    public void setSoundUri(Uri soundUri) {
        this.soundUri = soundUri;
    }

    /**
     * @param title the title to set
     */
    public void setTitle(String title) {
        this.title = title;
    }
    
}
