/*
 * Binding class that assigns the four child views of RewardsTransactionListItem from the source
 * hierarchy and clears them again in unbind. It attaches no click listeners.
 */
package com.ralvatro.ingame.rewards.views;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ralvatro.ingame.R;

public class RewardsTransactionListItem_ViewBinding<T extends RewardsTransactionListItem> implements Unbinder {
  protected T target;

  @UiThread
  public RewardsTransactionListItem_ViewBinding(T target, View source) {
    this.target = target;

    // findRequiredViewAsType throws, naming the field, when the id is missing or the view has
    // another type, so the layout and these fields must stay in step.
    target.dateView = Utils.findRequiredViewAsType(source, R.id.rewards_transaction_list_item_date, "field 'dateView'", TextView.class);
    target.coinIconView = Utils.findRequiredViewAsType(source, R.id.rewards_transaction_list_item_coin_icon, "field 'coinIconView'", ImageView.class);
    target.textView = Utils.findRequiredViewAsType(source, R.id.rewards_transaction_list_item_text, "field 'textView'", TextView.class);
    target.coinsTextView = Utils.findRequiredViewAsType(source, R.id.rewards_transaction_list_item_coins, "field 'coinsTextView'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // This guard stops a second unbind, because target is cleared at the end of the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.dateView = null;
    target.coinIconView = null;
    target.textView = null;
    target.coinsTextView = null;

    this.target = null;
  }
}
