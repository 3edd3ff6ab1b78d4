/*
 * Finds GroupDetailsFragment's manager name, rules and leave button views by id and assigns them
 * to its fields, failing if any is missing or of another type. The leave button also gets a
 * debouncing click listener that calls onLeaveGroupClicked. view2131624212 holds that button so
 * unbind can remove the listener after nulling the three fields. unbind throws
 * IllegalStateException on a second call.
 */
package com.ralvatro.ingame.groups.fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ralvatro.ingame.R;

public class GroupDetailsFragment_ViewBinding<T extends GroupDetailsFragment> implements Unbinder {
  protected T target;

  private View view2131624212;

  @UiThread
  public GroupDetailsFragment_ViewBinding(final T target, View source) {
    this.target = target;

    target.managerNameView = Utils.findRequiredViewAsType(source, R.id.group_details_manager_name, "field 'managerNameView'", TextView.class);
    target.rulesView = Utils.findRequiredViewAsType(source, R.id.group_details_rules, "field 'rulesView'", TextView.class);
    View view;
    view = Utils.findRequiredView(source, R.id.group_details_leave_group_button, "field 'leaveGroupButton' and method 'onLeaveGroupClicked'");
    target.leaveGroupButton = Utils.castView(view, R.id.group_details_leave_group_button, "field 'leaveGroupButton'", Button.class);
    view2131624212 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onLeaveGroupClicked();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.managerNameView = null;
    target.rulesView = null;
    target.leaveGroupButton = null;

    // Without this, the button's listener would still hold the target after unbinding.
    view2131624212.setOnClickListener(null);
    view2131624212 = null;

    this.target = null;
  }
}
