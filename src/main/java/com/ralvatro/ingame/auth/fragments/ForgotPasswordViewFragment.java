/*
 * Password reset screen. The email is validated and sent in a reset request. On success a dialog
 * shows the server's message, and its OK button returns the user to the login screen. A failed
 * request is only logged and hides the progress, so the user sees no message.
 */
package com.ralvatro.ingame.auth.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import butterknife.BindView;
import butterknife.OnClick;

import com.ralvatro.ingame.R;
import com.ralvatro.ingame.common.data.DataManager;

import timber.log.Timber;

public class ForgotPasswordViewFragment extends AuthViewFragment {
    @BindView(R.id.auth_have_account_button)
    protected Button mHaveAccountButton;

    public static ForgotPasswordViewFragment newInstance() {
        return new ForgotPasswordViewFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LayoutInflater layoutInflater = getActivity().getLayoutInflater();
        View fragmentView = layoutInflater.inflate(R.layout.forgot_password_view_fragment, container, false);

        // initializeView binds with ButterKnife, which also fills mHaveAccountButton through its
        // @BindView.
        super.initializeView(fragmentView);

        return fragmentView;
    }

    @OnClick(R.id.auth_have_account_button)
    public void onHaveAccountClicked() {
        listener.onChangeAuthView(AuthView.Login);
    }

    @OnClick(R.id.auth_submit_button)
    public void onSendResetClicked() {
        // The subclass binding sets this click listener after the base one, so it replaces
        // onAuthSubmitClick on the same button; both run validateAndSubmit.
        validateAndSubmit();
    }

    @Override
    protected void submit() {
        // The base submit shows progress before the request starts.
        super.submit();
        String email = mEmailView.getText().toString();

        requests.add(DataManager.getInstance(getContext())
                .resetPassword(email)
                .subscribe(message -> {
                    showProgress(false);

                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setMessage(message);
                    builder.setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            Timber.i(message);
                            // Only pressing OK leaves the screen; the dialog itself is not tied to
                            // the requests subscription.
                            listener.onChangeAuthView(AuthView.Login);
                        }
                    });
                    AlertDialog dialog = builder.create();
                    dialog.show();
                }, e -> {
                    // On failure the user gets only the restored form, with no message.
                    Timber.e(e, "Error sending password reset");
                    showProgress(false);
                }));
    }
}
