/*
 * Talks to the HTTP API and to the Facebook SDK for sign-in, registration, password changes and
 * username checks. Each HTTP method builds a request from API_BASE_URL plus a Routes path and
 * parses the reply. It adjusts the resulting Session with values the client already holds and
 * turns any error into a fallback value (null or false) instead of an error signal. It then runs
 * on a new thread. requestFacebookToken instead wraps Facebook session callbacks in an Observable,
 * and the save methods do nothing here.
 */
package com.ralvatro.ingame.common.data.authentication;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.ralvatro.ingame.R;
import com.ralvatro.ingame.common.data.BaseRemoteDataSource;
import com.ralvatro.ingame.common.data.ResourceContext;
import com.ralvatro.ingame.common.data.Routes;
import com.ralvatro.ingame.common.models.CheckUsernameResponse;
import com.ralvatro.ingame.common.models.ForgotPasswordResponse;
import com.ralvatro.ingame.common.models.User;
import com.facebook.Session;
import com.facebook.SessionState;
import com.google.gson.reflect.TypeToken;
import com.rxandroidnetworking.RxAndroidNetworking;

import java.util.Calendar;

import rx.Observable;
import rx.schedulers.Schedulers;

import timber.log.Timber;

public class AuthenticationRemoteDataSource extends BaseRemoteDataSource implements AuthenticationDataSource {

    @Nullable
    private static AuthenticationRemoteDataSource INSTANCE;

    /**
     * Request code given to the Facebook open request; the login result returns to the activity's
     * result handling under this code.
     */
    public static int FACEBOOK_AUTH_RESULT_CODE = 302;


    private AuthenticationRemoteDataSource(@NonNull ResourceContext context) {
        super(context);
    }

    public static void destroyInstance() {
        INSTANCE = null;
    }

    public static AuthenticationRemoteDataSource getInstance(@NonNull ResourceContext context) {
        if (INSTANCE == null) {
            INSTANCE = new AuthenticationRemoteDataSource(context);
        }

        return INSTANCE;
    }

    public Observable<Boolean> changePassword(@NonNull String currentPassword, @NonNull String newPassword) {
        String route = Routes.ChangePassword;

        // The response body is ignored: any successful JSON reply maps to true and any failure
        // maps to false. The email is read from the stored user, so a user must already be in
        // appData.
        return RxAndroidNetworking.post(API_BASE_URL + route)
            .addHeaders("Authorization", getAuthenticationHeaderValue())
            .addBodyParameter("email", appData.getUser().getEmail())
            .addBodyParameter("currentPassword", currentPassword)
            .addBodyParameter("newPassword", newPassword)
            .build()
            .getJSONObjectObservable()
            .map(response -> true)
            .onErrorReturn(error -> false)
            .subscribeOn(Schedulers.newThread());
    }

    public Observable<Boolean> checkUsername(@NonNull String username) {
        // The route template's username placeholder is replaced by the raw username before the
        // GET.
        String route = Routes.UserCheck.replace(Routes.Params.Username, username);

        // On failure this emits null rather than a Boolean, so subscribers must tell null apart
        // from an unavailable name.
        return RxAndroidNetworking.get(API_BASE_URL + route)
            .build()
            .getParseObservable(new TypeToken<CheckUsernameResponse>() {})
            .map(response -> response.isAvailable())
            .onErrorReturn(error -> null)
            .subscribeOn(Schedulers.newThread());
    }

    public Observable<com.ralvatro.ingame.common.models.Session> linkFacebookToken(@NonNull String accessToken) {
        String route = Routes.Facebook.Link;

        // The string reply is discarded and the session already in appData is returned with its
        // access token replaced, so the caller gets the existing session, not one built from the
        // server reply.
        return RxAndroidNetworking.put(API_BASE_URL + route)
            .addHeaders("Authorization", getAuthenticationHeaderValue())
            .addBodyParameter("access_token", accessToken)
            .build()
            .getStringObservable()
            .map(response -> {
                com.ralvatro.ingame.common.models.Session session = appData.getSession();
                session.setAccessToken(accessToken);

                return session;
            })
            .onErrorReturn(error -> null)
            .subscribeOn(Schedulers.newThread());
    }

    public Observable<com.ralvatro.ingame.common.models.Session> login(@NonNull String email, @NonNull String password) {
        String route = Routes.Login;

        return RxAndroidNetworking.post(API_BASE_URL + route)
            .addBodyParameter("email", email)
            .addBodyParameter("password", password)
            .build()
            .getParseObservable(new TypeToken<com.ralvatro.ingame.common.models.Session>() {})
            .map(session -> {
                // The start time is set from the device clock when the reply is parsed.
                session.setSessionStarted(Calendar.getInstance().getTime());

                return session;
            })
            .onErrorReturn(error -> null)
            .subscribeOn(Schedulers.newThread());
    }

    public Observable<com.ralvatro.ingame.common.models.Session> loginWithFacebookToken(@NonNull String accessToken) {
        String route = Routes.Facebook.Login;

        return RxAndroidNetworking.post(API_BASE_URL + route)
            .addBodyParameter("access_token", accessToken)
            .build()
            .getParseObservable(new TypeToken<com.ralvatro.ingame.common.models.Session>() {})
            .map(session -> {
                session.setSessionStarted(Calendar.getInstance().getTime());
                // The token that was sent is copied onto the session so it is stored along with
                // it.
                session.setAccessToken(accessToken);

                return session;
            })
            .onErrorReturn(error -> null)
            .subscribeOn(Schedulers.newThread());
    }

