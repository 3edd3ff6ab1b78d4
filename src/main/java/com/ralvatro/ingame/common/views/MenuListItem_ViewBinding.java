/*
 * Attaches the menu item's TextView to its target with ButterKnife and detaches it in unbind.
 * Target is cleared last, so calling unbind twice throws.
 */
package com.ralvatro.ingame.common.views;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ralvatro.ingame.R;

public class MenuListItem_ViewBinding<T extends MenuListItem> implements Unbinder {
    protected T target;

    @UiThread
    public MenuListItem_ViewBinding(T target, View source) {
        this.target = target;

        // A missing view or one of the wrong type throws, and the message names field 'textView'.
        target.textView = Utils.findRequiredViewAsType(source, R.id.menu_list_item_text, "field 'textView'", TextView.class);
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
