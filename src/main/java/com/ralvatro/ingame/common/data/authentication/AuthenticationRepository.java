/*
 * Combines the two authentication sources behind one interface: every network operation goes to
 * the remote source. Each Session the remote source emits is written through the local source
 * before the subscriber receives it. Password and username checks pass straight through with
 * nothing stored. A token from requestFacebookToken is stored into the existing session, and the
 * save methods always go to the local source.
 */
package com.ralvatro.ingame.common.data.authentication;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.ralvatro.ingame.common.models.Session;

import rx.Observable;

public class AuthenticationRepository implements AuthenticationDataSource {

    @Nullable
    private static AuthenticationRepository INSTANCE;

    @NonNull
    private final AuthenticationDataSource mLocalDataSource;
    @NonNull
    private final AuthenticationDataSource mRemoteDataSource;


    private AuthenticationRepository(@NonNull AuthenticationDataSource localDataSource,
                                     @NonNull AuthenticationDataSource remoteDataSource) {
        mLocalDataSource = localDataSource;
        mRemoteDataSource = remoteDataSource;
    }

    /**
     * The sources passed on the first call are kept for the life of the singleton, and arguments
     * on later calls are ignored.
     */
    public static AuthenticationRepository getInstance(@NonNull AuthenticationDataSource localDataSource,
                                                       @NonNull AuthenticationDataSource remoteDataSource) {
        if (INSTANCE == null) {
            INSTANCE = new AuthenticationRepository(localDataSource, remoteDataSource);
        }
        return INSTANCE;
    }

    public Observable<Boolean> changePassword(@NonNull String currentPassword, @NonNull String newPassword) {
        return mRemoteDataSource.changePassword(currentPassword, newPassword);
    }

    public Observable<Boolean> checkUsername(@NonNull String username) {
        return mRemoteDataSource.checkUsername(username);
    }

    public Observable<Session> linkFacebookToken(@NonNull String accessToken) {
        // doOnNext runs the save on the emitting thread, which is the remote source's new thread,
        // before the session is passed on. A subscriber can therefore read the stored session as
        // soon as it receives one.
        return mRemoteDataSource
            .linkFacebookToken(accessToken)
            .doOnNext(session -> mLocalDataSource.saveSession(session));
    }

    public Observable<Session> login(@NonNull String email, @NonNull String password) {
        return mRemoteDataSource
            .login(email, password)
            .doOnNext(session -> mLocalDataSource.saveSession(session));
    }

    public Observable<Session> loginWithFacebookToken(@NonNull String accessToken) {
        return mRemoteDataSource
            .loginWithFacebookToken(accessToken)
            .doOnNext(session -> mLocalDataSource.saveSession(session));
    }

    public Observable<Session> register(@NonNull String username, @NonNull String email, @NonNull String password) {
        return mRemoteDataSource
            .register(username, email, password)
            .doOnNext(session -> mLocalDataSource.saveSession(session));
    }

    public Observable<Session> registerWithFacebookToken(@NonNull String username, @NonNull String accessToken) {
        return mRemoteDataSource
            .registerWithFacebookToken(username, accessToken)
            .doOnNext(session -> mLocalDataSource.saveSession(session));
    }

    public Observable<String> requestFacebookToken(@NonNull Activity activity) {
        // The token is saved into whatever session is already stored; if there is none, the local
        // source drops it, but the token is still emitted.
        return mRemoteDataSource
            .requestFacebookToken(activity)
            .doOnNext(accessToken -> saveAccessToken(accessToken));
    }

    public Observable<String> resetPassword(@NonNull String email) {
        return mRemoteDataSource.resetPassword(email);
    }

    public void saveAccessToken(@NonNull String accessToken) {
        mLocalDataSource.saveAccessToken(accessToken);
    }

    public void saveSession(@NonNull Session session) {
        mLocalDataSource.saveSession(session);
    }
}
