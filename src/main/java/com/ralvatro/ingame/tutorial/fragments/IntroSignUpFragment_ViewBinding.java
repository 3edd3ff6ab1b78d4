/*
 * Attaches click handlers to the email and Facebook sign-up buttons that call the fragment's
 * matching methods, keeping each button view so unbind can remove its handler.
 */
package com.ralvatro.ingame.tutorial.fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ralvatro.ingame.R;

public class IntroSignUpFragment_ViewBinding<T extends IntroSignUpFragment> implements Unbinder
{
  protected T target;

  /**
   * Holds the email button so unbind can clear its click listener; view2131624279 does the same
   * for the Facebook button.
   */
  private View view2131624280;

  private View view2131624279;

  @UiThread
  public IntroSignUpFragment_ViewBinding(final T target, View source)
  {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.intro_sign_up_email, "method 'onSignUpEmail'");
    view2131624280 = view;
    // Clicks pass through DebouncingOnClickListener, which ignores repeats arriving in quick
    // succession, and then reach target.onSignUpEmail.
    view.setOnClickListener(new DebouncingOnClickListener()
    {
      @Override
      public void doClick(View p0)
      {
        target.onSignUpEmail();
      }
    });
    view = Utils.findRequiredView(source, R.id.intro_sign_up_facebook, "method 'onSignUpFacebook'");
    view2131624279 = view;
    view.setOnClickListener(new DebouncingOnClickListener()
    {
      @Override
      public void doClick(View p0)
      {
        target.onSignUpFacebook();
      }
    });
  }

  @CallSuper
  @Override
  public void unbind()
  {
    T target = this.target;
    // A second unbind finds target null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    view2131624280.setOnClickListener(null);
    view2131624280 = null;
    view2131624279.setOnClickListener(null);
    view2131624279 = null;

    this.target = null;
  }
}
