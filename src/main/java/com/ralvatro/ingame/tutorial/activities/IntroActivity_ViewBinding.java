/*
 * Binding class for IntroActivity. The constructor fills the activity's eight view fields from the
 * source hierarchy and attaches debounced click listeners that call onSignUp and onSignIn. unbind
 * clears the fields, detaches both listeners and marks the binding as used.
 */
package com.ralvatro.ingame.tutorial.activities;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ralvatro.ingame.R;
import com.ralvatro.ingame.common.helpers.SmoothViewPager;
import com.ralvatro.ingame.common.views.ProgressBarView;
import com.viewpagerindicator.CirclePageIndicator;

public class IntroActivity_ViewBinding<T extends IntroActivity> implements Unbinder {
  protected T target;

  private View signUpView;

  private View signInView;

  @UiThread
  public IntroActivity_ViewBinding(final T target, View source) {
    this.target = target;

    target.pagerIndicator = Utils.findRequiredViewAsType(source, R.id.intro_pager_indicator, "field 'pagerIndicator'", CirclePageIndicator.class);
    target.imageView = Utils.findRequiredViewAsType(source, R.id.intro_image_view, "field 'imageView'", ImageView.class);
    target.pager = Utils.findRequiredViewAsType(source, R.id.intro_pager, "field 'pager'", SmoothViewPager.class);
    // contentView is declared as a plain View, so findRequiredView is enough and no type check
    // happens.
    target.contentView = Utils.findRequiredView(source, R.id.intro_content, "field 'contentView'");
    target.requiresAccountLabel = Utils.findRequiredViewAsType(source, R.id.intro_require_account_label, "field 'requiresAccountLabel'", TextView.class);
    View view;
    // One lookup serves both the signUp field and its click handler. castView then checks the type
    // and throws, naming the field, if the view is not a Button.
    view = Utils.findRequiredView(source, R.id.intro_sign_up, "field 'signUp' and method 'onSignUp'");
    target.signUp = Utils.castView(view, R.id.intro_sign_up, "field 'signUp'", Button.class);
    signUpView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSignUp();
      }
    });
    target.mProgressBar = Utils.findRequiredViewAsType(source, R.id.progress_bar, "field 'mProgressBar'", ProgressBarView.class);
    // Same pattern for signIn. The cast is to TextView, so a Button or any other TextView subclass
    // in the layout also passes.
    view = Utils.findRequiredView(source, R.id.intro_sign_in, "field 'signIn' and method 'onSignIn'");
    target.signIn = Utils.castView(view, R.id.intro_sign_in, "field 'signIn'", TextView.class);
    signInView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSignIn();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind throws here, because the last step below clears target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.pagerIndicator = null;
    target.imageView = null;
    target.pager = null;
    target.contentView = null;
    target.requiresAccountLabel = null;
    target.signUp = null;
    target.mProgressBar = null;
    target.signIn = null;

    // Detaching the listeners drops the anonymous classes' references to target, so these views no
    // longer keep the activity reachable.
    signUpView.setOnClickListener(null);
    signUpView = null;

    signInView.setOnClickListener(null);
    signInView = null;

    this.target = null;
  }
}
