/*
 * Connects the login layout to LoginViewFragment. Three buttons forward debounced clicks to the
 * fragment's handlers, and the password field forwards keyboard editor actions, after the parent
 * binding has handled the shared views. The constructor keeps each wired view in a field so that
 * unbind can later detach exactly those listeners.
 */
package com.ralvatro.ingame.auth.fragments;

import android.support.annotation.UiThread;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ralvatro.ingame.R;

public class LoginViewFragment_ViewBinding<T extends LoginViewFragment> extends AuthViewFragment_ViewBinding<T> {
    private View view2131624284;
    private View view2131624111;
    private View view2131624281;
    private View view2131624282;

    @UiThread
    public LoginViewFragment_ViewBinding(final T target, View source) {
        super(target, source);

        View view;
        // findRequiredView throws if the layout lacks this id; the quoted text only names the
        // handler in that error message.
        view = Utils.findRequiredView(source, R.id.auth_forgot_my_pass_button, "method 'onForgotPasswordClick'");
        view2131624284 = view;
        // DebouncingOnClickListener drops a second click that arrives before the first has been
        // handled, so a double tap does not fire the handler twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onForgotPasswordClick();
            }
        });
        view = Utils.findRequiredView(source, R.id.auth_submit_button, "method 'onLoginClick'");
        view2131624111 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onLoginClick();
            }
        });
        view = Utils.findRequiredView(source, R.id.login_sign_in_facebook, "method 'onFacebookSignInClick'");
        view2131624281 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onFacebookSignInClick();
            }
        });
        view = Utils.findRequiredView(source, R.id.auth_password, "method 'onPasswordEditorAction'");
        view2131624282 = view;
        ((TextView) view).setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
                // The handler's boolean is passed back unchanged: true tells the TextView the
                // action was consumed, and false lets its default handling run.
                return target.onPasswordEditorAction(textView, actionId, event);
            }
        });
    }

    @Override
    public void unbind() {
        super.unbind();

        // Each listener is cleared and its stored view nulled so that, after unbind, the views no
        // longer reference the fragment and this binding no longer holds the views.
        view2131624284.setOnClickListener(null);
        view2131624284 = null;
        view2131624111.setOnClickListener(null);
        view2131624111 = null;
        view2131624281.setOnClickListener(null);
        view2131624281 = null;
        ((TextView) view2131624282).setOnEditorActionListener(null);
        view2131624282 = null;
    }
}
