/*
 * Keeps the signed-in Session on the device: the session goes into the shared appData holder and
 * its User is upserted into the ORMLite user table. Every network-style operation returns an empty
 * Observable, so only the two save methods do any work. saveAccessToken goes through saveSession
 * so that both stores are updated the same way.
 */
package com.ralvatro.ingame.common.data.authentication;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.ralvatro.ingame.common.data.BaseLocalDataSource;
import com.ralvatro.ingame.common.data.ResourceContext;
import com.ralvatro.ingame.common.models.Session;
import com.ralvatro.ingame.common.models.User;
import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;

import rx.Observable;

import timber.log.Timber;

public class AuthenticationLocalDataSource extends BaseLocalDataSource implements AuthenticationDataSource {

    @Nullable
    private static AuthenticationLocalDataSource INSTANCE;

    @NonNull
    private final Dao<User, String> dao = db.getUserDao();


    private AuthenticationLocalDataSource(@NonNull ResourceContext context) {
        super(context);
    }

    public static void destroyInstance() {
        INSTANCE = null;
    }

    /**
     * Created lazily on the first call; later calls return the same object and ignore the context
     * passed in, until destroyInstance clears it.
     */
    public static AuthenticationLocalDataSource getInstance(@NonNull ResourceContext context) {
        if (INSTANCE == null) {
            INSTANCE = new AuthenticationLocalDataSource(context);
        }

        return INSTANCE;
    }

    /**
     * Observable.empty() completes at once without emitting, so a subscriber gets neither a value
     * nor an error from this source.
     */
    public Observable<Boolean> changePassword(@NonNull String currentPassword, @NonNull String newPassword) {
        return Observable.empty();
    }

    public Observable<Boolean> checkUsername(@NonNull String username) {
        return Observable.empty();
    }

    public Observable<Session> linkFacebookToken(@NonNull String accessToken) {
        return Observable.empty();
    }

    public Observable<Session> login(@NonNull String email, @NonNull String password) {
        return Observable.empty();
    }

    public Observable<Session> loginWithFacebookToken(@NonNull String accessToken) {
        return Observable.empty();
    }

    public Observable<Session> register(@NonNull String username, @NonNull String email, @NonNull String password) {
        return Observable.empty();
    }

    public Observable<Session> registerWithFacebookToken(@NonNull String username, @NonNull String accessToken) {
        return Observable.empty();
    }

    public Observable<String> requestFacebookToken(@NonNull Activity activity) {
        return Observable.empty();
    }

    public Observable<String> resetPassword(@NonNull String email) {
        return Observable.empty();
    }

    /**
     * Only an already stored session is updated; with no session in appData the token is dropped.
     */
    public void saveAccessToken(@NonNull String accessToken) {
        Session session = appData.getSession();

        if (session != null) {
            session.setAccessToken(accessToken);
            this.saveSession(session);
        }
    }

    /**
     * appData is set first, whatever the database outcome. A SQLException from the upsert is
     * logged and swallowed, so the in-memory session can be ahead of the user table. A session
     * with no user skips the database entirely.
     */
    public void saveSession(@NonNull Session session) {
        appData.setSession(session);

        if (session.getUser() != null) {
            try {
                dao.createOrUpdate(session.getUser());
            } catch (SQLException e) {
                Timber.e(e.getMessage());
            }
        }
    }
}
