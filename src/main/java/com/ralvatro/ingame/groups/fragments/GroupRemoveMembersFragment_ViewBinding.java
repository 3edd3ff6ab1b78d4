/*
 * Connects GroupRemoveMembersFragment to its inflated view. The constructor fills the button and
 * list fields and routes button clicks to onRemoveClicked, and unbind undoes all of it.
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

public class GroupRemoveMembersFragment_ViewBinding<T extends GroupRemoveMembersFragment> implements Unbinder {
  protected T target;

  private View removeButtonView;

  @UiThread
  public GroupRemoveMembersFragment_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws with the quoted description if the id is absent, so the layout must
    // contain both views.
    view = Utils.findRequiredView(source, R.id.group_remove_members_button,
        "field 'removeButton' and method 'onRemoveClicked'");
    target.removeButton = Utils.castView(view, R.id.group_remove_members_button, "field 'removeButton'", Button.class);
    removeButtonView = view;
    // The debouncing listener drops a click that follows another too closely, which keeps a quick
    // double tap from calling onRemoveClicked twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View clickedView) {
        target.onRemoveClicked();
      }
    });
    target.membersList = Utils.findRequiredViewAsType(source, R.id.group_remove_members_list,
        "field 'membersList'", ListView.class);
  }

  @Override @CallSuper public void unbind() {
    T target = this.target;
    // A second unbind call throws, because the first one already cleared the target.
    if (target == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }

    target.removeButton = null;
    target.membersList = null;

    removeButtonView.setOnClickListener(null);
    removeButtonView = null;

    this.target = null;
  }
}
