/*
 * Gives the rewards overview fragment its transactions ListView with ButterKnife, and drops both
 * the list and the fragment reference in unbind. A repeated unbind throws an
 * IllegalStateException.
 */
package com.ralvatro.ingame.rewards.fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ralvatro.ingame.R;

public class RewardsOverviewFragment_ViewBinding<T extends RewardsOverviewFragment> implements Unbinder {
    protected T target;

    @UiThread
    public RewardsOverviewFragment_ViewBinding(T target, View source) {
        this.target = target;

        // The view must be a ListView with id rewards_overview_transactions_list, or construction
        // fails with an error naming the field.
        target.transactionsListView = Utils.findRequiredViewAsType(source, R.id.rewards_overview_transactions_list, "field 'transactionsListView'", ListView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        T target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.transactionsListView = null;

        this.target = null;
    }
}
