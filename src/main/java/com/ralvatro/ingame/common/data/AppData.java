/*
 * Persists the app's session, service routes, push registration and per-game and per-channel flags
 * in two preference stores, and keeps the static Routes fields in step with the stored routes.
 * Credentials, tokens, URLs, themes and viewed flags go through SecurePreferenceManager, while
 * active game, subscribed and completed games and the pending modal use the default
 * SharedPreferences. A single AppData instance is made by getInstance(Context), and its
 * constructor loads the stored routes into Routes. setSession and updateSession both resolve URLs
 * from a Session, stamp the update time and write the routes back. updateUrlsIfNecessary reads
 * that stamp to decide whether to ask DataManager for a fresh profile.
 */
package com.ralvatro.ingame.common.data;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;

import com.ralvatro.ingame.common.models.Session;
import com.ralvatro.ingame.common.models.User;
import com.ralvatro.ingame.core.SecurePreferenceManager;
import com.ralvatro.ingame.core.StringUtil;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.net.URL;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.joda.time.DateTime;
import org.joda.time.Interval;

import timber.log.Timber;

public class  AppData {
    private static final String TAG = "AppData";
    private static final String SENDER_ID = "SENDER_ID_PLACEHOLDER";

    /**
     * Session Data
     */
    private static final String PROPERTY_USER_ID = "user_id";
    private static final String PROPERTY_USER_NAME = "user_name";
    private static final String PROPERTY_DISPLAY_USER_NAME = "diplay_user_name";
    private static final String PROPERTY_EMAIL = "user_email";
    private static final String PROPERTY_PASSWORD = "user_password";
    private static final String PROPERTY_ACCESS_TOKEN = "access_token";
    private static final String PROPERTY_AUTH_TOKEN = "auth_token";
    /**
     * Stored as epoch milliseconds; getSession reads a missing value as 0, giving Date(0).
     */
    private static final String PROPERTY_SESSION_STARTED = "user_session_started";

    /**
     * Service Urls
     */
    private static final String PROPERTY_URLS_LAST_UPDATED_TIME = "urls_last_updated_time";
    /**
     * These two are keys inside the Session URL map, not preference keys.
     */
    private static final String SESSION_URLS_CHANNELS = "channels";
    private static final String SESSION_URLS_API_BASE_URL = "apiBaseUrl";
    private static final String PROPERTY_CHANNELS_URL_PATH = "";
    /**
     * Written by setSession's editor and by setApiBaseUrl, and removed by clearSession.
     */
    private static final String PROPERTY_API_BASE_URL = "api_base_url";
    /**
     * Only written when the session supplies a channels URL; getSession puts it back in the URL
     * map only when it is non-empty.
     */
    private static final String PROPERTY_CUSTOM_API_URL_CHANNELS = "custom_api_url_channels";

    /**
     * Internal Info
     */
    private static final String PROPERTY_APP_VERSION = "app_version";
    private static final String PROPERTY_REG_ID = "registered_id";

    private static final String PROPERTY_VIEWED_TIPS_SCREEN = "viewed_tips_screen";
    /**
     * The per-item keys are built by putting an id in front of a suffix, for example game "42"
     * gives "42_viewed_instant_win".
     */
    private static final String PROPERTY_VIEWED_INSTANT_WIN = "_viewed_instant_win";
    private static final String PROPERTY_VIEWED_OPT_IN_FOR_CHANNEL = "_viewed_opt_in_for_channel";
    private static final String PROPERTY_GAME_THEME = "_game_theme";
    private static final String PROPERTY_CHANNEL_THEME = "_channel_theme";

    private static final String PROPERTY_ORIGIN_URL = "origin_url";
    private static final String PROPERTY_ORIGIN_DESTINATION = "origin_destination";
    private static final String PROPERTY_ORIGIN_DESTINATION_PATH = "origin_destination_path";

    /**
     * This key and the three below live in the default SharedPreferences, so clearSession leaves
     * them in place.
     */
    private static final String PROPERTY_ACTIVE_GAME = "active_game";
    private static final String PROPERTY_SUBSCRIBED_TO_GAME = "_subscribed_to_game";
    private static final String PROPERTY_COMPLETED_GAME = "_completed_game";
    private static final String PROPERTY_PENDING_MODAL_ID = "pending_modal_id";

