/*
 * Binds the fragment container of an AuthViewActivity's layout to its field through Butter Knife,
 * and unbind clears it; a second unbind throws.
 */
package com.ralvatro.ingame.auth.activities;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.FrameLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ralvatro.ingame.R;

public class AuthViewActivity_ViewBinding<T extends AuthViewActivity> implements Unbinder {
    protected T target;

    @UiThread
    public AuthViewActivity_ViewBinding(T target, View source) {
        this.target = target;

        // Throws, naming the field, when the source has no view with this id or that view is not a
        // FrameLayout.
        target.mFragmentContainer = Utils.findRequiredViewAsType(source, R.id.auth_fragment_container, "field 'mFragmentContainer'", FrameLayout.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        T target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.mFragmentContainer = null;

        this.target = null;
    }
}
