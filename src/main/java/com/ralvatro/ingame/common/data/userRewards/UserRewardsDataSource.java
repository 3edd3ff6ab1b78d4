/*
 * Declares the rewards operations shared by a local store, a remote service and a repository that
 * combines them: read the current user's rewards, apply a shared link or a coin redemption, save,
 * and clear. Results arrive as RxJava Observables.
 */
package com.ralvatro.ingame.common.data.userRewards;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.ralvatro.ingame.common.models.UserRewards;

import rx.Observable;

public interface UserRewardsDataSource {
    void deleteAllUserRewards();

    Observable<UserRewards> getUserRewards();

    Observable<UserRewards> handleSharedLink(@NonNull String publisher);
    Observable<UserRewards> handleSharedLink(@NonNull String publisher, @Nullable String gameId);

    Observable<UserRewards> redeemCoinsForDoubleDown(@NonNull String gameId);
    Observable<UserRewards> redeemCoinsForInstantWin(@NonNull String gameId);

    void saveUserRewards(@NonNull UserRewards userRewards);
}
