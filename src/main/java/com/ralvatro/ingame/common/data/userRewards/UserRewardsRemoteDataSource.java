/*
 * Talks to the rewards web service over RxAndroidNetworking, with each request subscribed on a new
 * thread. Reads parse the response into UserRewards stamped with the current user's id, and fall
 * back to a zero-coin record on any failure. Shared-link and redemption posts carry the
 * authorization header from the base class and reduce the response to a null item, which callers
 * use only as a completion signal. Deleting and saving do nothing on this side.
 */
package com.ralvatro.ingame.common.data.userRewards;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.ralvatro.ingame.common.data.BaseRemoteDataSource;
import com.ralvatro.ingame.common.data.ResourceContext;
import com.ralvatro.ingame.common.data.Routes;
import com.ralvatro.ingame.common.models.UserRewards;
import com.ralvatro.ingame.core.StringUtil;
import com.google.gson.reflect.TypeToken;
import com.rxandroidnetworking.RxANRequest;
import com.rxandroidnetworking.RxAndroidNetworking;

import java.util.ArrayList;

import rx.Observable;
import rx.schedulers.Schedulers;

public class UserRewardsRemoteDataSource extends BaseRemoteDataSource implements UserRewardsDataSource {

    @Nullable
    private static UserRewardsRemoteDataSource INSTANCE;

    private UserRewardsRemoteDataSource(@NonNull ResourceContext context) {
        super(context);
    }

    public static void destroyInstance() {
        INSTANCE = null;
    }

    public static UserRewardsRemoteDataSource getInstance(@NonNull ResourceContext context) {
        if (INSTANCE == null) {
            INSTANCE = new UserRewardsRemoteDataSource(context);
        }

        return INSTANCE;
    }

    @Override
    public void deleteAllUserRewards() {

    }

    @Override
    public Observable<UserRewards> getUserRewards() {

        // The route's user-id placeholder is replaced with the current user's id before the GET is
        // built.
        return RxAndroidNetworking.get("https://s3.amazonaws.com/example-prod/" + Routes.UserRewards.replace(Routes.Params.UserId, appData.getUser().getId()))
                .build().getParseObservable(new TypeToken<UserRewards>() {})
                .subscribeOn(Schedulers.newThread())
                .map(data -> {
                    // The id is set on the parsed object here, and it is the value the local store
                    // later matches on.
                    data.setUserId(appData.getUser().getId());

                    data.hydrate();
                    return data;
                })
                .onErrorReturn(throwable -> {
                    UserRewards rewards = new UserRewards();
                    rewards.setUserId(appData.getUser().getId());
                    rewards.setCoins(0);
                    rewards.setInvitations(new ArrayList<>());
                    rewards.setTransactions(new ArrayList<>());

                    rewards.hydrate();
                    return rewards;
                });
    }

    @Override
    public Observable<UserRewards> handleSharedLink(@NonNull String publisher) {
        return handleSharedLink(publisher, null);
    }

    @Override
    public Observable<UserRewards> handleSharedLink(@NonNull String publisher, @Nullable String gameId) {

        // The publisher fills the share-network placeholder of the route.
        RxANRequest.PostRequestBuilder request = RxAndroidNetworking
                .post("https://api.trivia-app.example/" + Routes.SharedLink.replace(Routes.Params.ShareNetwork, publisher))
                .addHeaders("Authorization", getAuthenticationHeaderValue());

        // gameid is sent only for a non-empty id, so the one-argument overload, which passes null,
        // posts no body field.
        if (!StringUtil.isEmptyOrNull(gameId)) {
            request.addBodyParameter("gameid", gameId);
        }

        // Errors are turned into a null item and every item becomes one null UserRewards, so the
        // stream always emits once, failed or not.
        return request.build().getJSONObjectObservable()
                .onErrorReturn(throwable -> null)
                .subscribeOn(Schedulers.newThread())
                .map(data -> (UserRewards) null);
    }

    @Override
    public Observable<UserRewards> redeemCoinsForDoubleDown(@NonNull String gameId) {
        // Emits one null item when the redemption succeeds; a refused or failed one reaches the
        // caller as an error.
        return RxAndroidNetworking
                .post("https://api.trivia-app.example/" + Routes.RedeemCoinsForDoubleDowns.replace(Routes.Params.GameId, gameId))
                .addHeaders("Authorization", getAuthenticationHeaderValue())
                .build().getJSONObjectObservable()
                .subscribeOn(Schedulers.newThread())
                .map(data -> (UserRewards) null);
    }

    @Override
    public Observable<UserRewards> redeemCoinsForInstantWin(@NonNull String gameId) {
        // Same contract as redeemCoinsForDoubleDown, but on the instant-win route: one null item
        // on success, an error otherwise.
        return RxAndroidNetworking
                .post("https://api.trivia-app.example/" + Routes.RedeemCoinsForInstantWins.replace(Routes.Params.GameId, gameId))
                .addHeaders("Authorization", getAuthenticationHeaderValue())
                .build().getJSONObjectObservable()
                .subscribeOn(Schedulers.newThread())
                .map(data -> (UserRewards) null);
    }

    @Override
    public void saveUserRewards(@NonNull UserRewards userRewards) {

    }
}
