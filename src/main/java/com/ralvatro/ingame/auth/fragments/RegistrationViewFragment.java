/*
 * Runs the sign-up screen. Submit first asks DataManager whether the entered username is
 * available, and only then sends the username, email and password to register. A successful
 * registration records the user with Branch, sets the tutorial as the activity to open after
 * authentication and notifies the listener. A server error is shown inline on the field it
 * concerns. Other controls open the terms page in a web modal or switch to the login view, and
 * part of the terms text is underlined when the view is built.
 */
package com.ralvatro.ingame.auth.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.androidnetworking.error.ANError;
import com.ralvatro.ingame.R;
import com.ralvatro.ingame.common.activities.WebModalActivity;
import com.ralvatro.ingame.common.data.DataManager;
import com.ralvatro.ingame.common.data.Routes;
import com.ralvatro.ingame.common.models.AuthError;
import com.ralvatro.ingame.common.models.User;
import com.ralvatro.ingame.tutorial.activities.PlayerTutorialActivity;

import io.branch.referral.Branch;

import timber.log.Timber;

public class RegistrationViewFragment extends AuthViewFragment {
    @BindView(R.id.auth_have_account_button)
    protected Button mHaveAccountButton;

    @BindView(R.id.auth_terms)
    protected TextView termsTextView;

    public static RegistrationViewFragment newInstance() {
        return new RegistrationViewFragment();
    }

    /**
     * Picks one field for the error based on its type. Nothing is shown if the type matches none
     * of the three fields, or if the matching email or password field is null.
     */
    protected void handleRegistrationError(AuthError e) {
        EditText errorView = null;
        if (e.getErrorType() == AuthError.AuthErrorType.Username)
            errorView = mUsernameView;
        if (mEmailView != null && e.getErrorType() == AuthError.AuthErrorType.Email)
            errorView = mEmailView;
        if (mPasswordView != null && e.getErrorType() == AuthError.AuthErrorType.Password)
            errorView = mPasswordView;

        if (errorView != null) {
            errorView.setError(e.getErrorMessage());
        }
    }

    @OnClick(R.id.auth_terms)
    public void onClick() {
        Intent intent = new Intent(getActivity(), WebModalActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra(WebModalActivity.INTENT_TITLE, getString(R.string.terms_and_conditions_title));
        intent.putExtra(WebModalActivity.INTENT_URL, Routes.Base.S3 + "terms.html");
        startActivity(intent);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = getActivity().getLayoutInflater().inflate(R.layout.register_view_fragment, container, false);
        super.initializeView(view);

        // Underline the terms-and-conditions part at the end of the text
        String terms = termsTextView.getText().toString();
        SpannableString spanString = new SpannableString(terms);
        Integer termsIndex = terms.lastIndexOf(getString(R.string.terms_and_conditions));
        spanString.setSpan(new UnderlineSpan(), termsIndex, terms.length(), 0);

        termsTextView.setText(spanString);
        return view;
    }

    @OnClick(R.id.auth_have_account_button)
    public void onHaveAccountClicked() {
        listener.onChangeAuthView(AuthView.Login);
    }

    @OnClick(R.id.auth_submit_button)
    public void onLoginClick() {
        validateAndSubmit();
    }

    protected void register() {
        String email = mEmailView.getText().toString();
        String password = mPasswordView.getText().toString();
        String username = mUsernameView.getText().toString();

        // Progress is turned off in both outcomes; on success this happens only after the listener
        // has been notified.
        requests.add(DataManager.getInstance(getContext()).register(username, email, password)
                .subscribe(session -> {
                    User user = appData.getUser();
                    Branch branch = Branch.getAutoInstance(getContext().getApplicationContext());
                    branch.setIdentity(user.getId());
                    branch.userCompletedAction("registered");

                    // The tutorial activity is set before onAuthenticated is called, so it is
                    // already in place when the listener handles authentication.
                    listener.setAuthenticatedActivity(PlayerTutorialActivity.class);
                    listener.onAuthenticated();
                    showProgress(false);
                }, e -> {
                    // Only network errors carry server details that can be mapped onto a field;
                    // any other failure just stops the spinner.
                    if (e instanceof ANError) {
                        handleRegistrationError(AuthError.fromANError((ANError) e, getContext()));
                    }
                    showProgress(false);
                }));
    }

    @Override
    protected void submit() {
        super.submit();

        String username = mUsernameView.getText().toString();
        // A true result means the name is free and registration proceeds. False puts an error on
        // the username field and moves focus to it.
        requests.add(DataManager.getInstance(getContext()).checkUsername(username).subscribe(b -> {
            if (b) {
                register();
            } else {
                showProgress(false);
                // Every {displayName} in the message is replaced; for the username alex, the
                // message names alex.
                mUsernameView.setError(getString(R.string.error_user_exists).replace("{displayName}", username));
                mUsernameView.requestFocus();
            }
        }, e -> {
            showProgress(false);
            Timber.e(e, "Error checking username");
            // A failed check reaches here as a null result, so the user is asked to try again.
            mUsernameView.setError(getString(R.string.error_general));
        }));
    }
}
