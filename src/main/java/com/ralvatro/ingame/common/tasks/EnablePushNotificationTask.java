/*
 * Registers the device with Google Cloud Messaging on a background thread and stores the returned
 * registration id in AppData. The caller passes a Context to execute. Only the first one is used,
 * and the id is also the task's result.
 */
package com.ralvatro.ingame.common.tasks;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.ralvatro.ingame.R;
import com.ralvatro.ingame.common.data.AppData;
import com.google.android.gms.gcm.GoogleCloudMessaging;

public class EnablePushNotificationTask extends AsyncTask<Context, Void, String> {

    private static final String TAG = "EnablePushNotificationTask";
    private static final String SENDER_ID = "YOUR_GCM_SENDER_ID";

    public EnablePushNotificationTask() {
        super();
    }

    @Override
    protected String doInBackground(Context... params) {
        // Returned as initialized when no Context is passed or when registration throws.
        String registrationId = "";
        if (params.length > 0) {
            Context context = params[0];
            AppData appData = AppData.getInstance(context.getApplicationContext());
            GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(context.getApplicationContext());
            try {
                // Registration uses the app_id string resource. If this call throws, the store is
                // skipped and the error is only logged.
                registrationId = gcm.register(context.getString(R.string.app_id));
                appData.setRegistrationId(registrationId);
                Log.i(TAG, "registrationId received");
            } catch (Exception e) {
                Log.i(TAG, "error: " + e.getMessage());
            }
        }

        return registrationId;
    }

}
