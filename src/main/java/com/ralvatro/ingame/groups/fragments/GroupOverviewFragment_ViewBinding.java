/*
 * Connects the overview fragment to its layout. The constructor stores five required views in the
 * fragment's fields and wires the respond-to-invite button to onRespondToInviteClicked through a
 * debounced listener. unbind nulls those fields, removes that listener and throws if called a
 * second time.
 */
package com.ralvatro.ingame.groups.fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ralvatro.ingame.R;
import com.ralvatro.ingame.games.views.UserScoreBanner;

public class GroupOverviewFragment_ViewBinding<T extends GroupOverviewFragment> implements Unbinder {
  protected T target;

  /**
   * Kept so that unbind can detach the click listener from this exact view.
   */
  private View responseToInviteView;

  @UiThread
  public GroupOverviewFragment_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    target.menuListView = Utils.findRequiredViewAsType(source, R.id.user_group_view_menu, "field 'menuListView'", ListView.class);
    target.scoreboardListView = Utils.findRequiredViewAsType(source, R.id.user_group_view_scoreboard, "field 'scoreboardListView'", ListView.class);
    target.tauntGroupButton = Utils.findRequiredViewAsType(source, R.id.user_group_view_taunt_group, "field 'tauntGroupButton'", Button.class);
    // The description names both the field and the method, because this view supplies the field
    // and also triggers the click handler.
    view = Utils.findRequiredView(source, R.id.user_group_view_response_to_invite, "field 'responseToInviteButton' and method 'onRespondToInviteClicked'");
    target.responseToInviteButton = Utils.castView(view, R.id.user_group_view_response_to_invite, "field 'responseToInviteButton'", Button.class);
    responseToInviteView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onRespondToInviteClicked();
      }
    });
    target.userScoreBanner = Utils.findRequiredViewAsType(source, R.id.user_score_banner_container, "field 'userScoreBanner'", UserScoreBanner.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // The target is cleared at the end of the first unbind, so any later call fails here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.menuListView = null;
    target.scoreboardListView = null;
    target.tauntGroupButton = null;
    target.responseToInviteButton = null;
    target.userScoreBanner = null;

    responseToInviteView.setOnClickListener(null);
    responseToInviteView = null;

    this.target = null;
  }
}
