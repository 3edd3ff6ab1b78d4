/*
 * Shows the signed-in user's profile. A header with the display name, a password-change form and a
 * Facebook link button sits above a list of channel subscriptions. The theme comes from saved
 * state or the intent and is applied before any layout is inflated. Facebook users get the form
 * and buttons hidden; all other users get listeners. A password change runs as validate,
 * confirmation dialog, then a DataManager request. Progress is shown when the dialog opens and is
 * hidden on success, error, cancel and the negative button. The adapter reports subscription
 * toggles back through onSubscribe.
 */
package com.ralvatro.ingame.auth.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.androidnetworking.error.ANError;
import com.ralvatro.ingame.R;
import com.ralvatro.ingame.auth.adapters.UserSubscriptionsAdapter;
import com.ralvatro.ingame.common.data.DataManager;
import com.ralvatro.ingame.common.helpers.ThemeHelper;
import com.ralvatro.ingame.common.models.AuthError;
import com.ralvatro.ingame.common.models.Session;
import com.ralvatro.ingame.common.models.UserSubscription;
import com.ralvatro.ingame.common.views.ProgressBarView;
import com.ralvatro.ingame.common.views.TopMenu;
import com.ralvatro.ingame.core.BaseActivity;
import com.ralvatro.ingame.core.ErrorUtil;
import com.ralvatro.ingame.core.ToastManager;
import com.ralvatro.ingame.core.Validator;

import timber.log.Timber;

public class UserProfileActivity extends BaseActivity implements UserSubscriptionsAdapter.UserSubscriptionAdapterListener {
    @BindView (R.id.user_profile_subscriptions)
    protected ListView mSubscriptions;

    @BindView(R.id.progress_bar)
    protected ProgressBarView mProgressBar;

    /**
     * These header views live in a separately inflated layout, not the content view, so
     * ButterKnife.bind does not set them. onCreate looks them up in userProfileHeader instead.
     */
    protected EditText mCurrentPasswordView;
    protected EditText mNewPasswordView;
    protected EditText mConfirmPasswordView;

    protected Button mChangePasswordButton;
    protected Button mLinkFacebook;
    protected TextView mDisplayName;
    protected UserSubscriptionsAdapter mSubscriptionsAdapter;
    /**
     * Key read from saved state first, then from the launching intent, to pick the theme.
     */
    public static String INTENT_THEME = "theme";

    @BindView(R.id.top_menu_container)
    protected TopMenu topMenu;

    /**
     * Inflated in onCreate and added as the list's header. hideForm looks up its form views
     * through this field.
     */
    protected View userProfileHeader;

