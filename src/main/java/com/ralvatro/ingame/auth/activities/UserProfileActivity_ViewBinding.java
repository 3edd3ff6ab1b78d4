/*
 * ButterKnife view binding for UserProfileActivity. The constructor finds the list, progress bar
 * and top menu in the source view and assigns them to the target. Each lookup fails if its view is
 * missing or of the wrong type. unbind clears those fields and the target.
 */
package com.ralvatro.ingame.auth.activities;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ralvatro.ingame.R;
import com.ralvatro.ingame.common.views.ProgressBarView;
import com.ralvatro.ingame.common.views.TopMenu;

public class UserProfileActivity_ViewBinding<T extends UserProfileActivity> implements Unbinder {
  protected T target;

  @UiThread
  public UserProfileActivity_ViewBinding(T target, View source) {
    this.target = target;

    target.mSubscriptions = Utils.findRequiredViewAsType(source, R.id.user_profile_subscriptions, "field 'mSubscriptions'", ListView.class);
    target.mProgressBar = Utils.findRequiredViewAsType(source, R.id.progress_bar, "field 'mProgressBar'", ProgressBarView.class);
    target.topMenu = Utils.findRequiredViewAsType(source, R.id.top_menu_container, "field 'topMenu'", TopMenu.class);
  }

  @CallSuper
  @Override
  public void unbind() {
    T target = this.target;
    // A second unbind throws, because the first has already cleared the target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mSubscriptions = null;
    target.mProgressBar = null;
    target.topMenu = null;

    this.target = null;
  }
}
