/*
 * Connects the invite fragment to its layout. The constructor looks up each required view, stores
 * it in the fragment's fields, forwards input text changes to onInputChanged and routes
 * send-button clicks to onSendClicked through a debounced listener. unbind clears those fields,
 * removes both listeners and can succeed only once, since the target is null afterwards.
 */
package com.ralvatro.ingame.groups.fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ralvatro.ingame.R;

import org.apmem.tools.layouts.FlowLayout;

public class GroupInviteMembersFragment_ViewBinding<T extends GroupInviteMembersFragment> implements Unbinder {
  protected T target;

  /**
   * These keep the exact view and watcher that were attached, so unbind can remove the same
   * listener instances.
   */
  private View inputView;
  private TextWatcher inputTextWatcher;
  private View sendButtonView;

  @UiThread
  public GroupInviteMembersFragment_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // The description string names the field and the method that depend on this view, for the
    // error raised if the layout lacks it.
    view = Utils.findRequiredView(source, R.id.group_invite_members_input, "field 'inviteInputView' and method 'onInputChanged'");
    target.inviteInputView = Utils.castView(view, R.id.group_invite_members_input, "field 'inviteInputView'", AutoCompleteTextView.class);
    inputView = view;
    // Only onTextChanged forwards anything; the before- and after-change callbacks are left empty.
    inputTextWatcher = new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence p0, int p1, int p2, int p3) {
        target.onInputChanged(p0);
      }

      @Override
      public void beforeTextChanged(CharSequence p0, int p1, int p2, int p3) {
      }

      @Override
      public void afterTextChanged(Editable p0) {
      }
    };
    ((TextView) view).addTextChangedListener(inputTextWatcher);
    target.contactsList = Utils.findRequiredViewAsType(source, R.id.group_invite_members_contacts_list, "field 'contactsList'", ListView.class);
    target.selectedView = Utils.findRequiredViewAsType(source, R.id.group_invite_members_selected_view, "field 'selectedView'", FlowLayout.class);
    view = Utils.findRequiredView(source, R.id.group_invite_members_send_button, "method 'onSendClicked'");
    sendButtonView = view;
    // The debouncing listener ignores a second click that arrives before the first has been
    // handled, so a double tap calls onSendClicked only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSendClicked();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind finds the target already null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.inviteInputView = null;
    target.contactsList = null;
    target.selectedView = null;

    ((TextView) inputView).removeTextChangedListener(inputTextWatcher);
    inputTextWatcher = null;
    inputView = null;
    sendButtonView.setOnClickListener(null);
    sendButtonView = null;

    this.target = null;
  }
}
