/*
 * Login screen with two paths. The email and password path validates the fields, logs in, and
 * points the host at ActiveChannelsActivity. The Facebook path first obtains an access token, then
 * logs in with it. If that login fails with a non-empty token, the token is saved into the session
 * and the host switches to the FbRegister screen to create an account. Each request goes into
 * requests, so a detach drops its result.
 */
package com.ralvatro.ingame.auth.fragments;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import butterknife.OnClick;
import butterknife.OnEditorAction;

import com.ralvatro.ingame.R;
import com.ralvatro.ingame.common.data.DataManager;
import com.ralvatro.ingame.common.models.Session;
import com.ralvatro.ingame.games.activities.ActiveChannelsActivity;

import timber.log.Timber;

public class LoginViewFragment extends AuthViewFragment {
    /**
     * Last Facebook token, read by the error path of login to decide whether to go to
     * registration.
     */
    private String accessToken;

    public static LoginViewFragment newInstance() {
        return new LoginViewFragment();
    }

    protected void login(String accessToken) {
        showProgress(true);
        this.accessToken = accessToken;

        requests.add(DataManager.getInstance(getContext())
                .loginWithFacebookToken(accessToken)
                .subscribe(session -> {
                    showProgress(false);
                    listener.onAuthenticated();
                }, e -> {
                    showProgress(false);
                    // Any failure with a non-empty token leads to FbRegister; a null or empty
                    // token only hides the progress.
                    if (this.accessToken != null && !this.accessToken.isEmpty()) {
                        Session session = appData.getSession();
                        // The session is saved with the token because
                        // FacebookRegistrationViewFragment reads it back from there.
                        session.setAccessToken(accessToken);

                        appData.setSession(session);

                        listener.onChangeAuthView(AuthViewFragment.AuthView.FbRegister);
                    }
                }));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The parent's result is discarded; this fragment inflates its own layout.
        super.onCreateView(inflater, container, savedInstanceState);
        LayoutInflater layoutInflater = getActivity().getLayoutInflater();
        View fragmentView = layoutInflater.inflate(R.layout.login_view_fragment, container, false);

        super.initializeView(fragmentView);

        return fragmentView;
    }

    @OnClick(R.id.login_sign_in_facebook)
    public void onFacebookSignInClick() {
        // Progress is shown during the token request; login shows it again while it logs in.
        showProgress(true);

        requests.add(DataManager.getInstance(getContext())
                .requestFacebookToken(getActivity())
                .subscribe(accessToken -> {
                    this.accessToken = accessToken;
                    login(accessToken);
                }, e -> {
                    Timber.e(e, "Error getting access token");
                    showProgress(false);
                }));
    }

    @OnClick(R.id.auth_forgot_my_pass_button)
    public void onForgotPasswordClick() {
        listener.onChangeAuthView(AuthView.ForgotPassword);
    }

    @OnClick(R.id.auth_submit_button)
    public void onLoginClick() {
        validateAndSubmit();
    }

    @Override
    @OnEditorAction(R.id.auth_password)
    public boolean onPasswordEditorAction(TextView v, int actionId, KeyEvent key) {
        if (actionId == R.id.auth || actionId == EditorInfo.IME_NULL) {
            validateAndSubmit();
            return true;
        }
        return false;
    }

    @Override
    protected void submit() {
        // The base submit is not called, so no progress is shown for this request.
        String email = mEmailView.getText().toString();
        String password = mPasswordView.getText().toString();

        requests.add(DataManager.getInstance(getContext())
                .login(email, password)
                .subscribe(session -> {
                    Timber.i("User LoggedIn");
                    // The destination is set before onAuthenticated, so the host uses it when it
                    // handles authentication.
                    listener.setAuthenticatedActivity(ActiveChannelsActivity.class);
                    listener.onAuthenticated();
                }, e -> {
                    Timber.e(e, "Error logging in");
                    // Every failure, whatever its cause, is shown as the incorrect username or
                    // password error on the password field.
                    mPasswordView.setError(getString(R.string.error_incorrect_username_password));
                }));
    }
}
