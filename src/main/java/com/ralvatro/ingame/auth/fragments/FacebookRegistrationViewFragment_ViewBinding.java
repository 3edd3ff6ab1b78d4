/*
 * Adds the required "have account" button binding on top of the bindings of the registration
 * parent.
 */
package com.ralvatro.ingame.auth.fragments;

import android.support.annotation.UiThread;
import android.view.View;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ralvatro.ingame.R;

public class FacebookRegistrationViewFragment_ViewBinding<T extends FacebookRegistrationViewFragment> extends RegistrationViewFragment_ViewBinding<T> {
  private View haveAccountView;

  @UiThread
  public FacebookRegistrationViewFragment_ViewBinding(final T target, View source) {
    super(target, source);

    View view;
    // findRequiredView throws when the layout lacks the button, unlike the optional views in the
    // base binding.
    view = Utils.findRequiredView(source, R.id.auth_have_account_button, "method 'onHaveAccountClick'");
    haveAccountView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onHaveAccountClick();
      }
    });
  }

  @Override
  public void unbind() {
    // The parent unbinds first; this button is still referenced here through its own field.
    super.unbind();

    haveAccountView.setOnClickListener(null);
    haveAccountView = null;
  }
}
