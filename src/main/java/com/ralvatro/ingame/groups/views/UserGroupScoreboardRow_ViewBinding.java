/*
 * Fills the place, points and username text view fields of UserGroupScoreboardRow from its layout
 * and nulls them on unbind.
 */
package com.ralvatro.ingame.groups.views;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ralvatro.ingame.R;

public class UserGroupScoreboardRow_ViewBinding<T extends UserGroupScoreboardRow> implements Unbinder {
  protected T target;

  @UiThread
  public UserGroupScoreboardRow_ViewBinding(T target, View source) {
    this.target = target;

    // A missing id, or a view that is not a TextView, makes the lookup throw with the field named.
    target.placeView = Utils.findRequiredViewAsType(source, R.id.user_group_scoreboard_row_place, "field 'placeView'",
        TextView.class);
    target.pointsView = Utils.findRequiredViewAsType(source, R.id.user_group_scoreboard_points, "field 'pointsView'",
        TextView.class);
    target.usernameView = Utils.findRequiredViewAsType(source, R.id.user_group_scoreboard_row_username,
        "field 'usernameView'", TextView.class);
  }

  @Override @CallSuper public void unbind() {
    T target = this.target;
    // A second unbind throws, because the target reference is already null.
    if (target == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }

    target.placeView = null;
    target.pointsView = null;
    target.usernameView = null;

    this.target = null;
  }
}
