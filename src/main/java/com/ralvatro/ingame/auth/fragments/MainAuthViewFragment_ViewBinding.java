/*
 * Connects the main auth layout to MainAuthViewFragment. The signup/login button is stored in the
 * fragment, and both it and the submit button send debounced clicks to the fragment's handlers.
 * Unbind detaches both listeners and clears the stored button.
 */
package com.ralvatro.ingame.auth.fragments;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ralvatro.ingame.R;

public class MainAuthViewFragment_ViewBinding<T extends MainAuthViewFragment> extends AuthViewFragment_ViewBinding<T> {
    private View view2131624285;
    private View view2131624111;

    @UiThread
    public MainAuthViewFragment_ViewBinding(final T target, View source) {
        super(target, source);

        View view;
        view = Utils.findRequiredView(source, R.id.auth_signup_login_button, "field 'mSignupLoginButton' and method 'onSignupLoginClicked'");
        // castView throws if the view with this id is not a Button, so the layout and the field
        // type must agree.
        target.mSignupLoginButton = Utils.castView(view, R.id.auth_signup_login_button, "field 'mSignupLoginButton'", Button.class);
        view2131624285 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onSignupLoginClicked();
            }
        });
        view = Utils.findRequiredView(source, R.id.auth_submit_button, "method 'onSubmitClicked'");
        view2131624111 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onSubmitClicked();
            }
        });
    }

    @Override
    public void unbind() {
        // target is copied into a local before super.unbind so that the field can still be nulled
        // afterwards.
        T target = this.target;

        super.unbind();

        target.mSignupLoginButton = null;

        view2131624285.setOnClickListener(null);
        view2131624285 = null;
        view2131624111.setOnClickListener(null);
        view2131624111 = null;
    }
}
