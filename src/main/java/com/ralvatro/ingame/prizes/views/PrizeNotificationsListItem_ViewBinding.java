/*
 * Fills the row's five text fields (code, status, date, description and title) from the source
 * view and clears them all on unbind. Each lookup throws if the id is missing or its view is not a
 * TextView, and the quoted field name appears in that error. After unbinding, the target reference
 * is dropped, so calling unbind a second time throws IllegalStateException.
 */
package com.ralvatro.ingame.prizes.views;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ralvatro.ingame.R;

public class PrizeNotificationsListItem_ViewBinding<T extends PrizeNotificationsListItem> implements Unbinder {
  protected T target;

  @UiThread
  public PrizeNotificationsListItem_ViewBinding(T target, View source) {
    this.target = target;

    target.codeView = Utils.findRequiredViewAsType(source, R.id.prize_notification_list_item_code, "field 'codeView'", TextView.class);
    target.statusView = Utils.findRequiredViewAsType(source, R.id.prize_notification_list_item_status, "field 'statusView'", TextView.class);
    target.dateView = Utils.findRequiredViewAsType(source, R.id.prize_notification_list_item_game_date, "field 'dateView'", TextView.class);
    target.descriptionView = Utils.findRequiredViewAsType(source, R.id.prize_notification_list_item_game_description, "field 'descriptionView'", TextView.class);
    target.titleView = Utils.findRequiredViewAsType(source, R.id.prize_notification_list_item_title, "field 'titleView'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A null target means this binding was already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.codeView = null;
    target.statusView = null;
    target.dateView = null;
    target.descriptionView = null;
    target.titleView = null;

    this.target = null;
  }
}
