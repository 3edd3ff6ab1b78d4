/*
 * Assigns EditGroupMenuFragment's list and header fields from views found by id in the inflated
 * layout, and nulls them again on unbind. The constructor fails if either view is missing or of
 * another type. unbind may run only once: a second call throws IllegalStateException because
 * target is already null.
 */
package com.ralvatro.ingame.groups.fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ralvatro.ingame.R;

public class EditGroupMenuFragment_ViewBinding<T extends EditGroupMenuFragment> implements Unbinder {
  protected T target;

  @UiThread
  public EditGroupMenuFragment_ViewBinding(T target, View source) {
    this.target = target;

    target.menuListView = Utils.findRequiredViewAsType(source, R.id.edit_user_group_menu_list, "field 'menuListView'", ListView.class);
    target.headerView = Utils.findRequiredViewAsType(source, R.id.edit_user_group_menu_header, "field 'headerView'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.menuListView = null;
    target.headerView = null;

    this.target = null;
  }
}
