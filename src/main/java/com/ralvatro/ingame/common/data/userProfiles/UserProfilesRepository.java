/*
 * Combines a local and a remote profile source behind the same contract, kept as one lazily
 * created instance. Reads try the local source first and fall back to the remote, or go straight
 * to the remote when a refresh is forced. Saves go only to the remote.
 */
package com.ralvatro.ingame.common.data.userProfiles;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.ralvatro.ingame.common.models.Session;

import rx.Observable;

public class UserProfilesRepository implements UserProfilesDataSource {
    @NonNull private final UserProfilesDataSource mLocalDataSource;
    @NonNull private final UserProfilesDataSource mRemoteDataSource;

    @Nullable private static UserProfilesRepository INSTANCE;

    private UserProfilesRepository(@NonNull UserProfilesDataSource localDataSource,
                                   @NonNull UserProfilesDataSource remoteDataSource) {
        mLocalDataSource = localDataSource;
        mRemoteDataSource = remoteDataSource;
    }

    /**
     * The sources passed on later calls are ignored once the first instance exists.
     */
    public static UserProfilesRepository getInstance(@NonNull UserProfilesDataSource localDataSource,
                                                     @NonNull UserProfilesDataSource remoteDataSource) {
        if (INSTANCE == null) {
            INSTANCE = new UserProfilesRepository(localDataSource, remoteDataSource);
        }
        return INSTANCE;
    }

    private Observable<Session> getLocalUserProfile() {
        return mLocalDataSource.getUserProfile();
    }

    private Observable<Session> getAndSaveRemoteUserProfile() {
        // Returns the remote stream as is; nothing is written to the local source.
        return mRemoteDataSource.getUserProfile();
    }

    @Override
    public Observable<Session> getUserProfile() {
        return getUserProfile(false);
    }

    public Observable<Session> getUserProfile(boolean forceRefresh) {
        if (forceRefresh) {
            return getAndSaveRemoteUserProfile();
        } else {
            // concat subscribes to the remote only after the local source completes; since the
            // local one emits nothing, first() yields the remote Session, or null when the request
            // failed.
            return Observable.concat(getLocalUserProfile(), getAndSaveRemoteUserProfile())
                    .first();
        }
    }

    @Override
    public Observable<Boolean> saveGolfChannelProfile(@Nullable String username, @Nullable Boolean optin) {
        return mRemoteDataSource.saveGolfChannelProfile(username, optin);
    }
}
