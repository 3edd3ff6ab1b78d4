/*
 * Attaches the submit button's click and the password field's editor action to the fragment's
 * handlers; unbind removes them. Both views are optional, which matches the @Optional handlers,
 * and subclass bindings add their own views on top of this one.
 */
package com.ralvatro.ingame.auth.fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;

import com.ralvatro.ingame.R;

public class AuthViewFragment_ViewBinding<T extends AuthViewFragment> implements Unbinder {
  protected T target;

  private View submitView;
  private View passwordView;

  @UiThread
  public AuthViewFragment_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    view = source.findViewById(R.id.auth_submit_button);
    // A layout without this id is skipped, and unbind later sees a null field and does nothing for
    // it.
    if (view != null) {
      submitView = view;
      // The debouncing listener suppresses rapid repeat clicks, so a double tap does not submit
      // twice.
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onAuthSubmitClick();
        }
      });
    }
    view = source.findViewById(R.id.auth_password);
    if (view != null) {
      passwordView = view;
      ((TextView) view).setOnEditorActionListener(new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView p0, int p1, KeyEvent p2) {
          return target.onPasswordEditorAction(p0, p1, p2);
        }
      });
    }
  }

  @Override
  @CallSuper
  public void unbind() {
    // Calling unbind a second time throws, because target is already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    if (submitView != null) {
      submitView.setOnClickListener(null);
      submitView = null;
    }
    if (passwordView != null) {
      ((TextView) passwordView).setOnEditorActionListener(null);
      passwordView = null;
    }

    // target is cleared last; subclass unbind methods copy it before calling super so they can
    // still null their own fields.
    this.target = null;
  }
}