    /**
     * Called only for users who are not Facebook users. The editor action on the confirm field
     * consumes the key event only when validation passes, because it returns the validation
     * result.
     */
    protected void addListeners() {
        mConfirmPasswordView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
                return validateChangePasswordAndSubmit();
            }
        });

        mLinkFacebook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onLinkToFacebook();
            }
        });

        mChangePasswordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onChangePassword();
            }
        });
    }

    /**
     * Reads both password fields when the dialog's OK is pressed, not when validation ran. On
     * success all three fields are cleared. On failure the current-password field is flagged only
     * when the ANError maps to a Password auth error. Progress is turned off on both paths.
     */
    protected void changePassword() {
        String currentPassword = mCurrentPasswordView.getText().toString();
        String newPassword = mNewPasswordView.getText().toString();
        DataManager.getInstance(this).changePassword(currentPassword, newPassword)
                .subscribe(
                        success -> {
                            showProgress(false);
                            ToastManager.showToast(this, ToastManager.ToastType.Success, "Password Changed");
                            mCurrentPasswordView.setText(null);
                            mNewPasswordView.setText(null);
                            mConfirmPasswordView.setText(null);
                        },
                        error -> {
                            if(error instanceof ANError) {
                                AuthError authError = AuthError.fromANError((ANError)error, this);
                                if(authError.getErrorType() == AuthError.AuthErrorType.Password) {
                                    mCurrentPasswordView.setError(getString(R.string.error_incorrect_password));
                                    mCurrentPasswordView.requestFocus();
                                }
                            }
                            showProgress(false);
                        }
                );
    }

    /**
     * Hides the change-password label and form plus both action buttons. It is also used once
     * Facebook linking succeeds.
     */
    protected void hideForm() {
        TextView changePasswordLabel = ButterKnife.findById(userProfileHeader, R.id.change_password_label);
        LinearLayout changePasswordForm = ButterKnife.findById(userProfileHeader, R.id.change_password_form);
        changePasswordForm.setVisibility(View.GONE);
        changePasswordLabel.setVisibility(View.GONE);
        mLinkFacebook.setVisibility(View.GONE);
        mChangePasswordButton.setVisibility(View.GONE);
    }

    /**
     * Clears any earlier error, then marks the view and returns true when the text is empty or
     * fails Validator.isValidPassword. A null view returns false, so it counts as valid.
     */
    protected boolean loadPasswordErrors(TextView view) {
        if(view != null) {
            view.setError(null);

            String password = view.getText().toString();
            if (TextUtils.isEmpty(password)) {
                view.setError(getString(R.string.error_field_required));
                return true;
            } else if (!TextUtils.isEmpty(password) && !Validator.isValidPassword(password)) {
                view.setError(getString(R.string.error_invalid_password));
                return true;
            }
        }
        return false;
    }

    /**
     * Expects appData to hold a user. The adapter is created and attached only when at least one
     * subscription comes back. An empty or null result leaves the list as it was, and errors are
     * only logged.
     */
    protected void loadSubscriptions() {
        String userId = appData.getUser().getId();
        DataManager.getInstance(this)
                .getUserSubscriptions(userId)
                .subscribe(
                        subscriptions -> {
                            if(subscriptions != null && subscriptions.size() > 0) {
                                mSubscriptionsAdapter = new UserSubscriptionsAdapter(this, subscriptions);
                                mSubscriptionsAdapter.setListener(this);
                                mSubscriptions.setAdapter(mSubscriptionsAdapter);
                            }
                        },
                        error -> {
                            Timber.e(error, "Error loading user subscriptions");
                        }
                );
    }

    protected void onChangePassword() {
        validateChangePasswordAndSubmit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The theme must be set before setContentView for inflated views to pick it up.
        String theme = savedInstanceState != null ? savedInstanceState.getString(INTENT_THEME) : getIntent().getStringExtra(INTENT_THEME);
        ThemeHelper.setTheme(this, theme);

        setContentView(R.layout.user_profile_layout);

        ButterKnife.bind(this);

        topMenu.loadGamesList();
        topMenu.loadSidebar(this);

        Session session = appData.getSession();

        LayoutInflater inflater = getLayoutInflater();
        // Inflated with no parent and then added as a list header. Its child views are found
        // through this header view rather than the activity.
        userProfileHeader = inflater.inflate(R.layout.user_profile_header, null);
        this.mSubscriptions.addHeaderView(userProfileHeader);

        mLinkFacebook = ButterKnife.findById(userProfileHeader, R.id.user_profile_link_facebook);
        mCurrentPasswordView = ButterKnife.findById(userProfileHeader, R.id.current_password);
        mNewPasswordView = ButterKnife.findById(userProfileHeader, R.id.new_password);
        mConfirmPasswordView = ButterKnife.findById(userProfileHeader, R.id.confirm_password);
        mChangePasswordButton = ButterKnife.findById(userProfileHeader, R.id.user_profile_change_password_button);
        mDisplayName = ButterKnife.findById(userProfileHeader, R.id.user_profile_displayName);

        // Expects the session and its user to be present.
        mDisplayName.setText(session.getUser().getDisplayUsername());

        // If user is already a facebook user, hide the form and allow subscriptions to be managed
        if(session.isFacebookUser()) {
            hideForm();
        }
        else {
            addListeners();
        }

        // The request is asynchronous, so the adapter is attached in its callback rather than
        // here.
        loadSubscriptions();

        mSubscriptions.setAdapter(mSubscriptionsAdapter);
    }

    /**
     * On success the form is hidden, because the account is now linked to Facebook. Progress is
     * turned off on both success and error.
     */
    protected void onLinkToFacebook() {

        DataManager.getInstance(this)
            .linkFacebookToken(this)
            .subscribe(session -> {
                Timber.d("Facebook token linked");
                showProgress(false);
                hideForm();
            }, error -> {
                Timber.e(error, "Error linking facebook token");
                showProgress(false);
            });
    }

    @Override
    protected void onShowToast(ToastManager.ToastEvent toast) {
        if(!ErrorUtil.isUserError(toast.getError())) {
            ToastManager.showToast(this, toast);
        }
    }

    /**
     * isSubscribed is the current state, so true leads to an unsubscribe and false to a subscribe.
     * Both outcomes are only logged; the adapter is not changed here.
     */
    @Override
    public void onSubscribe(final UserSubscription subscription, boolean isSubscribed) {
        if(isSubscribed) {
            DataManager.getInstance(this)
                    .unsubscribe(subscription)
                    .subscribe(
                            result -> Timber.d("Unsubscribed from " + subscription.getChannel()),
                            error -> Timber.e(error, "Error unsubscribing from " + subscription.getChannel())
                    );
        }
        else {
            DataManager.getInstance(this)
                    .subscribe(subscription, this)
                    .subscribe(
                            result -> Timber.d("Subscribed to " + subscription.getChannel()),
                            error -> Timber.e(error, "Error subscribing to " + subscription.getChannel())
                    );
        }
    }

    /**
     * Disables both header buttons while progress is shown and enables them again when it hides.
     */
    public void showProgress(boolean show) {
        mLinkFacebook.setEnabled(!show);
        mChangePasswordButton.setEnabled(!show);
        if (show)
            mProgressBar.show();
        else
            mProgressBar.hide();
    }

    /**
     * Checks current, new and confirm fields in that order, then whether new and confirm are
     * equal. Only the first failure gets an error, and that field takes focus. For example, an
     * empty new password stops before the confirm field is checked and returns false. Two valid
     * but different values put the mismatch error on the confirm field.
     */
    protected boolean validate() {
        boolean validates = false;
        View focusView = null;

        if (loadPasswordErrors(mCurrentPasswordView)) {
            focusView = mCurrentPasswordView;
        }
        else if (loadPasswordErrors(mNewPasswordView)) {
            focusView = mNewPasswordView;
        }
        else if (loadPasswordErrors(mConfirmPasswordView)) {
            focusView = mConfirmPasswordView;
        }
        else if (!mNewPasswordView.getText().toString().equals(mConfirmPasswordView.getText().toString())) {
            mConfirmPasswordView.setError(getString(R.string.error_password_mismatch));
            focusView = mConfirmPasswordView;
        }

        if (focusView != null) {
            focusView.requestFocus();
        } else {
            validates = true;
        }
        return validates;
    }

    /**
     * Opens the confirmation dialog only after validation passes, and returns the validation
     * result. OK calls changePassword; the negative button or a cancel hides the progress.
     */
    protected boolean validateChangePasswordAndSubmit() {
        boolean validates = validate();
        if(validates) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(getString(R.string.change_password));

            builder.setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    changePassword();
                }
            });

            builder.setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    // Dialog was cancelled, hide the progress
                    showProgress(false);
                }
            });

            AlertDialog dialog = builder.create();
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialogInterface) {
                    showProgress(false);
                }
            });
            dialog.show();
            // Turning progress on while the dialog is open keeps both buttons disabled until the
            // dialog or request ends.
            showProgress(true);
        }
        return validates;
    }
}
