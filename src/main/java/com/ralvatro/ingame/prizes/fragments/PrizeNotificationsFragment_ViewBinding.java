/*
 * Binds the prize notifications ListView to its fragment with ButterKnife and releases it in
 * unbind. Clearing the target makes any later unbind throw rather than act twice.
 */
package com.ralvatro.ingame.prizes.fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ralvatro.ingame.R;

public class PrizeNotificationsFragment_ViewBinding<T extends PrizeNotificationsFragment> implements Unbinder {
    protected T target;

    @UiThread
    public PrizeNotificationsFragment_ViewBinding(T target, View source) {
        this.target = target;

        // Throws, naming field 'listview', when the layout lacks prize_notifications_listview or
        // it is not a ListView.
        target.listview = Utils.findRequiredViewAsType(source, R.id.prize_notifications_listview, "field 'listview'", ListView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        T target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.listview = null;

        this.target = null;
    }
}
