/*
 * Declares the authentication operations that the local store, the remote API client and the
 * repository combining them all implement. Network-style calls return RxJava Observables that emit
 * a Session, a flag or a message. saveAccessToken and saveSession are synchronous writes that
 * persist what those calls produce.
 */
package com.ralvatro.ingame.common.data.authentication;

import android.app.Activity;
import android.support.annotation.NonNull;

import com.ralvatro.ingame.common.models.Session;

import rx.Observable;

public interface AuthenticationDataSource {

    Observable<Boolean> changePassword(@NonNull String currentPassword, @NonNull String newPassword);
    Observable<Boolean> checkUsername(@NonNull String username);
    Observable<Session> linkFacebookToken(@NonNull String accessToken);
    Observable<Session> login(@NonNull String email, @NonNull String password);
    Observable<Session> loginWithFacebookToken(@NonNull String accessToken);
    Observable<Session> register(@NonNull String username, @NonNull String email, @NonNull String password);
    Observable<Session> registerWithFacebookToken(@NonNull String username, @NonNull String accessToken);
    Observable<String> requestFacebookToken(@NonNull Activity activity);
    Observable<String> resetPassword(@NonNull String email);
    void saveAccessToken(@NonNull String accessToken);
    void saveSession(@NonNull Session session);
}
