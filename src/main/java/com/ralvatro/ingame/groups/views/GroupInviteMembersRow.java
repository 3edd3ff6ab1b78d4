/*
 * A list row for choosing people to invite, with a name, a subtitle, a check mark and a logo. The
 * subtitle shows the username when one is set and otherwise the email address. The logo appears
 * only with a username, and both are recomputed whenever either value changes. The view fields are
 * bound in onFinishInflate, so the setters work only after inflation has finished.
 */
package com.ralvatro.ingame.groups.views;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.ralvatro.ingame.R;

public class GroupInviteMembersRow extends RelativeLayout {

  @BindView(R.id.group_invite_member_row_check_view) protected ImageView checkView;
  @BindView(R.id.group_invite_member_row_name) protected TextView displayNameView;
  @BindView(R.id.group_invite_member_row_email) protected TextView emailView;
  @BindView(R.id.group_invite_member_fb_logo) protected ImageView fbLogoView;

  private String displayName;
  private String emailAddress;
  private boolean isChecked;
  private String username;

  public GroupInviteMembersRow(Context context) {
    this(context, null);
  }

  public GroupInviteMembersRow(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public GroupInviteMembersRow(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    // As a ViewGroup, RelativeLayout skips its own drawing by default; this turns drawing back on.
    setWillNotDraw(false);
  }

  private void updateFbLogoVisibility() {
    fbLogoView.setVisibility(TextUtils.isEmpty(username) ? GONE : VISIBLE);
  }

  private void updateSubtitle() {
    // With a null or empty username the email is shown. Once a username is set it replaces the
    // email and the logo becomes visible.
    emailView.setText(TextUtils.isEmpty(username) ? emailAddress : username);
  }

  @Override
  protected void onFinishInflate() {
    super.onFinishInflate();

    ButterKnife.bind(this);
  }

  public void setChecked(boolean checked) {
    this.isChecked = checked;

    checkView.setVisibility(checked ? VISIBLE : GONE);
  }

  public void setDisplayName(String displayName) {
    this.displayName = displayName;

    this.displayNameView.setText(displayName);
  }

  public void setEmailAddress(String emailAddress) {
    this.emailAddress = emailAddress;

    updateSubtitle();
    updateFbLogoVisibility();
  }

  public void setUsername(String username) {
    this.username = username;

    updateSubtitle();
    updateFbLogoVisibility();
  }
}
