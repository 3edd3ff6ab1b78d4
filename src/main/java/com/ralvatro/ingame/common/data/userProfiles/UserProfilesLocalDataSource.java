/*
 * Local half of the profile pair, which stores nothing: each method returns an Observable that
 * completes at once without emitting.
 */
package com.ralvatro.ingame.common.data.userProfiles;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.ralvatro.ingame.common.data.BaseLocalDataSource;
import com.ralvatro.ingame.common.data.ResourceContext;
import com.ralvatro.ingame.common.models.Session;

import rx.Observable;

public class UserProfilesLocalDataSource extends BaseLocalDataSource implements UserProfilesDataSource {

    @Nullable private static UserProfilesLocalDataSource INSTANCE;

    private UserProfilesLocalDataSource(@NonNull ResourceContext context) {
        super(context);
    }

    /**
     * Later calls ignore the passed context and return the first instance until destroyInstance
     * clears it.
     */
    public static UserProfilesLocalDataSource getInstance(@NonNull ResourceContext context) {
        if (INSTANCE == null) {
            INSTANCE = new UserProfilesLocalDataSource(context);
        }
        return INSTANCE;
    }

    public static void destroyInstance() {
        INSTANCE = null;
    }

    @Override
    public Observable<Session> getUserProfile() {
        // Completing empty lets the repository's concat fall through to the remote profile.
        return Observable.empty();
    }

    @Override
    public Observable<Boolean> saveGolfChannelProfile(@Nullable String username, @Nullable Boolean optin) {
        // No local save happens, so neither true nor false is emitted.
        return Observable.empty();
    }
}
