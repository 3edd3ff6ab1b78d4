package com.ralvatro.ingame.common.helpers.time;

import android.os.AsyncTask;
import android.os.SystemClock;
import android.util.Log;

import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Helper Class for managing NTP Time based on the system clock in Android.
 */
public class DateTimeNtp {

    private final static String NTP_SERVER = "time.apple.com";
    /**
     * One minute between sync attempts.
     */
    private final static long   NTP_UPDATE_TIME = 1000 * 60;
    /**
     * Each start or reset allows five attempts, and the sixth tick stops the timer. Attempts
     * continue even if an earlier one succeeded.
     */
    private final static int NTP_SYNC_MAX_CONSECUTIVE_COUNT = 5;

    private final static String TAG = DateTimeNtp.class.getName();

    private static DateTimeNtp _dateTimeNtp;
    private volatile SntpClient _sntpClient;
    private Timer _periodicTimeSyncTimer;
    private PeriodicTimeSyncWithNtpTask _periodicTimeSyncTask;

    /**
     * Create an NTP syncronized offset clock
     * <p>
     * Private constructor: This is where we start the Time Sync based on the active NTP_SERVER
     */
    private DateTimeNtp() {
        // create a new SntpClient
        _sntpClient = new SntpClient();

        // start SNTP syncing
        startNtpSync();
    }

    /**
     * Singleton Pattern: Method to access this class
     *
     * @return NTP Time class
     */
    public static DateTimeNtp getInstance() {
        // Created on first use, and the constructor starts syncing immediately.
        if (_dateTimeNtp == null) {
            _dateTimeNtp = new DateTimeNtp();
        } else {
            return _dateTimeNtp;
        }

        return _dateTimeNtp;
    }

    /**
     * Returns System Time with the NTP Offset. This can be used to get an accurate time.
     *
     * @return the NTP-corrected time, or the device time if no sync has completed yet
     */
    public Date getTimeWithNtpOffset() {

        SntpClient client = _sntpClient;
        // has NTP Client initialized?
        if (client.getNtpTime() == 0) {
            Log.i(TAG, "NTP Time Sync has NOT been initialized!");
            startNtpSync();
            return new Date(); // returns the simple unsynchronized time for now
        }

        // now we return the correct time from NTP
        return new Date(client.getNtpTime()
                + SystemClock.elapsedRealtime()
                - client.getNtpTimeReference());
    }

    /**
     * Starts the periodic NTP Sync, or resets its run count if it is already running
     */
    public synchronized void startNtpSync() {
        // A cancelled Timer cannot be reused, so after stopNtpSync a new Timer and task are built.
        // The first run has no delay.
        if (_periodicTimeSyncTimer == null) {
            _periodicTimeSyncTimer = new Timer();
            _periodicTimeSyncTask = new PeriodicTimeSyncWithNtpTask(this);
            _periodicTimeSyncTimer.schedule(_periodicTimeSyncTask, 0, NTP_UPDATE_TIME);
        } else {
            _periodicTimeSyncTask.resetCount();
        }
    }

    /**
     * Stops the NTP Sync
     */
    public synchronized void stopNtpSync() {
        if (_periodicTimeSyncTimer != null) {
            _periodicTimeSyncTimer.cancel();
            _periodicTimeSyncTimer.purge();
            _periodicTimeSyncTimer = null;
            _periodicTimeSyncTask = null;
        }
    }

    /**
     * Custom TimerTask for a Periodic Task of the SNTP_QUERY
     */
    private class PeriodicTimeSyncWithNtpTask extends TimerTask {

        private DateTimeNtp _ntpClock;
        private int _runCount;

        public PeriodicTimeSyncWithNtpTask(DateTimeNtp ntpClock) {
            this._ntpClock = ntpClock;
            this._runCount = 0;
        }

        public void resetCount() {
            this._runCount = 0;
        }

        @Override
        public void run() {

            // Cancels the timer after a number of iterations
            synchronized (this._ntpClock) {
                if (this._runCount++ >= NTP_SYNC_MAX_CONSECUTIVE_COUNT) {
                    this._ntpClock.stopNtpSync();
                    return;
                }
            }

            // keeps running sending to the Background Task
            new SyncTimeWithNtpTask()
                    .execute(new DateTimeNtp[]{
                            this._ntpClock
                    });
        }
    }

    /**
     * NTP Sync Task in a background thread
     */
    private class SyncTimeWithNtpTask extends AsyncTask<DateTimeNtp, Void, DateTimeNtp[]> {

        @Override
        protected DateTimeNtp[] doInBackground(DateTimeNtp... params) {

            for (DateTimeNtp param : params) {
                // Each request has a 10,000 ms timeout, and failure is only logged.
                SntpClient client = new SntpClient();
                boolean didConnect = client
                        .requestTime(NTP_SERVER, 10000);
                if (didConnect) {
                    param._sntpClient = client;
                }
                Log.v(TAG, "NTP Sync completed with " + NTP_SERVER + ". Successful? "
                        + (didConnect ? "YES" : "NO"));
            }

            return params;
        }
    }

}
