/*
 * Fills the activity's progressBar and topMenu fields from the given source view and clears them
 * again on unbind. Each lookup requires the id to exist and the view to have the expected type.
 * After unbinding, the target reference is dropped, so a second unbind throws
 * IllegalStateException.
 */
package com.ralvatro.ingame.prizes.activities;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ralvatro.ingame.R;
import com.ralvatro.ingame.common.views.ProgressBarView;
import com.ralvatro.ingame.common.views.TopMenu;

public class PrizeNotificationsActivity_ViewBinding<T extends PrizeNotificationsActivity> implements Unbinder {
  protected T target;

  @UiThread
  public PrizeNotificationsActivity_ViewBinding(T target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is missing or the view has another class. The quoted
    // field name is used in that error message.
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progress_bar, "field 'progressBar'", ProgressBarView.class);
    target.topMenu = Utils.findRequiredViewAsType(source, R.id.top_menu_container, "field 'topMenu'", TopMenu.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A null target means unbind already ran; calling it twice fails here instead of silently
    // doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.progressBar = null;
    target.topMenu = null;

    this.target = null;
  }
}
