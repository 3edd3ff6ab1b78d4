/*
 * Backend notifications source. It gets a push registration id from Google Cloud Messaging when
 * needed, registers it with the backend for this device, and subscribes or unsubscribes the device
 * for a channel's game. Requests carry the device id, platform and stored token, run on a new
 * thread, and turn failures into null or false instead of errors. The registration id cached in
 * appData is shared state: enableNotifications fills it, and subscribe and unsubscribe read it.
 * The lookup and local storage members do nothing here, leaving that work to the local source.
 */
package com.ralvatro.ingame.common.data.notifications;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import com.ralvatro.ingame.R;
import com.ralvatro.ingame.common.data.AppData;
import com.ralvatro.ingame.common.data.BaseRemoteDataSource;
import com.ralvatro.ingame.common.data.ResourceContext;
import com.ralvatro.ingame.common.data.Routes;
import com.ralvatro.ingame.common.models.UserSubscription;
import com.ralvatro.ingame.core.StringUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.rxandroidnetworking.RxANRequest;
import com.rxandroidnetworking.RxAndroidNetworking;

import java.util.List;

import rx.Observable;
import rx.schedulers.Schedulers;

import timber.log.Timber;

public class NotificationsRemoteDataSource extends BaseRemoteDataSource implements NotificationsDataSource {

    @Nullable
    private static NotificationsRemoteDataSource INSTANCE;

    public static void destroyInstance() {
        INSTANCE = null;
    }

    private NotificationsRemoteDataSource(@NonNull ResourceContext context) {
        super(context);
    }

    public static NotificationsRemoteDataSource getInstance(@NonNull ResourceContext context) {
        if (INSTANCE == null) {
            INSTANCE = new NotificationsRemoteDataSource(context);
        }

        return INSTANCE;
    }

    /**
     * Deferred so that the blocking GCM register call runs only when subscribed, on the
     * subscriber's thread, and again on each subscription. A successful id is stored in appData
     * before it is emitted, and any failure is logged and emitted as an error.
     */
    private Observable<String> getRegistrationId(@NonNull Context context) {
        return Observable.defer(() -> {
            String regId = "";
            AppData appData = AppData.getInstance(context.getApplicationContext());
            GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(context.getApplicationContext());
            try {
                regId = gcm.register(context.getString(R.string.app_id));
                appData.setRegistrationId(regId);
                Log.i("getRegistrationId", "registrationId: " + regId);
            } catch (Exception ex) {
                // Failures are logged and emitted as an error.
                Log.i("getRegistrationId", "error: " + ex.getMessage());
                return Observable.<String>error(ex);
            }
            return Observable.just(regId);
        });
    }

    @Override
    public Observable<Boolean> enableNotifications(@NonNull Activity context) {
        // Without Play Services no registration is tried and the result is false.
        if (appData.hasPlayServices(context)) {
            String regId = appData.getRegistrationId();
            // A cached id skips GCM; an empty one fetches a fresh id first. The id is then sent to
            // the backend. A null reply from a failed request maps to false, and any GCM error is
            // also turned into false.
            return (regId.isEmpty()
                    ? getRegistrationId(context)
                    : Observable.just(regId)
            ).flatMap(this::registerForNotifications)
                    .map(registrationId -> registrationId != null)
                    .onErrorReturn(error -> false)
                    .subscribeOn(Schedulers.newThread());
        }
        else {
            Timber.e("No valid Google Play Services APK found.");
            return Observable.just(false);
        }
    }

    @Override
    public Observable<String> registerForNotifications(@NonNull String registrationId) {
        String path = Routes.RegisterNotification;
        Timber.i("Registering for push with id %s, device %s", registrationId, appData.getDeviceId());

        // On success the reply body is ignored and the given id is emitted. On failure null is
        // emitted, which enableNotifications reads as false.
        return RxAndroidNetworking.post(API_BASE_URL + path)
                .addHeaders("Authorization", getAuthenticationHeaderValue())
                .addBodyParameter("token", registrationId)
                .addBodyParameter("deviceid", appData.getDeviceId())
                .addBodyParameter("platform", "android")
                .build().getJSONObjectObservable()
                .map(model -> registrationId) // map to an ID
                .onErrorReturn(err -> null) // default to null on error
                .subscribeOn(Schedulers.newThread());
    }

    @Override
    public Observable<UserSubscription> unsubscribe(@NonNull UserSubscription subscription) {
        // The channel fills the team id placeholder of the subscribe route, so unsubscribing is a
        // DELETE on the same path that subscribe posts to.
        String path = Routes.Subscribe.replace(Routes.Params.TeamId, subscription.getChannel());

        return RxAndroidNetworking.delete(API_BASE_URL + path)
                .addHeaders("Authorization", getAuthenticationHeaderValue())
                .addBodyParameter("deviceid", appData.getDeviceId())
                .addBodyParameter("platform", "android")
                .addBodyParameter("token", appData.getRegistrationId())
                .build().getJSONObjectObservable()
                .map(model -> subscription) // map to the subscription
                .onErrorReturn(err -> null) // default to null on error
                .subscribeOn(Schedulers.newThread());
    }

    @Override
    public Observable<UserSubscription> subscribe(@NonNull UserSubscription subscription, @NonNull Activity context) {
        // Both branches below share this builder; only the token parameter is added later.
        String path = Routes.Subscribe.replace(Routes.Params.TeamId, subscription.getChannel());

        RxANRequest.PostRequestBuilder builder = RxAndroidNetworking.post(API_BASE_URL + path)
                .addHeaders("Authorization", getAuthenticationHeaderValue())
                .addBodyParameter("deviceid", appData.getDeviceId())
                .addBodyParameter("platform", "android")
                .addBodyParameter("gameid", subscription.getActiveGameId());

        // With a registration id already stored, the request goes out directly.
        if (!StringUtil.isEmptyOrNull(appData.getRegistrationId())) {
            return builder.addBodyParameter("token", appData.getRegistrationId())
                    .build().getJSONObjectObservable()
                    .map(model -> subscription) // map to the subscription
                    .onErrorReturn(err -> null) // default to null on error
                    .subscribeOn(Schedulers.newThread());
        }

        // Otherwise enableNotifications runs first, and the token is read from appData only after
        // it emits. This way an id obtained and stored during that step is the one sent. Any error
        // yields null.
        return enableNotifications(context)
                .flatMap(enabled -> builder.addBodyParameter("token", appData.getRegistrationId())
                        .build().getJSONObjectObservable()
                        .map(model -> subscription) // map to the subscription
                )
                .onErrorReturn(err -> null) // default to null on error
                .subscribeOn(Schedulers.newThread());
    }

    /**
     * Emits nothing, so in the repository's local-then-remote lookup only a stored local row can
     * answer.
     */
    @Override
    public Observable<UserSubscription> getChannelSubscription(@NonNull String userId, @NonNull String channelId) {
        // not implemented
        return Observable.empty();
    }

    @Override
    public Observable<List<UserSubscription>> getUserSubscriptions(@NonNull String userId) {
        // not implemented
        return Observable.empty();
    }

    @Override
    public void saveUserSubscription(@NonNull UserSubscription subscription) {
        // not implemented
    }

    @Override
    public void deleteUserSubscription(@NonNull UserSubscription subscription) {
        // not implemented
    }
}