    private GoogleCloudMessaging gcm;

    private Context context;
    private static AppData instance;

    /**
     * context must be assigned first, since both route getters read preferences through it; the
     * stored routes then replace the compiled-in Routes values before any request is built.
     */
    private AppData(final Context context){
        this.context = context;

        //Go ahead and use the Routes that are stored in the Shared Prefs
        Routes.Channels = getChannelsUrlPath();
        Routes.Base.Service = getApiBaseUrl();
    }

    /**
     * Falls back to the current in-memory service URL when nothing is stored.
     */
    private String getApiBaseUrl(){
        SharedPreferences prefs = SecurePreferenceManager.getInstance(context);

        String value = prefs.getString(PROPERTY_API_BASE_URL, Routes.getServiceBaseUrl());
        return value;
    }

    /**
     * Falls back to the current Routes.Channels value when nothing is stored.
     */
    private String getChannelsUrlPath(){
        SharedPreferences prefs = SecurePreferenceManager.getInstance(context);

        String value = prefs.getString(PROPERTY_CHANNELS_URL_PATH, Routes.Channels);
        return value;
    }

    /**
     * Returns null until getInstance(Context) has run once.
     */
    public static synchronized AppData getInstance(){
        return instance;
    }

    /**
     * Later calls swap in the new caller's application context, so the singleton never holds an
     * Activity.
     */
    public static synchronized AppData getInstance(final Context context){
        if (instance == null) {
            instance = new AppData(context.getApplicationContext());
        }

        instance.context = context.getApplicationContext();
        return instance;
    }

    private SharedPreferences getPreferences(){
        return SecurePreferenceManager.getInstance(context);
    }

    /**
     * A null or empty argument is replaced by the current in-memory base URL, so that value is
     * persisted and Routes.Base.Service stays the same.
     */
    private void setApiBaseUrl(String apiBaseUrl){
        SharedPreferences prefs = SecurePreferenceManager.getInstance(context);

        if(StringUtil.isEmptyOrNull(apiBaseUrl)) {
            apiBaseUrl = Routes.getServiceBaseUrl();
        }
        
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(PROPERTY_API_BASE_URL, apiBaseUrl);
        editor.apply();
        // The in-memory route follows the stored one, as the constructor reads it at start.
        Routes.Base.Service = apiBaseUrl;
    }

    /**
     * Unlike setApiBaseUrl there is no empty check: whatever is passed is stored and copied into
     * Routes.Channels.
     */
    private void setChannelsUrlPath(String urlPath){
        SharedPreferences prefs = SecurePreferenceManager.getInstance(context);

        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(PROPERTY_CHANNELS_URL_PATH, urlPath);
        editor.apply();
        Routes.Channels = urlPath;
    }

    /**
     * Returns "" when no game is set.
     */
    public String activeGame(){
        return PreferenceManager
                .getDefaultSharedPreferences(context)
                .getString(PROPERTY_ACTIVE_GAME, "");
    }
    
    /**
     * Nothing in this class clears the flag once set.
     */
    public void addSubscribedGame(String gameId){
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(gameId + PROPERTY_SUBSCRIBED_TO_GAME, true);
        editor.apply();
    }
    
    /**
     * The three origin keys are always removed together in one batch.
     */
    public void clearOrigin(){
        SharedPreferences prefs = SecurePreferenceManager.getInstance(context);
        SharedPreferences.Editor editor = prefs.edit();

        editor.remove(PROPERTY_ORIGIN_URL);
        editor.remove(PROPERTY_ORIGIN_DESTINATION);
        editor.remove(PROPERTY_ORIGIN_DESTINATION_PATH);

        editor.apply();
    }

    public void clearPendingModal(){
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.remove(PROPERTY_PENDING_MODAL_ID);
        editor.apply();
    }

