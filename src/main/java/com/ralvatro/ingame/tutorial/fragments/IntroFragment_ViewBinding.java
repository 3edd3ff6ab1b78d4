/*
 * Attaches the intro page's TextView to its fragment with ButterKnife and clears it on unbind, so
 * the fragment's view can be released.
 */
package com.ralvatro.ingame.tutorial.fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ralvatro.ingame.R;

public class IntroFragment_ViewBinding<T extends IntroFragment> implements Unbinder {
    protected T target;

    @UiThread
    public IntroFragment_ViewBinding(T target, View source) {
        this.target = target;

        // intro_item_text must be a TextView in the fragment's view, or this throws.
        target.textView = Utils.findRequiredViewAsType(source, R.id.intro_item_text, "field 'textView'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        T target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.textView = null;

        this.target = null;
    }
}
