/*
 * Drives the entry auth screen. The submit button asks DataManager for a Facebook access token
 * and, when one arrives, logs in with it; another button switches to registration. If that login
 * fails after a non-empty token was received, the token is saved on the session and the Facebook
 * registration view is shown. A successful login, or an already valid stored token, reports the
 * user as authenticated. Each subscription is added to the shared requests collection.
 */
package com.ralvatro.ingame.auth.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;

import butterknife.BindView;
import butterknife.OnClick;

import com.ralvatro.ingame.R;
import com.ralvatro.ingame.common.data.DataManager;
import com.ralvatro.ingame.common.models.Session;

import timber.log.Timber;

public class MainAuthViewFragment extends AuthViewFragment {
    private String accessToken;

    @BindView(R.id.auth_signup_login_button)
    protected Button mSignupLoginButton;

    public static MainAuthViewFragment newInstance() {
        return new MainAuthViewFragment();
    }

    protected void login(String accessToken) {
        showProgress(true);
        // Kept in a field so that the error handler below can check it.
        this.accessToken = accessToken;

        requests.add(DataManager.getInstance(getContext()).loginWithFacebookToken(accessToken)
                .subscribe(session -> {
                    showProgress(false);
                    listener.onAuthenticated();
                }, e -> {
                    showProgress(false);
                    // A failure routes to Facebook registration only when a token was received;
                    // with a null or empty token the spinner stops and the screen stays as it is.
                    if (this.accessToken != null && !this.accessToken.isEmpty()) {
                        // The session is read, updated and written back so that the token is
                        // stored in appData before the view changes.
                        Session session = appData.getSession();
                        session.setAccessToken(accessToken);
                        appData.setSession(session);
                        listener.onChangeAuthView(AuthViewFragment.AuthView.FbRegister);
                    }
                }));
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        activity.getWindow().setSoftInputMode( WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN );

        // A still-valid stored token skips this screen as soon as the fragment attaches, before
        // any view is created.
        if (appData.hasValidAuthToken()) {
            listener.onAuthenticated();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View view = getActivity().getLayoutInflater().inflate(R.layout.main_auth_fragment, container, false);
        super.initializeView(view);

        return view;
    }

    @OnClick(R.id.auth_signup_login_button)
    public void onSignupLoginClicked() {
        listener.onChangeAuthView(AuthView.Register);
    }

    @OnClick(R.id.auth_submit_button)
    public void onSubmitClicked() {
        requests.add(DataManager.getInstance(getContext()).requestFacebookToken(getActivity())
                .subscribe(this::login, e-> {
                    // A failed token request is only logged, and no progress indicator was
                    // started, so none needs to be hidden.
                    Timber.e(e, "Error requesting access token");
                }));
    }
}
