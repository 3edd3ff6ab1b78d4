/*
 * Finds the pager and top menu in the inflated layout and writes them into the activity's fields;
 * unbind clears those fields, and a second unbind throws IllegalStateException.
 */
package com.ralvatro.ingame.tutorial.activities;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ralvatro.ingame.R;
import com.ralvatro.ingame.common.helpers.SmoothViewPager;
import com.ralvatro.ingame.common.views.TopMenu;

public class PlayerTutorialActivity_ViewBinding<T extends PlayerTutorialActivity> implements Unbinder
{
  protected T target;

  @UiThread
  public PlayerTutorialActivity_ViewBinding(T target, View source)
  {
    this.target = target;

    // The description string names the field in the error raised when the view is missing or of
    // another type.
    target.pager = Utils.findRequiredViewAsType(source, R.id.ingame_pager, "field 'pager'", SmoothViewPager.class);
    target.topMenu = Utils.findRequiredViewAsType(source, R.id.top_menu_container, "field 'topMenu'", TopMenu.class);
  }

  @CallSuper
  @Override
  public void unbind()
  {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.pager = null;
    target.topMenu = null;

    this.target = null;
  }
}
