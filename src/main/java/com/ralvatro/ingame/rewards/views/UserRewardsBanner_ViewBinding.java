/*
 * Binds the rewards banner's message and value TextViews with ButterKnife and clears them in
 * unbind. Both lookups must succeed, or the constructor throws partway through.
 */
package com.ralvatro.ingame.rewards.views;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ralvatro.ingame.R;

public class UserRewardsBanner_ViewBinding<T extends UserRewardsBanner> implements Unbinder {
    protected T target;

    @UiThread
    public UserRewardsBanner_ViewBinding(T target, View source) {
        this.target = target;

        target.messageView = Utils.findRequiredViewAsType(source, R.id.user_rewards_banner_message, "field 'messageView'", TextView.class);
        // If this second lookup throws, messageView has already been set on the target.
        target.valueView = Utils.findRequiredViewAsType(source, R.id.user_rewards_banner_value, "field 'valueView'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        T target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.messageView = null;
        // Both views are released before target, which guards against a repeated unbind.
        target.valueView = null;

        this.target = null;
    }
}
