/*
 * Forwards each received push broadcast to PubManager as a wakeful service, holding a wake lock
 * that PubManager releases through completeWakefulIntent once its handling finishes.
 */
package com.ralvatro.ingame.common.services;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

public class PubReceiver extends WakefulBroadcastReceiver {
    
    @Override
    public void onReceive(Context context, Intent intent) {
        // Explicitly specify that PubManager will handle the intent.
        startWakefulService(context, intent.setComponent(new ComponentName(context.getPackageName(), PubManager.class.getName())));
        // Reports success as this broadcast's result code.
        setResultCode(Activity.RESULT_OK);
    }
}
