/*
 * Base for the authentication screens. initializeView binds the shared form views and then calls
 * the addListeners hook. A submit click or the password field's editor action runs
 * validateAndSubmit, which checks only the fields the layout actually contains and then calls
 * submit. Subclasses override submit, and sometimes validate, to send their request, and put it in
 * requests so that a detach cancels it. The host activity must implement AuthViewFragmentListener;
 * it receives screen changes and the result of authentication.
 */
package com.ralvatro.ingame.auth.fragments;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnEditorAction;
import butterknife.Optional;

import com.ralvatro.ingame.R;
import com.ralvatro.ingame.common.views.ProgressBarView;
import com.ralvatro.ingame.core.BaseFragment;
import com.ralvatro.ingame.core.Validator;

import rx.subscriptions.CompositeSubscription;

public class AuthViewFragment extends BaseFragment {
    /**
     * Passed to onChangeAuthView to tell the host which auth screen to show next.
     */
    public enum AuthView {
        Main,
        Login,
        Register,
        ForgotPassword,
        FbRegister
    }

    /**
     * These views can be null when a layout lacks the id; validate skips null fields, but
     * showProgress uses mProgressBar and mAuthFormView without checking.
     */
    protected View mAuthFormView;
    protected AutoCompleteTextView mEmailView;
    protected EditText mPasswordView;
    protected ProgressBarView mProgressBar;
    protected Button mSubmitButton;
    protected EditText mUsernameView;
    protected AuthViewFragmentListener listener;
    /**
     * Requests whose results touch the view or the listener; they are dropped on detach.
     */
    protected final CompositeSubscription requests = new CompositeSubscription();

    /**
     * Hook for subclasses, run at the end of initializeView once every view field is set.
     */
    protected void addListeners() {
    }

    protected void initializeView(View fragmentView) {
        // Binding runs first so annotated handlers are attached; the fields below are then looked
        // up by hand.
        ButterKnife.bind(this, fragmentView);

        mProgressBar = fragmentView.findViewById(R.id.progress_bar);
        mAuthFormView = fragmentView.findViewById(R.id.auth_form);
        mUsernameView = fragmentView.findViewById(R.id.auth_username);
        mPasswordView = fragmentView.findViewById(R.id.auth_password);
        mEmailView = fragmentView.findViewById(R.id.auth_email);
        mSubmitButton = fragmentView.findViewById(R.id.auth_submit_button);

        addListeners();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // Fails fast at attach when the host does not implement the listener, rethrowing with
            // the activity's name in the message.
            listener = (AuthViewFragmentListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement AuthViewFragmentListener");
        }
    }

    @Optional
    @OnClick(R.id.auth_submit_button)
    public void onAuthSubmitClick() {
        validateAndSubmit();
    }

    @Override
    public void onDetach() {
        // The listener is cleared so the detached fragment no longer refers to the activity. It
        // stays null until the next attach, and no pending request reports to it.
        super.onDetach();
        // clear() unsubscribes the pending requests but keeps the composite usable, so requests
        // can still be added after the next attach.
        requests.clear();
        listener = null;
    }

    @Optional
    @OnEditorAction(R.id.auth_password)
    public boolean onPasswordEditorAction(TextView v, int actionId, KeyEvent key) {
        // Submits on the custom IME action id R.id.auth or on IME_NULL, which a hardware Enter key
        // sends; returning true consumes the event.
        if (actionId == R.id.auth || actionId == EditorInfo.IME_NULL) {
            validateAndSubmit();
            return true;
        }
        return false;
    }

    public void showProgress(final boolean show) {
        int shortAnimTime = getResources().getInteger(android.R.integer.config_shortAnimTime);
        if (show) {
            mProgressBar.show();

            // The form is hidden at once and left at alpha 0, so a later hide-to-show fades it in
            // from 0 to 1.
            mAuthFormView.setVisibility(View.INVISIBLE);
            mAuthFormView.animate().setDuration(shortAnimTime).alpha(0).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    mAuthFormView.setVisibility(View.INVISIBLE);
                }
            });
        } else {
            mProgressBar.hide();

            mAuthFormView.setVisibility(View.VISIBLE);
            mAuthFormView.animate().setDuration(shortAnimTime).alpha(1).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    mAuthFormView.setVisibility(View.VISIBLE);
                }
            });
        }
    }

    /**
     * Default submit only shows progress; ForgotPasswordViewFragment calls it, while
     * LoginViewFragment's submit replaces it without calling it.
     */
    protected void submit() {
        showProgress(true);
    }

    @SuppressWarnings("SimplifiableIfStatement")
    protected boolean validate() {
        // focusView keeps the first failing field in username, email, password order; each later
        // check keeps an existing focusView.
        View focusView = null;
        boolean cancel = false;

        if (mUsernameView != null) {
            // Reset errors.
            mUsernameView.setError(null);

            String username = mUsernameView.getText().toString();
            // The allowed length is 2 to 20 characters inclusive: "a" fails, "ab" passes, and a
            // 21-character name fails.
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

        if (mEmailView != null) {
            // Reset errors.
            mEmailView.setError(null);

            String email = mEmailView.getText().toString();
            // Check for a valid email address.
            if (TextUtils.isEmpty(email)) {
                mEmailView.setError(getString(R.string.error_field_required));
                focusView = focusView != null ? focusView : mEmailView;
                cancel = true;
            } else if (!Validator.isValidEmail(email)) {
                mEmailView.setError(getString(R.string.error_invalid_email));
                focusView = focusView != null ? focusView : mEmailView;
                cancel = true;
            }
        }

        if (mPasswordView != null) {
            // Reset errors.
            mPasswordView.setError(null);

            // Store values at the time of the login attempt.
            String password = mPasswordView.getText().toString();

            // Check for a valid password
            if (TextUtils.isEmpty(password)) {
                mPasswordView.setError(getString(R.string.error_field_required));
                focusView = focusView != null ? focusView : mPasswordView;
                cancel = true;
            }

            // Check for a valid password, if the user entered one.
            if (!TextUtils.isEmpty(password) && !Validator.isValidPassword(password)) {
                mPasswordView.setError(getString(R.string.error_invalid_password));
                focusView = focusView != null ? focusView : mPasswordView;
                cancel = true;
            }
        }

        // cancel is set only together with focusView, so focusView is non-null here.
        if (cancel) {
            // There was an error; don't attempt login and focus the first
            // form field with an error.
            focusView.requestFocus();
            return false;
        } else {
            return true;
        }
    }

    /**
     * Returns whether submit was called, that is, whether every present field passed.
     */
    protected boolean validateAndSubmit() {
        if (validate()) {
            submit();
            return true;
        }
        return false;
    }

    public interface AuthViewFragmentListener {
        void onAuthenticated();

        void onChangeAuthView(AuthView view);

        void setAuthenticatedActivity(Class cls);
    }
}
