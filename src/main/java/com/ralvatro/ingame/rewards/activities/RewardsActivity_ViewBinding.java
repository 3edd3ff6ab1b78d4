/*
 * Connects the rewards activity's three view fields to views found by id in the given root, and
 * clears them again on unbind. Lookup throws when a view is missing or of the wrong type;
 * unbinding twice throws because target is nulled after the first call.
 */
package com.ralvatro.ingame.rewards.activities;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ralvatro.ingame.R;
import com.ralvatro.ingame.common.helpers.SmoothViewPager;
import com.ralvatro.ingame.common.views.ProgressBarView;
import com.ralvatro.ingame.common.views.TopMenu;

public class RewardsActivity_ViewBinding<T extends RewardsActivity> implements Unbinder {
  protected T target;

  @UiThread
  public RewardsActivity_ViewBinding(T target, View source) {
    this.target = target;

    // Direct assignment works because the fields are protected and this class shares the
    // activity's package.
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progress_bar, "field 'progressBar'", ProgressBarView.class);
    target.pager = Utils.findRequiredViewAsType(source, R.id.rewards_pager, "field 'pager'", SmoothViewPager.class);
    target.topMenu = Utils.findRequiredViewAsType(source, R.id.top_menu_container, "field 'topMenu'", TopMenu.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.progressBar = null;
    target.pager = null;
    target.topMenu = null;

    this.target = null;
  }
}