    /**
     * Removes tokens, user fields, start time and stored URLs. The URL update time, registration
     * ID, themes, viewed flags, default-store game state and the in-memory Routes values are left
     * as they are.
     */
    public void clearSession(){
        SharedPreferences prefs = SecurePreferenceManager.getInstance(context);
        SharedPreferences.Editor editor = prefs.edit();

        editor.remove(PROPERTY_ACCESS_TOKEN);
        editor.remove(PROPERTY_AUTH_TOKEN);
        editor.remove(PROPERTY_USER_ID);
        editor.remove(PROPERTY_USER_NAME);
        editor.remove(PROPERTY_DISPLAY_USER_NAME);
        editor.remove(PROPERTY_SESSION_STARTED);
        editor.remove(PROPERTY_EMAIL);
        editor.remove(PROPERTY_PASSWORD);

        editor.remove(PROPERTY_CUSTOM_API_URL_CHANNELS);
        editor.remove(PROPERTY_API_BASE_URL);

        editor.apply();
    }

    /**
     * Reads versionCode for this package; a NameNotFoundException is rethrown unchecked.
     */
    public int getAppVersion() {
        try {
            PackageInfo packageInfo = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // should never happen
            throw new RuntimeException("Could not get package name: " + e);
        }
    }

    /**
     * Returns null when no theme has been stored for this channel.
     */
    public String getChannelTheme(final String channelId){
        SharedPreferences prefs = SecurePreferenceManager.getInstance(context);
        return prefs.getString(channelId + PROPERTY_CHANNEL_THEME, null);
    }

