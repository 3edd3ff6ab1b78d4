/*
 * Fetches the user's prizes from the web API as an Observable, sending the inherited
 * authentication header with each request. Reading is the only operation with an effect here.
 * Delete and save do nothing, so the repository's writes reach only the local table.
 */
package com.ralvatro.ingame.common.data.userPrizes;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.ralvatro.ingame.common.data.BaseRemoteDataSource;
import com.ralvatro.ingame.common.data.ResourceContext;
import com.ralvatro.ingame.common.data.Routes;
import com.ralvatro.ingame.common.models.UserPrize;
import com.google.gson.reflect.TypeToken;
import com.rxandroidnetworking.RxAndroidNetworking;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.schedulers.Schedulers;

public class UserPrizesRemoteDataSource extends BaseRemoteDataSource implements UserPrizesDataSource {

    @Nullable private static UserPrizesRemoteDataSource INSTANCE;

    private UserPrizesRemoteDataSource(@NonNull ResourceContext context) {
        super(context);
    }

    public static UserPrizesRemoteDataSource getInstance(@NonNull ResourceContext context) {
        if (INSTANCE == null) {
            INSTANCE = new UserPrizesRemoteDataSource(context);
        }
        return INSTANCE;
    }

    public static void destoryInstance() {
        INSTANCE = null;
    }

    @Override
    public Observable<List<UserPrize>> getUserPrizes() {
        // Each subscription runs a GET on a new thread and parses the JSON body into a list of
        // prizes.
        return RxAndroidNetworking.get("https://api.sample-app.example/" + Routes.UserPrizes)
                .addHeaders("Authorization", getAuthenticationHeaderValue())
                .build()
                .getParseObservable(new TypeToken<List<UserPrize>>() {})
                .onErrorReturn(e -> {
                    // Any failure is turned into an empty list, so callers cannot tell an error
                    // from a user with no prizes.
                    return new ArrayList<UserPrize>();
                })
                .subscribeOn(Schedulers.newThread());
    }

    @Override
    public void deleteAllUserPrizes() {

    }

    @Override
    public void saveUserPrizes(List<UserPrize> userPrizes) {

    }
}
