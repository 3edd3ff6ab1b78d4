/*
 * Attaches ActiveGamesRow's six view fields to their ids in the source view and nulls them on
 * unbind. backgroundView is found with findRequiredView because it is declared as a plain View;
 * the other five are cast to their declared types. Any missing id fails at bind time, and the
 * field name appears in the message.
 */
package com.ralvatro.ingame.games.views;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.android.volley.toolbox.NetworkImageView;
import com.ralvatro.ingame.R;

public class ActiveGamesRow_ViewBinding<T extends ActiveGamesRow> implements Unbinder {
  protected T target;

  @UiThread
  public ActiveGamesRow_ViewBinding(T target, View source) {
    this.target = target;

    target.playPauseButton = Utils.findRequiredViewAsType(source, R.id.active_games_play_pause_button, "field 'playPauseButton'", ImageView.class);
    target.gameStart = Utils.findRequiredViewAsType(source, R.id.active_games_row_start, "field 'gameStart'", TextView.class);
    target.backgroundView = Utils.findRequiredView(source, R.id.active_games_row_background, "field 'backgroundView'");
    target.gameVs = Utils.findRequiredViewAsType(source, R.id.active_games_row_vs, "field 'gameVs'", TextView.class);
    target.gameHomeTeam = Utils.findRequiredViewAsType(source, R.id.active_games_row_teamname, "field 'gameHomeTeam'", TextView.class);
    target.gameLogo = Utils.findRequiredViewAsType(source, R.id.active_games_row_logo, "field 'gameLogo'", NetworkImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    // The target is cleared last, so calling unbind a second time throws.
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.playPauseButton = null;
    target.gameStart = null;
    target.backgroundView = null;
    target.gameVs = null;
    target.gameHomeTeam = null;
    target.gameLogo = null;

    this.target = null;
  }
}
