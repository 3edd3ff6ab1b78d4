/*
 * Binds the required "have account" button, as a field and as a click handler, and the submit
 * button, on top of the base bindings.
 */
package com.ralvatro.ingame.auth.fragments;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ralvatro.ingame.R;

public class ForgotPasswordViewFragment_ViewBinding<T extends ForgotPasswordViewFragment> extends AuthViewFragment_ViewBinding<T> {
  private View haveAccountView;
  private View submitView;

  @UiThread
  public ForgotPasswordViewFragment_ViewBinding(final T target, View source) {
    super(target, source);

    View view;
    view = Utils.findRequiredView(source, R.id.auth_have_account_button, "field 'mHaveAccountButton' and method 'onHaveAccountClicked'");
    // castView throws when the view under that id is not a Button.
    target.mHaveAccountButton = Utils.castView(view, R.id.auth_have_account_button, "field 'mHaveAccountButton'", Button.class);
    haveAccountView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onHaveAccountClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.auth_submit_button, "method 'onSendResetClicked'");
    submitView = view;
    // Replaces the submit click listener that the base constructor set, so a click calls
    // onSendResetClicked.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSendResetClicked();
      }
    });
  }

  @Override
  public void unbind() {
    // The target is copied first because super.unbind() sets this.target to null.
    T target = this.target;
    super.unbind();

    target.mHaveAccountButton = null;

    haveAccountView.setOnClickListener(null);
    haveAccountView = null;
    submitView.setOnClickListener(null);
    submitView = null;
  }
}
