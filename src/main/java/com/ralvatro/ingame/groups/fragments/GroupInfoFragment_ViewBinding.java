/*
 * Looks up GroupInfoFragment's button and two text fields by id, assigns them to its fields and
 * attaches their handlers. The button gets a debouncing click listener that calls
 * onFriendsButtonClicked, and each field gets a focus listener that calls onGroupNameFocusChanged
 * or onRulesFocusChanged. Each view is also kept in its own view-numbered field so unbind can
 * detach the listener it was given. A lookup fails if a view is missing or of another type, and a
 * second unbind throws IllegalStateException.
 */
package com.ralvatro.ingame.groups.fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ralvatro.ingame.R;

public class GroupInfoFragment_ViewBinding<T extends GroupInfoFragment> implements Unbinder {
  protected T target;

  private View view2131624218;

  private View view2131624215;

  private View view2131624217;

  @UiThread
  public GroupInfoFragment_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // The same found view serves as both the field and the listener's host, so they always refer
    // to one widget.
    view = Utils.findRequiredView(source, R.id.group_info_friends_button, "field 'friendsButton' and method 'onFriendsButtonClicked'");
    target.friendsButton = Utils.castView(view, R.id.group_info_friends_button, "field 'friendsButton'", Button.class);
    view2131624218 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onFriendsButtonClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.group_info_group_name, "field 'groupName' and method 'onGroupNameFocusChanged'");
    target.groupName = Utils.castView(view, R.id.group_info_group_name, "field 'groupName'", AutoCompleteTextView.class);
    view2131624215 = view;
    // The focus flag p1 is dropped, so the handler runs on both gaining and losing focus.
    view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
      @Override
      public void onFocusChange(View p0, boolean p1) {
        target.onGroupNameFocusChanged();
      }
    });
    view = Utils.findRequiredView(source, R.id.group_info_rules, "field 'rulesAndPrizes' and method 'onRulesFocusChanged'");
    target.rulesAndPrizes = Utils.castView(view, R.id.group_info_rules, "field 'rulesAndPrizes'", EditText.class);
    view2131624217 = view;
    // As with the name field, the handler runs on every focus change of the rules field, in either
    // direction.
    view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
      @Override
      public void onFocusChange(View p0, boolean p1) {
        target.onRulesFocusChanged();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.friendsButton = null;
    target.groupName = null;
    target.rulesAndPrizes = null;

    // Each view has the same kind of listener removed that it was given: a click listener for the
    // button, focus listeners for the fields.
    view2131624218.setOnClickListener(null);
    view2131624218 = null;
    view2131624215.setOnFocusChangeListener(null);
    view2131624215 = null;
    view2131624217.setOnFocusChangeListener(null);
    view2131624217 = null;

    this.target = null;
  }
}
