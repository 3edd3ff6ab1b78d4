package com.ralvatro.ingame.common.data.userPrizes;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.ralvatro.ingame.common.models.UserPrize;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;

public class UserPrizesRepository implements UserPrizesDataSource {

    @NonNull private UserPrizesDataSource mLocalDataSource;
    @NonNull private UserPrizesDataSource mRemoteDataSource;

    @Nullable private static UserPrizesRepository INSTANCE;

    private UserPrizesRepository(@NonNull UserPrizesDataSource localDataSource, @NonNull UserPrizesDataSource remoteDataSource) {
        this.mLocalDataSource = localDataSource;
        this.mRemoteDataSource = remoteDataSource;
    }

    /**
     * The first pair of sources is kept until destroyInstance is called, and later arguments are
     * ignored.
     */
    public static UserPrizesRepository getInstance(@NonNull UserPrizesDataSource localDataSource,
                                                          @NonNull UserPrizesDataSource remoteDataSource) {
        if (INSTANCE == null) {
            INSTANCE = new UserPrizesRepository(localDataSource, remoteDataSource);
        }
        return INSTANCE;
    }

    public static void destroyInstance() {
        INSTANCE = null;
    }

    /**
     * Fetch the associated prizes from our local data source (Sqlite)
     */
    private Observable<List<UserPrize>> getLocalUserPrizes() {
        return mLocalDataSource.getUserPrizes();
    }

    /**
     * Fetch the associated prizes from the remote data source (API) and save them locally
     */
    private Observable<List<UserPrize>> getAndSaveRemoteUserPrizes() {
        // The remote list is written locally before it reaches the subscriber, even when it is
        // empty.
        return mRemoteDataSource.getUserPrizes().doOnNext(userPrizes -> mLocalDataSource.saveUserPrizes(userPrizes));
    }


    /**
     * Fetch the associated prizes from our local data source first. But, if details are not cached
     * the data will come from the API.
     */
    @Override
    public Observable<List<UserPrize>> getUserPrizes() {
        return getUserPrizes(false);
    }

    /**
     * forceRefresh skips the local read. Because saving only upserts, prizes gone from the API
     * stay in local storage.
     */
    public Observable<List<UserPrize>> getUserPrizes(boolean forceRefresh) {
        if (forceRefresh) {
            return getAndSaveRemoteUserPrizes();
        } else {
            // The remote source is subscribed only if the local list is empty. The local query has
            // already run by this point, since the local source queries when called. If the remote
            // list is also empty, an empty list is emitted.
            return Observable.concat(getLocalUserPrizes(), getAndSaveRemoteUserPrizes())
                .firstOrDefault(new ArrayList<>(), userPrizes -> !userPrizes.isEmpty());
        }
    }

    @Override
    public void deleteAllUserPrizes() {
        // Local rows are cleared first, then the remote source is called.
        mLocalDataSource.deleteAllUserPrizes();
        mRemoteDataSource.deleteAllUserPrizes();
    }

    @Override
    public void saveUserPrizes(List<UserPrize> userPrizes) {
        mLocalDataSource.saveUserPrizes(userPrizes);
        mRemoteDataSource.saveUserPrizes(userPrizes);
    }
}
