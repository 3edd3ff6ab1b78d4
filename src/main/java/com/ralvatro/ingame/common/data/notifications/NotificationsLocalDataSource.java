/*
 * Device-side notifications source that answers subscription questions from an ORMLite table of
 * UserSubscription rows and from flags in appData. Reads query the DAO as soon as the method is
 * called, not on subscription. They signal absence or an SQL failure by completing without
 * emitting rather than with an error. saveUserSubscription also records the active game in
 * appData, which subscribe later checks so it can skip work. The repository relies on these empty
 * results to fall through to the backend.
 */
package com.ralvatro.ingame.common.data.notifications;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.ralvatro.ingame.common.data.BaseLocalDataSource;
import com.ralvatro.ingame.common.data.ResourceContext;
import com.ralvatro.ingame.common.models.UserSubscription;
import com.ralvatro.ingame.core.StringUtil;
import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.List;

import rx.Observable;

import timber.log.Timber;

public class NotificationsLocalDataSource extends BaseLocalDataSource implements NotificationsDataSource{

    @Nullable
    private static NotificationsLocalDataSource INSTANCE;

    public static void destroyInstance() {
        INSTANCE = null;
    }

    /**
     * DAO keyed by an integer id; single-row lookups build that id with
     * UserSubscription.idForUserAndChannel.
     */
    private final @NonNull Dao<UserSubscription, Integer> dao;

    private NotificationsLocalDataSource(@NonNull ResourceContext context) {
        super(context);

        dao = db.getUserSubscriptionDao();
    }

    public static NotificationsLocalDataSource getInstance(@NonNull ResourceContext context) {
        if (INSTANCE == null) {
            INSTANCE = new NotificationsLocalDataSource(context);
        }

        return INSTANCE;
    }

    @Override
    public Observable<Boolean> enableNotifications(@NonNull Activity context) {
        // Without an auth token or a stored push registration id, notifications count as off.
        if (!appData.hasValidAuthToken() || StringUtil.isEmptyOrNull(appData.getRegistrationId())) {
            return Observable.just(false);
        }

        String userId = appData.getSession().getUser().getId();
        if (!StringUtil.isEmptyOrNull(userId)) {
            // Emits true when the user has any stored subscription. With none,
            // getUserSubscriptions completes empty, so this emits nothing instead of false.
            return getUserSubscriptions(userId).map(list -> !list.isEmpty());
        }
        return Observable.just(false);
    }

    @Override
    public Observable<String> registerForNotifications(@NonNull String registrationId) {
        return Observable.empty();
    }

    @Override
    public Observable<UserSubscription> unsubscribe(@NonNull UserSubscription subscription) {
        return getChannelSubscription(subscription.getUser().getId(), subscription.getChannel())
                .flatMap(model -> {
                    if (model == null) {
                        return Observable.just(subscription);
                    } else {
                        return Observable.empty();
                    }
                });
    }

    @Override
    public Observable<UserSubscription> subscribe(@NonNull UserSubscription subscription, @NonNull Activity context) {
        // A game already recorded by saveUserSubscription needs no new subscription, so nothing is
        // emitted.
        if (appData.hasSubscribedToGame(subscription.getActiveGameId())) {
            return Observable.empty();
        }

        return getChannelSubscription(subscription.getUser().getId(), subscription.getChannel())
                .flatMap(model -> {
                    // A stored row counts only when it is for the same active game. A row for
                    // another game, or no row, leaves the result empty so that a caller can go on
                    // to the backend.
                    if (model.getActiveGameId() != null
                            && model.getActiveGameId().equals(subscription.getActiveGameId())) {
                        return Observable.just(model);
                    } else {
                        return Observable.empty();
                    }
                });
    }

    @Override
    public Observable<UserSubscription> getChannelSubscription(@NonNull String userId, @NonNull String channelId) {
        try {
            // The query runs now, at call time. A missing row or an SQL error ends in an empty
            // observable.
            UserSubscription subscription = dao.queryForId(UserSubscription.idForUserAndChannel(userId, channelId));
            if (subscription != null) {
                return Observable.just(subscription);
            }
        } catch (SQLException e) {
            Timber.e(e.getMessage());
        }
        return Observable.empty();
    }

    @Override
    public Observable<List<UserSubscription>> getUserSubscriptions(@NonNull String userId) {
        try {
            // An empty result list is reported as no emission, not as an empty list.
            List<UserSubscription> results = dao.queryForEq(UserSubscription.USER_ID, userId);
            if (!results.isEmpty()) {
                return Observable.just(results);
            }
        } catch (SQLException e) {
            Timber.e(e.getMessage());
        }
        return Observable.empty();
    }

    @Override
    public void saveUserSubscription(@NonNull UserSubscription subscription) {
        try {
            subscription.hydrate();
            dao.createOrUpdate(subscription);
            // The game id is recorded in appData only after the row is written; an SQL error skips
            // this step.
            if (!StringUtil.isEmptyOrNull(subscription.getActiveGameId())) {
                appData.addSubscribedGame(subscription.getActiveGameId());
            }
        } catch (SQLException e) {
            Timber.e(e.getMessage());
        }
    }

    @Override
    public void deleteUserSubscription(@NonNull UserSubscription subscription) {
        try {
            subscription.hydrate();
            dao.delete(subscription);
        } catch (SQLException e) {
            Timber.e(e.getMessage());
        }
    }
}
