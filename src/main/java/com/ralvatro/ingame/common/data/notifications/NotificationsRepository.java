/*
 * Combines a local and a remote notifications source, both injected once into a lazily created
 * singleton. Most reads try the local source first and fall back to the backend through concat,
 * which subscribes the second source only after the first completes, and they take the first item.
 * Whatever the backend returns for subscribe or channel lookup is saved locally, and backend
 * unsubscribes delete the local row, keeping the device store in step.
 */
package com.ralvatro.ingame.common.data.notifications;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.ralvatro.ingame.common.models.UserSubscription;

import java.util.List;

import rx.Observable;

public class NotificationsRepository implements NotificationsDataSource {

    @Nullable
    private static NotificationsRepository INSTANCE;

    @NonNull
    private final NotificationsDataSource mLocalDataSource;
    @NonNull
    private final NotificationsDataSource mRemoteDataSource;

    private NotificationsRepository(@NonNull NotificationsDataSource localDataSource,
                                 @NonNull NotificationsDataSource remoteDataSource) {
        mLocalDataSource = localDataSource;
        mRemoteDataSource = remoteDataSource;
    }

    /**
     * Returns the single instance of this class, creating it if necessary.
     *
     * @param localDataSource  the device storage data source
     * @param remoteDataSource the backend data source
     * @return the {@link NotificationsRepository} instance
     */
    public static NotificationsRepository getInstance(@NonNull NotificationsDataSource localDataSource,
                                                       @NonNull NotificationsDataSource remoteDataSource) {
        // Later calls return the existing instance and ignore the sources passed in.
        if (INSTANCE == null) {
            INSTANCE = new NotificationsRepository(localDataSource, remoteDataSource);
        }
        return INSTANCE;
    }

    @Override
    public Observable<Boolean> enableNotifications(@NonNull Activity context) {
        // Yields true as soon as either source emits true. The local source is asked first, and
        // the remote one only if the local source completes without a true value. If neither emits
        // true, the result is false. For example, a user with stored subscriptions never triggers
        // a backend registration.
        return Observable.concat(
                mLocalDataSource.enableNotifications(context),
                mRemoteDataSource.enableNotifications(context))
                .firstOrDefault(false, enabled -> enabled);
    }

    @Override
    public Observable<String> registerForNotifications(@NonNull String registrationId) {
        return mRemoteDataSource.registerForNotifications(registrationId);
    }

    /**
     * Each item the backend reports as unsubscribed is removed from the device store.
     */
    private Observable<UserSubscription> remoteUnsubscribeAndDelete(@NonNull UserSubscription subscription) {
        return mRemoteDataSource.unsubscribe(subscription)
                .doOnNext(mLocalDataSource::deleteUserSubscription);
    }

    @Override
    public Observable<UserSubscription> unsubscribe(@NonNull UserSubscription subscription) {
        // first() takes the local result when there is one; otherwise the backend call runs. If
        // both complete empty, first() signals an error.
        return Observable.concat(
                mLocalDataSource.unsubscribe(subscription),
                remoteUnsubscribeAndDelete(subscription))
                .first();
    }

    private Observable<UserSubscription> remoteSubscribeAndSave(@NonNull UserSubscription subscription,
                                                                @NonNull Activity context) {
        // Saving through this repository forwards to the local source, which also records the
        // active game so that a later local subscribe returns early.
        return mRemoteDataSource.subscribe(subscription, context)
                .doOnNext(this::saveUserSubscription);
    }

    @Override
    public Observable<UserSubscription> subscribe(@NonNull UserSubscription subscription,
                                                  @NonNull Activity context) {
        return Observable.concat(
                mLocalDataSource.subscribe(subscription, context),
                remoteSubscribeAndSave(subscription, context))
                .first();
    }

    private Observable<UserSubscription> getAndSaveRemoteChannelSubscription(@NonNull String userId,
                                                                             @NonNull String channelId) {
        return mRemoteDataSource.getChannelSubscription(userId, channelId)
                .doOnNext(this::saveUserSubscription);
    }

    @Override
    public Observable<UserSubscription> getChannelSubscription(@NonNull String userId, @NonNull String channelId) {
        // A local row wins. Otherwise the remote lookup runs, and any row it emits is cached
        // locally.
        return Observable.concat(
                mLocalDataSource.getChannelSubscription(userId, channelId),
                getAndSaveRemoteChannelSubscription(userId, channelId))
                .first();
    }

    @Override
    public Observable<List<UserSubscription>> getUserSubscriptions(@NonNull String userId) {
        // Served from the device store only; no backend call is made.
        return mLocalDataSource.getUserSubscriptions(userId);
    }

    @Override
    public void saveUserSubscription(@NonNull UserSubscription subscription) {
        mLocalDataSource.saveUserSubscription(subscription);
    }

    @Override
    public void deleteUserSubscription(@NonNull UserSubscription subscription) {
        mLocalDataSource.deleteUserSubscription(subscription);
    }
}
