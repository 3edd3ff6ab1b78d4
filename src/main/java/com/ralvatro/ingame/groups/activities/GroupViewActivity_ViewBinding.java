/*
 * Connects GroupViewActivity's top menu, pager and progress bar fields to views found by id in the
 * given source view, and clears them again on unbind. Each lookup is required and typed, so a
 * missing id or a view of another class fails at binding time. A second unbind throws
 * IllegalStateException because the target was set to null by the first.
 */
package com.ralvatro.ingame.groups.activities;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ralvatro.ingame.R;
import com.ralvatro.ingame.common.helpers.SmoothViewPager;
import com.ralvatro.ingame.common.views.ProgressBarView;
import com.ralvatro.ingame.common.views.TopMenu;

public class GroupViewActivity_ViewBinding<T extends GroupViewActivity> implements Unbinder {
  protected T target;

  @UiThread
  public GroupViewActivity_ViewBinding(T target, View source) {
    this.target = target;

    target.topMenu = Utils.findRequiredViewAsType(source, R.id.top_menu_container, "field 'topMenu'", TopMenu.class);
    target.pager = Utils.findRequiredViewAsType(source, R.id.user_group_view_pager, "field 'pager'", SmoothViewPager.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progress_bar, "field 'progressBar'", ProgressBarView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.topMenu = null;
    target.pager = null;
    target.progressBar = null;

    this.target = null;
  }
}
