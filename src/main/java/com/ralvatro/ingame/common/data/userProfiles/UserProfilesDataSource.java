/*
 * Contract for getting the user's Session and saving profile fields, both returned as Observables.
 */
package com.ralvatro.ingame.common.data.userProfiles;

import android.support.annotation.Nullable;

import com.ralvatro.ingame.common.models.Session;

import rx.Observable;

public interface UserProfilesDataSource {
    Observable<Session> getUserProfile();

    Observable<Boolean> saveGolfChannelProfile(@Nullable String username, @Nullable Boolean optin);
}
