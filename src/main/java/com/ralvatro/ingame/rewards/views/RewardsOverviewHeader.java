/*
 * Header view for the rewards overview. After inflation it binds its children through ButterKnife.
 * It passes coin balances on to the embedded UserRewardsBanner and relays taps on the invite
 * button to the registered listener.
 */
package com.ralvatro.ingame.rewards.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.ralvatro.ingame.R;

public class RewardsOverviewHeader extends RelativeLayout {
    public interface RewardsOverviewHeaderListener {
        void onInviteFriendsClicked();
    }

    @BindView(R.id.user_rewards_banner_container) protected UserRewardsBanner rewardsBanner;

    private RewardsOverviewHeaderListener listener;

    public RewardsOverviewHeader(final Context context) {
        this(context, null);
    }

    public RewardsOverviewHeader(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RewardsOverviewHeader(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // A RelativeLayout, like any ViewGroup, skips onDraw by default; clearing the flag lets
        // this view draw itself.
        setWillNotDraw(false);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Binding has to wait until the children are inflated. Before this, rewardsBanner is null
        // and setCoinBalance would throw a NullPointerException.
        ButterKnife.bind(this);
    }

    @OnClick(R.id.rewards_overview_invite_friends_button)
    public void onInviteFriendsClicked() {
        // A tap made before setListener, or after it is given null, is ignored.
        if (listener != null) {
            listener.onInviteFriendsClicked();
        }
    }

    public void setCoinBalance(final int coinBalance) {
        rewardsBanner.setCoinBalance(coinBalance);
    }

    public void setListener(final RewardsOverviewHeaderListener listener) {
        this.listener = listener;
    }
}
