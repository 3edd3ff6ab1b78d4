/*
 * Binding class for RewardsOverviewHeader. The constructor finds the banner and the invite button
 * in the source view, assigns the banner field and routes button taps to onInviteFriendsClicked.
 * unbind undoes each of these steps.
 */
package com.ralvatro.ingame.rewards.views;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ralvatro.ingame.R;

public class RewardsOverviewHeader_ViewBinding<T extends RewardsOverviewHeader> implements Unbinder {
  protected T target;

  private View inviteFriendsView;

  @UiThread
  public RewardsOverviewHeader_ViewBinding(final T target, View source) {
    this.target = target;

    target.rewardsBanner = Utils.findRequiredViewAsType(source, R.id.user_rewards_banner_container, "field 'rewardsBanner'", UserRewardsBanner.class);
    View view;
    view = Utils.findRequiredView(source, R.id.rewards_overview_invite_friends_button, "method 'onInviteFriendsClicked'");
    inviteFriendsView = view;
    // DebouncingOnClickListener filters repeated clicks that arrive in quick succession, so a
    // double tap reaches the header once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onInviteFriendsClicked();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind fails here, because the last step below clears target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.rewardsBanner = null;

    // Removing the listener drops the anonymous class's reference to target, so the button no
    // longer keeps the header reachable.
    inviteFriendsView.setOnClickListener(null);
    inviteFriendsView = null;

    this.target = null;
  }
}
