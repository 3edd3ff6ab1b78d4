/*
 * Sets the countdown fragment's RelativeLayout from its view with ButterKnife, and nulls it in
 * unbind. The target is nulled too, so the fragment is not held after unbind.
 */
package com.ralvatro.ingame.games.fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ralvatro.ingame.R;

public class QuestionCountdownFragment_ViewBinding<T extends QuestionCountdownFragment> implements Unbinder {
    protected T target;

    @UiThread
    public QuestionCountdownFragment_ViewBinding(T target, View source) {
        this.target = target;

        // Throws if question_countdown_layout is absent or is not a RelativeLayout.
        target.relativeLayout = Utils.findRequiredViewAsType(source, R.id.question_countdown_layout, "field 'relativeLayout'", RelativeLayout.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        T target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.relativeLayout = null;

        this.target = null;
    }
}
