/*
 * Connects the registration layout to RegistrationViewFragment. The have-account button and the
 * terms text are stored in the fragment, and these two plus the submit button send debounced
 * clicks to the fragment's handlers. The parent binding runs first for the shared views, and
 * unbind reverses the work by clearing the two fields and the three listeners.
 */
package com.ralvatro.ingame.auth.fragments;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ralvatro.ingame.R;

public class RegistrationViewFragment_ViewBinding<T extends RegistrationViewFragment> extends AuthViewFragment_ViewBinding<T> {
    private View view2131624112;
    private View view2131624384;
    private View view2131624111;

    @UiThread
    public RegistrationViewFragment_ViewBinding(final T target, View source) {
        super(target, source);

        View view;
        view = Utils.findRequiredView(source, R.id.auth_have_account_button, "field 'mHaveAccountButton' and method 'onHaveAccountClicked'");
        target.mHaveAccountButton = Utils.castView(view, R.id.auth_have_account_button, "field 'mHaveAccountButton'", Button.class);
        view2131624112 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onHaveAccountClicked();
            }
        });
        // The terms TextView is both a stored field and a click target, so tapping the text calls
        // onClick.
        view = Utils.findRequiredView(source, R.id.auth_terms, "field 'termsTextView' and method 'onClick'");
        target.termsTextView = Utils.castView(view, R.id.auth_terms, "field 'termsTextView'", TextView.class);
        view2131624384 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onClick();
            }
        });
        // The login and main bindings bind this same submit id, and each layout supplies its own
        // button.
        view = Utils.findRequiredView(source, R.id.auth_submit_button, "method 'onLoginClick'");
        view2131624111 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onLoginClick();
            }
        });
    }

    @Override
    public void unbind() {
        // target is held in a local so that both fields can be cleared after super.unbind returns.
        T target = this.target;

        super.unbind();

        target.mHaveAccountButton = null;
        target.termsTextView = null;

        view2131624112.setOnClickListener(null);
        view2131624112 = null;
        view2131624384.setOnClickListener(null);
        view2131624384 = null;
        view2131624111.setOnClickListener(null);
        view2131624111 = null;
    }
}
