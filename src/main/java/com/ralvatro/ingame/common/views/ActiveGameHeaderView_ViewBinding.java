/*
 * ButterKnife binding for ActiveGameHeaderView. The constructor looks up each annotated child by
 * id inside the given view and assigns it to the target's field, and unbind sets those fields back
 * to null. The target is held until unbind, and a binding can be unbound only once.
 */
package com.ralvatro.ingame.common.views;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.androidnetworking.widget.ANImageView;
import com.ralvatro.ingame.R;

public class ActiveGameHeaderView_ViewBinding<T extends ActiveGameHeaderView> implements Unbinder {
  protected T target;

  @UiThread
  public ActiveGameHeaderView_ViewBinding(T target, View view) {
    this.target = target;

    // findRequiredView throws when the id is missing from the view, and the description names the
    // field in that error. The typed variants below also cast the view to the given class.
    target.topBar = Utils.findRequiredView(view, R.id.game_view_topbar, "field 'topBar'");
    target.teamName = Utils.findRequiredViewAsType(view, R.id.game_view_team_name, "field 'teamName'", TextView.class);
    target.opponentName = Utils.findRequiredViewAsType(view, R.id.game_view_opponent, "field 'opponentName'", TextView.class);
    target.pendingTextView = Utils.findRequiredViewAsType(view, R.id.pending_question_row_text, "field 'pendingTextView'", TextView.class);
    target.gameDate = Utils.findRequiredViewAsType(view, R.id.game_view_datetime, "field 'gameDate'", TextView.class);
    target.teamCity = Utils.findRequiredViewAsType(view, R.id.game_view_team_city, "field 'teamCity'", TextView.class);
    target.spinnerView = Utils.findRequiredViewAsType(view, R.id.pending_question_row_spinner, "field 'spinnerView'", ImageView.class);
    target.bottomBar = Utils.findRequiredView(view, R.id.game_view_bottombar, "field 'bottomBar'");
    target.logoImage = Utils.findRequiredViewAsType(view, R.id.game_view_team_logo, "field 'logoImage'", ANImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind finds target already null and throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.topBar = null;
    target.teamName = null;
    target.opponentName = null;
    target.pendingTextView = null;
    target.gameDate = null;
    target.teamCity = null;
    target.spinnerView = null;
    target.bottomBar = null;
    target.logoImage = null;

    // The target is dropped last, so the check above catches repeated calls.
    this.target = null;
  }
}
