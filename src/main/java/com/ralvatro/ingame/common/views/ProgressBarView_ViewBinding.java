/*
 * Gives a ProgressBarView its ProgressBar from the source layout with ButterKnife, and takes it
 * back in unbind.
 */
package com.ralvatro.ingame.common.views;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ProgressBar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ralvatro.ingame.R;

public class ProgressBarView_ViewBinding<T extends ProgressBarView> implements Unbinder {
    protected T target;

    @UiThread
    public ProgressBarView_ViewBinding(T target, View source) {
        this.target = target;

        target.progressBar = Utils.findRequiredViewAsType(source, R.id.progress_bar, "field 'progressBar'", ProgressBar.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        T target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        // The field is dropped first so the view no longer holds the bar.
        target.progressBar = null;

        // With target now null, a repeated unbind fails at the null check above.
        this.target = null;
    }
}
