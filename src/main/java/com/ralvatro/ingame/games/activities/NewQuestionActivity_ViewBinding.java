/*
 * Hands the question activity its FrameLayout container with ButterKnife and clears it on unbind.
 * A second unbind throws, because the target is cleared.
 */
package com.ralvatro.ingame.games.activities;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.FrameLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ralvatro.ingame.R;

public class NewQuestionActivity_ViewBinding<T extends NewQuestionActivity> implements Unbinder {
    protected T target;

    @UiThread
    public NewQuestionActivity_ViewBinding(T target, View source) {
        this.target = target;

        // The container must exist in the layout as a FrameLayout, or the lookup throws naming
        // field 'container'.
        target.container = Utils.findRequiredViewAsType(source, R.id.container, "field 'container'", FrameLayout.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        T target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.container = null;

        this.target = null;
    }
}
