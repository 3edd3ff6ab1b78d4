/*
 * Binds the separator's TextView with ButterKnife and releases it again. The constructor finds the
 * view in the source layout and stores it on the target. unbind clears that field and then the
 * target, so a second unbind throws an IllegalStateException.
 */
package com.ralvatro.ingame.common.views;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ralvatro.ingame.R;

public class MenuListItemSeparator_ViewBinding<T extends MenuListItemSeparator> implements Unbinder {
    protected T target;

    @UiThread
    public MenuListItemSeparator_ViewBinding(T target, View source) {
        this.target = target;

        // findRequiredViewAsType throws if the id is missing from the layout or the view is not a
        // TextView.
        target.separatorTextView = Utils.findRequiredViewAsType(source, R.id.menu_list_item_separator_text, "field 'separatorTextView'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        T target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.separatorTextView = null;

        this.target = null;
    }
}
