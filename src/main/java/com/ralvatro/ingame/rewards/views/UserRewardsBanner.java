/*
 * Banner that shows the user's coin balance twice: as a bare number and inside a sentence. The
 * balance may be set before or after inflation. setCoinBalance stores it, updateView writes it
 * only into views that are already bound, and onFinishInflate renders the stored value once
 * binding has run.
 */
package com.ralvatro.ingame.rewards.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.ralvatro.ingame.R;

public class UserRewardsBanner extends RelativeLayout {
    @BindView(R.id.user_rewards_banner_message) protected TextView messageView;
    @BindView(R.id.user_rewards_banner_value) protected TextView valueView;

    private int coinBalance;

    public UserRewardsBanner(final Context context) {
        this(context, null);
    }

    public UserRewardsBanner(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public UserRewardsBanner(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setWillNotDraw(false);
        coinBalance = 0;
    }

    private void updateView() {
        // These null checks cover setCoinBalance calls made before onFinishInflate. The stored
        // balance is shown once the views exist.
        if (this.valueView != null) {
            this.valueView.setText("" + coinBalance);
        }

        if (this.messageView != null) {
            // %s takes the int's string form, so a balance of 12 gives "You have 12 coins to spend
            // during upcoming games."
            this.messageView.setText(String.format("You have %s coins to spend during upcoming games.", coinBalance));
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        ButterKnife.bind(this);
        updateView();
    }

    public void setCoinBalance(final int coinBalance) {
        this.coinBalance = coinBalance;
        updateView();
    }
}
