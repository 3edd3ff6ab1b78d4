/*
 * Assigns the header's redemption and title text views from the source view and clears both on
 * unbind. Each lookup needs the id to be present with a TextView there, and fails otherwise. Once
 * unbind has run, the target reference is null, so a second unbind throws IllegalStateException
 * instead of passing silently.
 */
package com.ralvatro.ingame.prizes.views;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ralvatro.ingame.R;

public class PrizeNotificationsListHeader_ViewBinding<T extends PrizeNotificationsListHeader> implements Unbinder {
  protected T target;

  @UiThread
  public PrizeNotificationsListHeader_ViewBinding(T target, View source) {
    this.target = target;

    target.redemptionTextView = Utils.findRequiredViewAsType(source, R.id.prize_notifications_list_header_redemption_text, "field 'redemptionTextView'", TextView.class);
    target.headerTextView = Utils.findRequiredViewAsType(source, R.id.prize_notifications_list_header_text, "field 'headerTextView'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A null target marks bindings that were already cleared, which makes a repeated unbind an
    // error.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.redemptionTextView = null;
    target.headerTextView = null;

    this.target = null;
  }
}
