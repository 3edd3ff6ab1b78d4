/*
 * Butter Knife binding for PrizeboardFragment: the constructor sets topMenu from the view with id
 * top_menu_container, failing if it is missing or of another type, and unbind clears it.
 */
package com.ralvatro.ingame.games.fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ralvatro.ingame.R;
import com.ralvatro.ingame.common.views.TopMenu;

public class PrizeboardFragment_ViewBinding<T extends PrizeboardFragment> implements Unbinder {
  protected T target;

  @UiThread
  public PrizeboardFragment_ViewBinding(T target, View source) {
    this.target = target;

    target.topMenu = Utils.findRequiredViewAsType(source, R.id.top_menu_container, "field 'topMenu'", TopMenu.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind throws because target is cleared on the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.topMenu = null;

    this.target = null;
  }
}
