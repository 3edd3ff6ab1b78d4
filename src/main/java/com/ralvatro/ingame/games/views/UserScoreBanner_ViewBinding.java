/*
 * Connects UserScoreBanner's three text-view fields to views found by id in its layout, checking
 * that each is a TextView. unbind nulls them and the target, and a second call throws.
 */
package com.ralvatro.ingame.games.views;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ralvatro.ingame.R;

public class UserScoreBanner_ViewBinding<T extends UserScoreBanner> implements Unbinder {
  protected T target;

  @UiThread
  public UserScoreBanner_ViewBinding(T target, View source) {
    this.target = target;

    target.valueSubtitleView = Utils.findRequiredViewAsType(source, R.id.user_score_banner_value_subtitle, "field 'valueSubtitleView'", TextView.class);
    target.valueView = Utils.findRequiredViewAsType(source, R.id.user_score_banner_value, "field 'valueView'", TextView.class);
    target.messageView = Utils.findRequiredViewAsType(source, R.id.user_score_banner_message, "field 'messageView'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // Fails when bindings were already cleared, so each instance unbinds at most once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.valueSubtitleView = null;
    target.valueView = null;
    target.messageView = null;

    this.target = null;
  }
}
