/*
 * Binds GroupAssignManagerFragment's assign button and member list by id, and routes button clicks
 * to onAssignClicked through ButterKnife's debouncing click listener, which drops repeat clicks in
 * quick succession. view2131624206 keeps the button so that unbind can detach that listener as
 * well as null the fields. A second unbind throws IllegalStateException.
 */
package com.ralvatro.ingame.groups.fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ralvatro.ingame.R;

public class GroupAssignManagerFragment_ViewBinding<T extends GroupAssignManagerFragment> implements Unbinder {
  protected T target;

  private View view2131624206;

  @UiThread
  public GroupAssignManagerFragment_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // The button is found once and used both for the field and for the click listener.
    view = Utils.findRequiredView(source, R.id.group_assign_manager_button, "field 'assignButton' and method 'onAssignClicked'");
    target.assignButton = Utils.castView(view, R.id.group_assign_manager_button, "field 'assignButton'", Button.class);
    view2131624206 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onAssignClicked();
      }
    });
    target.membersList = Utils.findRequiredViewAsType(source, R.id.group_assign_manager_list, "field 'membersList'", ListView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.assignButton = null;
    target.membersList = null;

    // Removing the listener stops the button from reaching the fragment through it after
    // unbinding.
    view2131624206.setOnClickListener(null);
    view2131624206 = null;

    this.target = null;
  }
}
