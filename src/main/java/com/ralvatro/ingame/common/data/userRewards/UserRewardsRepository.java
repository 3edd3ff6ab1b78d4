/*
 * Combines a local and a remote rewards source behind one lazily created shared instance. Reads
 * prefer the stored row and fall back to the network, and every network read is written back
 * locally. Shared links and redemptions go to the remote source only, then refetch and store the
 * fresh rewards. Deletes and saves are passed to both sources, local first.
 */
package com.ralvatro.ingame.common.data.userRewards;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.ralvatro.ingame.common.models.UserRewards;

import rx.Observable;

public class UserRewardsRepository implements UserRewardsDataSource {

    @Nullable
    private static UserRewardsRepository INSTANCE;

    @NonNull
    private UserRewardsDataSource mLocalDataSource;

    @NonNull
    private UserRewardsDataSource mRemoteDataSource;

    private UserRewardsRepository(@NonNull UserRewardsDataSource localDataSource, @NonNull UserRewardsDataSource remoteDataSource) {
        mLocalDataSource = localDataSource;
        mRemoteDataSource = remoteDataSource;
    }

    public static void destroyInstance() {
        INSTANCE = null;
    }

    /**
     * The arguments count only on the first call; later calls return the existing instance until
     * destroyInstance.
     */
    public static UserRewardsRepository getInstance(@NonNull UserRewardsDataSource localDataSource, @NonNull UserRewardsDataSource remoteDataSource) {
        if (INSTANCE == null) {
            INSTANCE = new UserRewardsRepository(localDataSource, remoteDataSource);
        }
        return INSTANCE;
    }

    private Observable<UserRewards> getAndSaveRemoteUserRewards() {
        // Every emitted item is saved locally, including the zero-coin fallback the remote source
        // emits when its request fails.
        return mRemoteDataSource.getUserRewards().doOnNext(data -> {
            mLocalDataSource.saveUserRewards(data);
        });
    }

    private Observable<UserRewards> getLocalUserRewards() {
        return mLocalDataSource.getUserRewards();
    }

    @Override
    public void deleteAllUserRewards() {
        mLocalDataSource.deleteAllUserRewards();
        mRemoteDataSource.deleteAllUserRewards();
    }

    @Override
    public Observable<UserRewards> getUserRewards() {
        return getUserRewards(false);
    }

    public Observable<UserRewards> getUserRewards(boolean forceUpdate) {
        if (forceUpdate) {
            return getAndSaveRemoteUserRewards();
        } else {
            // concat subscribes to the remote source only after the local one completes, and
            // first() stops after one item. A stored row therefore means no request is made; with
            // no row, the remote result is fetched and saved.
            return Observable.concat(getLocalUserRewards(), getAndSaveRemoteUserRewards()).first();
        }
    }

    @Override
    public Observable<UserRewards> handleSharedLink(String publisher) {
        return handleSharedLink(publisher, null);
    }

    @Override
    public Observable<UserRewards> handleSharedLink(String publisher, String gameId) {
        // The null item the remote call emits only triggers the refetch; its value is ignored.
        return mRemoteDataSource.handleSharedLink(publisher, gameId).flatMap(data -> getAndSaveRemoteUserRewards());
    }

    @Override
    public Observable<UserRewards> redeemCoinsForDoubleDown(String gameId) {
        // A failed redemption errors out before the refetch, so the stored rewards stay unchanged.
        return mRemoteDataSource.redeemCoinsForDoubleDown(gameId).flatMap(data -> getAndSaveRemoteUserRewards());
    }

    @Override
    public Observable<UserRewards> redeemCoinsForInstantWin(String gameId) {
        return mRemoteDataSource.redeemCoinsForInstantWin(gameId).flatMap(data -> getAndSaveRemoteUserRewards());
    }

    @Override
    public void saveUserRewards(UserRewards userRewards) {
        mLocalDataSource.saveUserRewards(userRewards);
        mRemoteDataSource.saveUserRewards(userRewards);
    }
}
