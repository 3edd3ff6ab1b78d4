/*
 * Registration screen for a Facebook login that has no account yet, so it asks only for a display
 * name. The email and password fields are hidden, and validate is overridden to check the name
 * alone. register sends that name with the Facebook access token held in the current session.
 * LoginViewFragment saves that token before it switches to this screen. On success the user is
 * identified to Branch, the host is told to open the tutorial activity, and authentication is
 * reported. Server errors are converted into a field error.
 */
package com.ralvatro.ingame.auth.fragments;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.OnClick;

import com.androidnetworking.error.ANError;
import com.ralvatro.ingame.R;
import com.ralvatro.ingame.common.data.DataManager;
import com.ralvatro.ingame.common.models.AuthError;
import com.ralvatro.ingame.common.models.Session;
import com.ralvatro.ingame.common.models.User;
import com.ralvatro.ingame.tutorial.activities.PlayerTutorialActivity;

import io.branch.referral.Branch;

public class FacebookRegistrationViewFragment extends RegistrationViewFragment {
    public static FacebookRegistrationViewFragment newInstance() {
        FacebookRegistrationViewFragment fragment = new FacebookRegistrationViewFragment();
        // Marks the new fragment as not yet visible to the user.
        fragment.setUserVisibleHint(false);

        return fragment;
    }

    @Override
    protected void initializeView(View fragmentView) {
        super.initializeView(fragmentView);

        // Hidden because this path authenticates with the Facebook token rather than email and
        // password.
        mEmailView.setVisibility(View.GONE);
        mPasswordView.setVisibility(View.GONE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // initializeView runs again on whatever view the parent returns, so the two fields are
        // hidden there.
        View fragmentView = super.onCreateView(inflater, container, savedInstanceState);

        initializeView(fragmentView);

        return fragmentView;
    }

    @OnClick(R.id.auth_have_account_button)
    public void onHaveAccountClick() {
        listener.onChangeAuthView(AuthView.Login);
    }

    @Override
    protected void register() {
        // The token comes from the session, where LoginViewFragment stored it after its Facebook
        // token login failed.
        Session currentSession = appData.getSession();
        String accessToken = currentSession.getAccessToken();
        String displayName = mUsernameView.getText().toString();

        requests.add(DataManager.getInstance(getContext())
                .registerWithFacebookToken(displayName, accessToken)
                .subscribe(session -> {
                    User user = session.getUser();
                    Branch branch = Branch.getAutoInstance(getContext().getApplicationContext());

                    // The Branch identity is set before the "registered" event so the event is
                    // attributed to this user id.
                    branch.setIdentity(user.getId());
                    branch.userCompletedAction("registered");

                    showProgress(false);
                    // The destination activity is set before onAuthenticated, so the host knows
                    // where to go when it handles it.
                    listener.setAuthenticatedActivity(PlayerTutorialActivity.class);
                    listener.onAuthenticated();
                }, e -> {
                    showProgress(false);
                    // Only ANError failures show a message; any other error just hides the
                    // progress.
                    if (e instanceof ANError) {
                        // This AuthError is the one in common.models, built from an ANError, not
                        // the Volley-based one in auth.common.
                        AuthError authError = AuthError.fromANError((ANError) e, getContext());

                        handleRegistrationError(authError);
                    }
                }));
    }

    @Override
    protected boolean validate() {
        View focusView = null;
        boolean cancel = false;

        if (mUsernameView != null) {
            // Reset errors.
            mUsernameView.setError(null);

            String username = mUsernameView.getText().toString();
            int usernameLength = username == null ? 0 : username.length();

            // Display name validation
            if (TextUtils.isEmpty(username)) {
                mUsernameView.setError(getString(R.string.error_field_required));
                focusView = mUsernameView;
                cancel = true;
            } else if (usernameLength < 2 || usernameLength > 20) {
                mUsernameView.setError(getString(R.string.error_invalid_displayname_length));
                focusView = mUsernameView;
                cancel = true;
            }
        }

        if (cancel) {
            // There was an error; don't attempt login and focus the first
            // form field with an error.
            focusView.requestFocus();
            return false;
        } else {
            return true;
        }
    }
}