    public Observable<com.ralvatro.ingame.common.models.Session> register(@NonNull String username, @NonNull String email, @NonNull String password) {
        String route = Routes.Register;

        return RxAndroidNetworking.post(API_BASE_URL + route)
            .addBodyParameter("username", username)
            .addBodyParameter("email", email)
            .addBodyParameter("password", password)
            .build()
            .getParseObservable(new TypeToken<com.ralvatro.ingame.common.models.Session>() {})
            .map(session -> {
                session.setSessionStarted(Calendar.getInstance().getTime());
                // The returned user's username, display name and email are overwritten with the
                // submitted values, so both username fields end up equal to the given username. A
                // reply without a user throws here, and onErrorReturn turns that into null.
                User user = session.getUser();
                user.setUsername(username);
                user.setDisplayUsername(username);
                user.setEmail(email);
                session.setUser(user);

                return session;
            })
            .onErrorReturn(error -> null)
            .subscribeOn(Schedulers.newThread());
    }

    public Observable<com.ralvatro.ingame.common.models.Session> registerWithFacebookToken(@NonNull String username, @NonNull String accessToken) {
        String route = Routes.Facebook.Register;

        // Unlike register, the display name is also sent to the server, and no email is sent or
        // set.
        return RxAndroidNetworking.post(API_BASE_URL + route)
            .addBodyParameter("username", username)
            .addBodyParameter("displayUsername", username)
            .addBodyParameter("access_token", accessToken)
            .build()
            .getParseObservable(new TypeToken<com.ralvatro.ingame.common.models.Session>() {})
            .map(session -> {
                session.setSessionStarted(Calendar.getInstance().getTime());
                User user = session.getUser();
                user.setUsername(username);
                user.setDisplayUsername(username);
                session.setUser(user);
                session.setAccessToken(accessToken);

                return session;
            })
            .onErrorReturn(error -> null)
            .subscribeOn(Schedulers.newThread());
    }

    public Observable<String> requestFacebookToken(@NonNull Activity activity) {
        // defer makes each subscription look up the Facebook session afresh. create emits nothing
        // until either the immediate branch below or the status callback signals the subscriber.
        return Observable.defer(() -> Observable.create(subscriber -> {
            Session fbSession = getFacebookSession(activity.getApplicationContext());
            // OPENING emits nothing and waits for the next state. CLOSED closes the session
            // without signalling the subscriber. A failed login clears the token information and
            // re-registers the session as active before erroring. Every other state emits the
            // session token when no exception came with it.
            Session.StatusCallback fbCallback = (session, status, exception) -> {
                Timber.d("New session state: %s", status.toString());

                switch (status) {
                    case OPENING:
                        break;
                    case CLOSED:
                        fbSession.close();
                        break;
                    case CLOSED_LOGIN_FAILED:
                        fbSession.closeAndClearTokenInformation();
                        Session.setActiveSession(fbSession);

                        subscriber.onError(new Error(exception.getMessage()));
                        break;
                    default:
                        if (exception == null) {
                            subscriber.onNext(fbSession.getAccessToken());
                            subscriber.onCompleted();
                        } else {
                            subscriber.onError(new Error(exception.getMessage()));
                        }
                        break;
                }
            };

            // A session that is neither opened nor closed is opened for read with the permissions
            // from resources; the token then arrives through the callback.
            if (!fbSession.isOpened() && !fbSession.isClosed()) {
                String[] permissions = activity.getResources().getStringArray(R.array.fb_permissions);
                Session.OpenRequest fbOpenRequest = new Session.OpenRequest(activity)
                        .setPermissions(permissions)
                        .setRequestCode(FACEBOOK_AUTH_RESULT_CODE)
                        .setCallback(fbCallback);

                fbSession.openForRead(fbOpenRequest);
            } else if (fbSession.getAccessToken() == null || !fbSession.getAccessToken().isEmpty()) {
                subscriber.onNext(fbSession.getAccessToken());
                subscriber.onCompleted();
            } else {
                // Session exists but holds an empty token: reopen it interactively
                Session.openActiveSession(activity, true, fbCallback);
            }
        }));
    }

    public Observable<String> resetPassword(@NonNull String email) {
        String route = Routes.ForgotPassword;

        return RxAndroidNetworking.post(API_BASE_URL + route)
            .addBodyParameter("email", email)
            .build()
            .getParseObservable(new TypeToken<ForgotPasswordResponse>() {})
            .map(response -> response.getMessage())
            .onErrorReturn(error -> null)
            .subscribeOn(Schedulers.newThread());
    }

    /**
     * Both save methods have no effect here; the repository routes persistence to the local
     * source.
     */
    public void saveAccessToken(@NonNull String accessToken) {

    }

    public void saveSession(@NonNull com.ralvatro.ingame.common.models.Session session) {

    }

    /**
     * Prefers the SDK's active session, then one restored from the token cache, then a new one.
     * The result is always registered as the active session, so later lookups return the same
     * object.
     */
    private Session getFacebookSession(Context context) {
        Session session = Session.getActiveSession();

        if (session == null) {
            session = Session.openActiveSessionFromCache(context);
        }
        if (session == null) {
            session = new Session(context);
        }

        Session.setActiveSession(session);

        return session;
    }
}
