/*
 * Reads the user's Session from the API and updates profile settings with an authenticated PUT.
 * Both calls return Observables that run on a new thread per subscription. Each turns every
 * failure into a value instead of an error: a null Session for the read, and false for the save.
 */
package com.ralvatro.ingame.common.data.userProfiles;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.ralvatro.ingame.common.data.BaseRemoteDataSource;
import com.ralvatro.ingame.common.data.ResourceContext;
import com.ralvatro.ingame.common.data.Routes;
import com.ralvatro.ingame.common.models.Session;
import com.ralvatro.ingame.core.StringUtil;
import com.google.gson.reflect.TypeToken;
import com.rxandroidnetworking.RxANRequest;
import com.rxandroidnetworking.RxAndroidNetworking;

import rx.Observable;
import rx.schedulers.Schedulers;

public class UserProfilesRemoteDataSource extends BaseRemoteDataSource implements UserProfilesDataSource {
    @Nullable private static UserProfilesRemoteDataSource INSTANCE;

    private UserProfilesRemoteDataSource(@NonNull ResourceContext context) {
        super(context);
    }

    public static UserProfilesRemoteDataSource getInstance(@NonNull ResourceContext context) {
        if (INSTANCE == null) {
            INSTANCE = new UserProfilesRemoteDataSource(context);
        }
        return INSTANCE;
    }

    public static void destroyInstance() {
        INSTANCE = null;
    }

    @Override
    public Observable<Session> getUserProfile() {
        String route = Routes.UserConfig;

        return RxAndroidNetworking.get(API_BASE_URL + route)
                .addHeaders("Authorization", getAuthenticationHeaderValue())
                .build()
                .getParseObservable(new TypeToken<Session>() {})
                .onErrorReturn(e -> {
                    // Subscribers get a null Session rather than onError, so they must null-check
                    // the emitted item.
                    return null;
                })
                .subscribeOn(Schedulers.newThread());
    }

    @Override
    public Observable<Boolean> saveGolfChannelProfile(@Nullable String username, @Nullable Boolean optin) {
        String route = Routes.GolfChannelProfile;

        RxANRequest.PutRequestBuilder builder = RxAndroidNetworking.put(API_BASE_URL + route);
        builder.addHeaders("Authorization", getAuthenticationHeaderValue());

        // Blank or null usernames and a null optin are left out of the body, so only the fields
        // that were given are sent; with both absent the PUT carries no body parameters.
        if (!StringUtil.isEmptyOrNull(username)) {
            builder.addBodyParameter("username", username);
        }
        if (optin != null) {
            builder.addBodyParameter("optin", optin ? "true" : "false");
        }

        return builder
                .build()
                .getJSONObjectObservable()
                .map(jsonObject -> new Boolean(true))
                .onErrorReturn(error -> new Boolean(false))
                .subscribeOn(Schedulers.newThread());
    }
}
