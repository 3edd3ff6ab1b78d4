/*
 * Binds a ModalActivity's modal container view to its field through Butter Knife; unbind clears
 * both the field and the target, so calling it twice throws.
 */
package com.ralvatro.ingame.common.activities;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.FrameLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ralvatro.ingame.R;

public class ModalActivity_ViewBinding<T extends ModalActivity> implements Unbinder {
    protected T target;

    @UiThread
    public ModalActivity_ViewBinding(T target, View source) {
        this.target = target;

        // Throws, naming the field, if the source lacks this id or the view is not a FrameLayout.
        target.container = Utils.findRequiredViewAsType(source, R.id.modal_container, "field 'container'", FrameLayout.class);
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
