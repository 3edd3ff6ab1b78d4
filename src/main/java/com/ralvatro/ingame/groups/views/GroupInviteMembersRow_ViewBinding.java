/*
 * Fills the four view fields of GroupInviteMembersRow from its inflated layout and clears them
 * again on unbind.
 */
package com.ralvatro.ingame.groups.views;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ralvatro.ingame.R;

public class GroupInviteMembersRow_ViewBinding<T extends GroupInviteMembersRow> implements Unbinder {
  protected T target;

  @UiThread
  public GroupInviteMembersRow_ViewBinding(T target, View source) {
    this.target = target;

    // Each lookup throws with the quoted field name if the id is missing or the view has the wrong
    // type, so the row layout must hold all four views.
    target.displayNameView = Utils.findRequiredViewAsType(source, R.id.group_invite_member_row_name,
        "field 'displayNameView'", TextView.class);
    target.emailView = Utils.findRequiredViewAsType(source, R.id.group_invite_member_row_email, "field 'emailView'",
        TextView.class);
    target.fbLogoView = Utils.findRequiredViewAsType(source, R.id.group_invite_member_fb_logo, "field 'fbLogoView'",
        ImageView.class);
    target.checkView = Utils.findRequiredViewAsType(source, R.id.group_invite_member_row_check_view, "field 'checkView'",
        ImageView.class);
  }

  @Override @CallSuper public void unbind() {
    T target = this.target;
    // Unbinding twice throws, because the first call sets the target to null at its end.
    if (target == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }

    target.displayNameView = null;
    target.emailView = null;
    target.fbLogoView = null;
    target.checkView = null;

    this.target = null;
  }
}
