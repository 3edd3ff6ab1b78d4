/*
 * Contract shared by the device store, the backend client and the repository that chains them,
 * covering push registration and per-channel user subscriptions. The observable methods read or
 * change state, while the two void methods write only the local copy.
 */
package com.ralvatro.ingame.common.data.notifications;

import android.app.Activity;
import android.support.annotation.NonNull;

import com.ralvatro.ingame.common.models.UserSubscription;

import java.util.List;

import rx.Observable;

/**
 * Main entry point for accessing notifications data.
 */
public interface NotificationsDataSource {

    Observable<Boolean> enableNotifications(@NonNull Activity context);
    Observable<String> registerForNotifications(@NonNull String registrationId);
    Observable<UserSubscription> unsubscribe(@NonNull UserSubscription subscription);
    Observable<UserSubscription> subscribe(@NonNull UserSubscription subscription, @NonNull Activity context);
    Observable<UserSubscription> getChannelSubscription(@NonNull String userId, @NonNull String channelId);
    Observable<List<UserSubscription>> getUserSubscriptions(@NonNull String userId);

    void saveUserSubscription(UserSubscription subscription);
    void deleteUserSubscription(UserSubscription subscription);
}
