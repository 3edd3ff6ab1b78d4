/*
 * Keeps user groups and their subscriptions in the local database through two ORMLite DAOs, and
 * acts as the cache the repository reads first. Lookups that find no row, or that fail with an
 * SQLException, complete empty, so the caller can fall through to the network. Every network-only
 * operation completes empty at once. Write failures are logged and never reported back. One
 * instance is shared until destroyInstance clears it.
 */
package com.ralvatro.ingame.common.data.userGroups;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.ralvatro.ingame.common.data.BaseLocalDataSource;
import com.ralvatro.ingame.common.data.ResourceContext;
import com.ralvatro.ingame.common.models.UserGroup;
import com.ralvatro.ingame.common.models.UserGroupSubscription;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;
import java.util.List;

import rx.Observable;

import timber.log.Timber;

public class UserGroupsLocalDataSource extends BaseLocalDataSource implements UserGroupsDataSource {
    @Nullable
    private static UserGroupsLocalDataSource INSTANCE = null;

    /**
     * Java runs this initializer after the superclass constructor returns, so db must already be
     * set by BaseLocalDataSource(context) for this field and the next one.
     */
    @NonNull
    private final Dao<UserGroup, String> dao = db.getUserGroupsDao();

    @NonNull
    private final Dao<UserGroupSubscription, String> subscriptionsDao = db.getUserGroupSubscriptions();

    private UserGroupsLocalDataSource(@NonNull ResourceContext context) {
        super(context);
    }

    public static void destroyInstance() {
        INSTANCE = null;
    }

    /**
     * The context is used only on the first call. Later calls return the existing instance
     * whatever context they pass, until destroyInstance resets it.
     */
    public static UserGroupsLocalDataSource getInstance(@NonNull ResourceContext context) {
        if(INSTANCE == null) {
            INSTANCE = new UserGroupsLocalDataSource(context);
        }

        return INSTANCE;
    }

    @Override
    public Observable<UserGroup> acceptGroupInvitation(@NonNull String groupId) {
        return Observable.empty();
    }

    @Override
    public Observable<UserGroup> createUserGroup(@NonNull String name, @NonNull String channelId, @NonNull String rules) {
        return Observable.empty();
    }

    @Override
    public void deleteAllUserGroups() {
        try {
            // Empties only the UserGroup table; stored subscriptions are left in place.
            TableUtils.clearTable(dao.getConnectionSource(), UserGroup.class);
        } catch (SQLException e) {
            Timber.e(e.getMessage());
        }
    }

    @Override
    public Observable<UserGroup> getUserGroup(@NonNull String groupId) {
        try {
            UserGroup userGroup = dao.queryForId(groupId);
            // queryForId returns null when no row has this id. That case and an SQLException both
            // end in the empty Observable below.
            if(null != userGroup) {
                return Observable.just(userGroup);
            }
        } catch (SQLException e) {
            Timber.e(e.getMessage());
        }

        return Observable.empty();
    }

    @Override
    public Observable<List<UserGroupSubscription>> getUserSubscriptions(@NonNull String userId) {
        try {
            List<UserGroupSubscription> subscriptions = subscriptionsDao.queryForEq("userId", userId);
            // An empty result is treated like a miss, so a user with no stored subscriptions
            // always makes the repository ask the remote source.
            if(!subscriptions.isEmpty()) {
                return Observable.just(subscriptions);
            }
        } catch (SQLException e) {
            Timber.e(e.getMessage());
        }

        return Observable.empty();
    }

    @Override
    public Observable<UserGroup> inviteUsers(@NonNull String groupId, @NonNull List<String> emails) {
        return Observable.empty();
    }

    @Override
    public Observable<UserGroup> leaveUserGroup(@NonNull String groupId) {
        return Observable.empty();
    }

    @Override
    public Observable<UserGroup> removeUsers(@NonNull String groupId, @NonNull List<String> userIds) {
        return Observable.empty();
    }

    @Override
    public void saveUserGroup(@NonNull UserGroup userGroup) {
        try {
            // Inserts when no row has the group's id, otherwise overwrites that row.
            dao.createOrUpdate(userGroup);
        } catch (SQLException e) {
            Timber.e(e.getMessage());
        }
    }

    @Override
    public void saveUserGroupSubscriptions(@NonNull List<UserGroupSubscription> subscriptions) {
        for(UserGroupSubscription subs : subscriptions) {
            // Each row has its own try, so one failed write is logged and the rest of the list is
            // still saved; an empty list writes nothing.
            try {
                subscriptionsDao.createOrUpdate(subs);
            } catch (SQLException e) {
                Timber.e(e.getMessage());
            }
        }
    }

    @Override
    public Observable<UserGroup> updateUserGroup(@NonNull String groupId, @Nullable String name, @Nullable String rules) {
        return Observable.empty();
    }
}
