/*
 * Combines a local and a remote UserGroupsDataSource. Reads try the local store first and fall
 * back to the remote one. Every mutating operation goes to the remote source, and each group it
 * emits is written to the local store before the subscriber sees it. The forceUpdate overloads
 * skip the local lookup and refresh the cache from the remote source. Saves and deletes go to both
 * sources, local first, and the one instance is never cleared, since no method here resets it.
 */
package com.ralvatro.ingame.common.data.userGroups;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.ralvatro.ingame.common.models.UserGroup;
import com.ralvatro.ingame.common.models.UserGroupSubscription;

import java.util.List;

import rx.Observable;

public class UserGroupsRepository implements UserGroupsDataSource {

    @Nullable
    private static UserGroupsRepository INSTANCE = null;

    /**
     * Remote/Local data source for connecting with remote or persistence layers.
     */
    @NonNull
    private final UserGroupsDataSource mLocalDataSource, mRemoteDataSource;

    // Prevent direct instantiation.
    private UserGroupsRepository(@NonNull UserGroupsDataSource localDataSource,
                           @NonNull UserGroupsDataSource remoteDataSource) {
        mLocalDataSource = localDataSource;
        mRemoteDataSource = remoteDataSource;
    }

    /**
     * <p>Returns the single instance of this class, creating it if needed.</p>
     *
     * @param localDataSource {@link UserGroupsLocalDataSource} for reading and writing local
     *                                                             {@link UserGroup} data.
     * @param remoteDataSource {@link UserGroupsRemoteDataSource} for reading and writing remote
     *                                                             {@link UserGroup} data.
     * @return Instance of UserGroupsRepository
     */
    public static UserGroupsRepository getInstance(@NonNull UserGroupsDataSource localDataSource,
                                          @NonNull UserGroupsDataSource remoteDataSource) {
        // The arguments are used only on the first call; later calls get the first instance even
        // if they pass different sources.
        if (INSTANCE == null) {
            INSTANCE = new UserGroupsRepository(localDataSource, remoteDataSource);
        }
        return INSTANCE;
    }

    /**
     * doOnNext stores the group before passing it on, on whatever thread the remote emits on. An
     * empty or failed remote result stores nothing.
     */
    private Observable<UserGroup> getAndSaveRemoteUserGroup(@NonNull String groupId) {
       return mRemoteDataSource
                .getUserGroup(groupId)
                .doOnNext(mLocalDataSource::saveUserGroup);
    }

    /**
     * This also stores the empty list the remote returns on failure, which writes no rows.
     */
    private Observable<List<UserGroupSubscription>> getAndSaveRemoteUserGroupSubscriptions(@NonNull String userId) {
        return mRemoteDataSource
                .getUserSubscriptions(userId)
                .doOnNext(mLocalDataSource::saveUserGroupSubscriptions);
    }

    private Observable<UserGroup> getLocalUserGroup(@NonNull String groupId) {
        return mLocalDataSource.getUserGroup(groupId);
    }

    private Observable<List<UserGroupSubscription>> getLocalUserGroupSubscriptions(@NonNull String userId) {
        return mLocalDataSource.getUserSubscriptions(userId);
    }

    @Override
    public Observable<UserGroup> acceptGroupInvitation(@NonNull String groupId) {
        // Remote-only operation: the local copy is updated only after the backend answers, so a
        // failed request leaves the cache unchanged. The same holds for create, invite, leave,
        // remove and update below.
        return mRemoteDataSource
                .acceptGroupInvitation(groupId)
                .doOnNext(mLocalDataSource::saveUserGroup);
    }

    @Override
    public Observable<UserGroup> createUserGroup(@NonNull String name, @NonNull String channelId, @NonNull String rules) {
        return mRemoteDataSource
                .createUserGroup(name, channelId, rules)
                .doOnNext(mLocalDataSource::saveUserGroup);
    }

    @Override
    public void deleteAllUserGroups() {
        // Delete from local and remote source
        mLocalDataSource.deleteAllUserGroups();
        // With UserGroupsRemoteDataSource this call does nothing, so only local rows are cleared.
        mRemoteDataSource.deleteAllUserGroups();
    }

    @Override
    public Observable<UserGroup> getUserGroup(@NonNull String groupId) {
        return getUserGroup(groupId, false);
    }

    /**
     * concat subscribes to the remote request only after the local Observable completes, so a
     * cache hit makes no network call. If neither source emits, first() ends with a
     * NoSuchElementException error.
     */
    public Observable<UserGroup> getUserGroup(@NonNull String groupId, boolean forceUpdate) {
        // Forcing skips the cache even when it holds the group, and the fresh copy overwrites the
        // cached row.
        if(forceUpdate) {
            return getAndSaveRemoteUserGroup(groupId);
        }

        // Local first; falls back to remote when local emits nothing
        return Observable
                .concat(getLocalUserGroup(groupId), getAndSaveRemoteUserGroup(groupId))
                .first();
    }

    @Override
    public Observable<List<UserGroupSubscription>> getUserSubscriptions(@NonNull String userId) {
        return getUserSubscriptions(userId, false);
    }

    public Observable<List<UserGroupSubscription>> getUserSubscriptions(@NonNull String userId, boolean forceUpdate) {
        if(forceUpdate) {
            return getAndSaveRemoteUserGroupSubscriptions(userId);
        }

        // Same local-then-remote order as getUserGroup. The local source treats an empty list as a
        // miss, and the remote turns failures into an empty list, so a network failure here emits
        // an empty list rather than an error.
        return Observable
                .concat(getLocalUserGroupSubscriptions(userId), getAndSaveRemoteUserGroupSubscriptions(userId))
                .first();
    }

    @Override
    public Observable<UserGroup> inviteUsers(@NonNull String groupId, @NonNull List<String> emails) {
        return mRemoteDataSource
                .inviteUsers(groupId, emails)
                .doOnNext(mLocalDataSource::saveUserGroup);
    }

    @Override
    public Observable<UserGroup> leaveUserGroup(@NonNull String groupId) {
        return mRemoteDataSource
                .leaveUserGroup(groupId)
                .doOnNext(mLocalDataSource::saveUserGroup);
    }

    @Override
    public Observable<UserGroup> removeUsers(@NonNull String groupId, @NonNull List<String> userIds) {
        return mRemoteDataSource
                .removeUsers(groupId, userIds)
                .doOnNext(mLocalDataSource::saveUserGroup);
    }

    @Override
    public void saveUserGroup(@NonNull UserGroup userGroup) {
        // The remote save is a no-op with UserGroupsRemoteDataSource, so this only caches.
        mLocalDataSource.saveUserGroup(userGroup);
        mRemoteDataSource.saveUserGroup(userGroup);
    }

    @Override
    public void saveUserGroupSubscriptions(@NonNull List<UserGroupSubscription> subscriptions) {
        mLocalDataSource.saveUserGroupSubscriptions(subscriptions);
        mRemoteDataSource.saveUserGroupSubscriptions(subscriptions);
    }

    @Override
    public Observable<UserGroup> updateUserGroup(@NonNull String groupId, @Nullable String name, @Nullable String rules) {
        return mRemoteDataSource
                .updateUserGroup(groupId, name, rules)
                .doOnNext(mLocalDataSource::saveUserGroup);
    }
}