    /**
     * The Android ID for this device and app signing key, from Settings.Secure.
     */
    public String getDeviceId(){
        return Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);
    }

    public String getGameTheme(String gameId){
        SharedPreferences prefs = SecurePreferenceManager.getInstance(context);
        return prefs.getString(gameId + PROPERTY_GAME_THEME, null);
    }

    /**
     * Host part of the URL stored by setOriginUrl, or null after clearOrigin.
     */
    public String getOriginDestination(){
        SharedPreferences prefs = SecurePreferenceManager.getInstance(context);
        return prefs.getString(PROPERTY_ORIGIN_DESTINATION, null);
    }

    public String getOriginDestinationPath(){
        SharedPreferences prefs = SecurePreferenceManager.getInstance(context);
        return prefs.getString(PROPERTY_ORIGIN_DESTINATION_PATH, null);
    }

    public String getOriginUrl(){
        SharedPreferences prefs = SecurePreferenceManager.getInstance(context);
        return prefs.getString(PROPERTY_ORIGIN_URL, null);
    }

    public String getPendingModal() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getString(PROPERTY_PENDING_MODAL_ID, null);
    }

    /**
     * Gets the current registration ID for application on GCM service, if there is one.
     * <p>
     * If result is empty, the registration has failed.
     *
     * @return registration ID, or empty string if there is no existing
     *         registration ID.
     */
    public String getRegistrationId() {
        SharedPreferences prefs = SecurePreferenceManager.getInstance(context);
        String registrationId = prefs.getString(PROPERTY_REG_ID, "");

        // A registration ID stored by another app version is treated as missing,
        // since it is not guaranteed to work with the current version.
        int registeredVersion = prefs.getInt(PROPERTY_APP_VERSION, Integer.MIN_VALUE);
        int currentVersion = getAppVersion();
        // Example: an ID stored under versionCode 12 and read after an update to 13 fails the
        // check below and yields "".
        if (registrationId.isEmpty()) {
            return "";
        }
        if (registeredVersion != currentVersion) {
            return "";
        }
        return registrationId;
    }

    /**
     * Builds a new Session on each call and never returns null. Missing strings become "", a
     * missing start time becomes Date(0), and the API base URL falls back to Routes.Base.Service.
     */
    public Session getSession(){
        SharedPreferences prefs = SecurePreferenceManager.getInstance(context);

        Session session = new Session();
        session.setAccessToken(prefs.getString(PROPERTY_ACCESS_TOKEN, ""));
        session.setToken(prefs.getString(PROPERTY_AUTH_TOKEN, ""));

        //Urls
        Map<String, String> sessionUrls = new HashMap<>();
        sessionUrls.put(SESSION_URLS_API_BASE_URL, prefs.getString(PROPERTY_API_BASE_URL, Routes.Base.Service));
        String channelsUrl = prefs.getString(PROPERTY_CUSTOM_API_URL_CHANNELS, "");
        if(channelsUrl != null && channelsUrl.length() > 0){
            sessionUrls.put(SESSION_URLS_CHANNELS, channelsUrl);
        }
        session.setUrls(sessionUrls);

        //SessionStart
        long timeStarted = prefs.getLong(PROPERTY_SESSION_STARTED, 0);
        session.setSessionStarted(new Date(timeStarted));

        User user = new User();
        user.setId(prefs.getString(PROPERTY_USER_ID, ""));
        user.setDisplayUsername(prefs.getString(PROPERTY_DISPLAY_USER_NAME, ""));
        user.setUsername(prefs.getString(PROPERTY_USER_NAME, ""));
        user.setEmail(prefs.getString(PROPERTY_EMAIL, ""));
        user.setPassword(prefs.getString(PROPERTY_PASSWORD, ""));

        session.setUser(user);

        return session;
    }

    /**
     * Long.MIN_VALUE when never set, which gives a date far in the past, so updateUrlsIfNecessary
     * treats the URLs as stale.
     */
    public Date getUrlsLastUpdatedDate(){
        SharedPreferences prefs = SecurePreferenceManager.getInstance(context);

        long value = prefs.getLong(PROPERTY_URLS_LAST_UPDATED_TIME, Long.MIN_VALUE);
        return new Date(value);
    }

    /**
     * Returns the user rebuilt from stored fields by getSession.
     */
    public User getUser(){
        Session session = getSession();
        if(session != null){
            return session.getUser();
        }
        else{
            return new User();
        }
    }

    /**
     * On a user-resolvable error it shows the Play Services dialog over the given activity with
     * request code 1; it returns false for any result other than SUCCESS.
     */
    public Boolean hasPlayServices(Activity activity){
        int resultCode = GoogleApiAvailability.getInstance()
                .isGooglePlayServicesAvailable(context);

        if (resultCode != ConnectionResult.SUCCESS) {
            if (GoogleApiAvailability.getInstance().isUserResolvableError(resultCode)) {
                GoogleApiAvailability.getInstance()
                        .getErrorDialog(activity, resultCode, 1).show();
            } else {
                Log.i(TAG, "This device is not supported.");
            }

            return false;
        }

        return true;
    }

    public boolean hasSubscribedToGame(String gameId){
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();

        return prefs.getBoolean(gameId + PROPERTY_SUBSCRIBED_TO_GAME, false);
    }

    /**
     * Rebuilds the whole session just to test that the stored auth token is non-empty.
     */
    public boolean hasValidAuthToken(){
        return !StringUtil.isEmptyOrNull(getSession().getToken());
    }

    public boolean hasViewOptInForChannel(final String channelId){
        SharedPreferences prefs = SecurePreferenceManager.getInstance(context);
        return prefs.getBoolean(channelId + PROPERTY_VIEWED_OPT_IN_FOR_CHANNEL, false);
    }

    public boolean hasViewedInstantWin(final String gameId){
        SharedPreferences prefs = SecurePreferenceManager.getInstance(context);
        return prefs.getBoolean(gameId + PROPERTY_VIEWED_INSTANT_WIN, false);
    }

    public boolean hasViewedTipsScreen(){
        SharedPreferences prefs = SecurePreferenceManager.getInstance(context);
        return prefs.getBoolean(PROPERTY_VIEWED_TIPS_SCREEN, false);
    }

    /**
     * gameId must be non-null, because equals is called on it.
     */
    public boolean isActiveGame(final String gameId){
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return gameId.equals(prefs.getString(PROPERTY_ACTIVE_GAME, ""));
    }

    public boolean isGameCompleted(final String gameId){
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getBoolean(gameId + PROPERTY_COMPLETED_GAME, false);
    }

    public void removeActiveGame(){
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.remove(PROPERTY_ACTIVE_GAME);
        editor.apply();
    }

    /**
     * Sets the current active game
     */
    public void setActiveGame(String gameId){
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(PROPERTY_ACTIVE_GAME, gameId);
        editor.apply();
    }

    public void setChannelTheme(final String channel, final String theme){
        SharedPreferences prefs = SecurePreferenceManager.getInstance(context);

        SharedPreferences.Editor editor = prefs.edit();
        String key = channel + PROPERTY_CHANNEL_THEME;

        editor.putString(key, theme);
        editor.apply();
    }

    /**
     * Completion is kept per game in the default store, keyed as the id plus the completion
     * suffix.
     */
    public void setGameAsCompleted(final String gameId){
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(gameId + PROPERTY_COMPLETED_GAME, true);
        editor.apply();
    }

    public void setGameTheme(String gameId, String theme){
        SharedPreferences prefs = SecurePreferenceManager.getInstance(context);

        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(gameId + PROPERTY_GAME_THEME, theme);
        editor.apply();
    }

    /**
     * Sets that the shared preference has seen the opt-in modal.
     * @param channelId - the channel to set for
     */
    public void setHasViewedOptInForChannel(String channelId){
        SharedPreferences prefs = SecurePreferenceManager.getInstance(context);

        SharedPreferences.Editor editor = prefs.edit();
        String key = channelId + PROPERTY_VIEWED_OPT_IN_FOR_CHANNEL;

        editor.putBoolean(key, true);
        editor.apply();
    }

    /**
     * Clearing first means a null URL leaves no origin stored. Example: a URL with host
     * example.com and path /a/b stores the full string, "example.com" and "/a/b".
     */
    public void setOriginUrl(URL originUrl){
        clearOrigin();
        if(originUrl != null) {
            SharedPreferences prefs = SecurePreferenceManager.getInstance(context);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString(PROPERTY_ORIGIN_URL, originUrl.toString());
            editor.putString(PROPERTY_ORIGIN_DESTINATION, originUrl.getHost());
            editor.putString(PROPERTY_ORIGIN_DESTINATION_PATH, originUrl.getPath());
            editor.apply();
        }
    }

    public void setPendingModal(String modalId){
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(PROPERTY_PENDING_MODAL_ID, modalId);
        editor.apply();
    }

    /**
     * Stores the registration ID together with the current app version.
     * @param regId
     */
    public void setRegistrationId(final String regId){
        SharedPreferences prefs = SecurePreferenceManager.getInstance(context);
        // The version code is stored with the ID so getRegistrationId can discard the ID after an
        // app update.
        int appVersion = getAppVersion();

        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(PROPERTY_REG_ID, regId);
        editor.putInt(PROPERTY_APP_VERSION, appVersion);
        editor.apply();
    }

    /**
     * The session's start date and user must be non-null. The URL-time, channels and base-URL
     * setters each apply their own edits before this editor applies, and a stored custom channels
     * URL stays until clearSession when the new session has none.
     */
    public void setSession(Session session){
        SharedPreferences prefs = SecurePreferenceManager.getInstance(context);

        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(PROPERTY_ACCESS_TOKEN, session.getAccessToken());
        editor.putString(PROPERTY_AUTH_TOKEN, session.getToken());
        editor.putLong(PROPERTY_SESSION_STARTED, session.getSessionStarted().getTime());

        // Starts from the current in-memory base URL and is replaced only when the session's map
        // has the apiBaseUrl key.
        String apiBaseUrl = Routes.getServiceBaseUrl();
        String channelsUrlPath = null;

        Map<String, String> sessionUrls = session.getUrls();
        if(sessionUrls != null){
            channelsUrlPath = sessionUrls.get(SESSION_URLS_CHANNELS);
            if(channelsUrlPath != null){
                editor.putString(PROPERTY_CUSTOM_API_URL_CHANNELS, channelsUrlPath);
            }

            if(sessionUrls.containsKey(SESSION_URLS_API_BASE_URL)) {
                apiBaseUrl = sessionUrls.get(SESSION_URLS_API_BASE_URL);
            }

            // Stamped whenever the session has a URL map, even an empty one, so the next hourly
            // check is pushed back.
            setUrlsLastUpdatedDate(new Date());
        }

        editor.putString(PROPERTY_API_BASE_URL, apiBaseUrl);

        //Sync up Routes static
        Routes.Channels = channelsUrlPath != null ? channelsUrlPath : Routes.DEFAULT_CHANNELS_API_URL;
        // With no channels URL in the session, Routes.Channels becomes the default. Example:
        // {channels: "c/x.json"} gives "c/x.json" both in memory and in storage.
        setChannelsUrlPath(Routes.Channels);
        setApiBaseUrl(apiBaseUrl);

        User user = session.getUser();
        editor.putString(PROPERTY_USER_ID, user.getId());
        editor.putString(PROPERTY_USER_NAME, user.getUsername());
        editor.putString(PROPERTY_DISPLAY_USER_NAME, user.getDisplayUsername());
        editor.putString(PROPERTY_EMAIL, user.getEmail());
        editor.putString(PROPERTY_PASSWORD, user.getPassword());

        editor.apply();
    }

    /**
     * value must be non-null, because getTime is called on it.
     */
    public void setUrlsLastUpdatedDate(Date value){
        SharedPreferences prefs = SecurePreferenceManager.getInstance(context);

        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong(PROPERTY_URLS_LAST_UPDATED_TIME, value.getTime());
        editor.apply();
    }

    public void setViewedInstantWin(final String gameId){
        SharedPreferences prefs = SecurePreferenceManager.getInstance(context);
        SharedPreferences.Editor editor = prefs.edit();
        String key = gameId + PROPERTY_VIEWED_INSTANT_WIN;
        editor.putBoolean(key, true);
        editor.apply();
    }

    public void setViewedTipsScreen(){
        SharedPreferences prefs = SecurePreferenceManager.getInstance(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(PROPERTY_VIEWED_TIPS_SCREEN, true);
        editor.apply();
    }

    /**
     * Updates routes only, leaving tokens and user untouched. Unlike setSession, null or empty URL
     * values are ignored in favour of the defaults.
     */
    public void updateSession(Session session){
        if(session == null){
            return;
        }

        String channelsUrlPath = "channels/active.json";
        String apiBaseUrl = Routes.getServiceBaseUrl();
        Map<String, String> sessionUrls = session.getUrls();
        if(sessionUrls != null){
            if(sessionUrls.containsKey(SESSION_URLS_CHANNELS) &&
                    !StringUtil.isEmptyOrNull(sessionUrls.get(SESSION_URLS_CHANNELS))) {
                channelsUrlPath = sessionUrls.get(SESSION_URLS_CHANNELS);
            }

            if(sessionUrls.containsKey(SESSION_URLS_API_BASE_URL) &&
                    !StringUtil.isEmptyOrNull(sessionUrls.get(SESSION_URLS_API_BASE_URL))) {
                apiBaseUrl = sessionUrls.get(SESSION_URLS_API_BASE_URL);
            }

            setUrlsLastUpdatedDate(new Date());
        }

        setChannelsUrlPath(channelsUrlPath);
        setApiBaseUrl(apiBaseUrl);
    }

    /**
     * Runs only while an auth token is stored, and asks for the user profile when the last URL
     * update is not within the past hour.
     */
    public void updateUrlsIfNecessary(){
        if(!hasValidAuthToken()){
            return;
        }

        DateTime rightNow = new DateTime(new Date());
        DateTime lastHour = rightNow.minusHours(1);
        // Joda's Interval includes its start and excludes its end, so the window is [now - 1h,
        // now).
        Interval lastHourToRightNow = new Interval(lastHour, rightNow);

        DateTime lastUpdated = new DateTime(getUrlsLastUpdatedDate());
        // Example: an update 30 minutes ago falls inside the window and nothing happens. One 2
        // hours ago, never (Long.MIN_VALUE) or in the future falls outside and triggers the
        // request. The response is discarded and errors are only logged.
        if(!lastHourToRightNow.contains(lastUpdated)){
            DataManager.getInstance(context).getUserProfile(true)
                    .subscribe(
                            (response) -> {},
                            (exception) -> {Timber.e(exception.getMessage());}
                    );
        }
    }
}
