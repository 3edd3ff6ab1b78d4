/*
 * Connects the activity's annotated view fields to the laid-out views and later clears them. The
 * constructor looks up twelve ids in the source view and assigns each typed view to the matching
 * field on the target. unbind sets those same fields back to null and drops the target. A second
 * call to unbind throws, because the target is already gone.
 */
package com.ralvatro.ingame.games.activities;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.android.volley.toolbox.NetworkImageView;
import com.ralvatro.ingame.R;
import com.ralvatro.ingame.common.views.TopMenu;

public class InstantWinPrizeWinnerActivity_ViewBinding<T extends InstantWinPrizeWinnerActivity> implements Unbinder {
  protected T target;

  /**
   * Utils.findRequiredViewAsType fails with an exception naming the field if an id is missing from
   * source or its view has the wrong class, so a layout mismatch surfaces here.
   */
  @UiThread
  public InstantWinPrizeWinnerActivity_ViewBinding(T target, View source) {
    this.target = target;

    target.prizeWinnerMesssage = Utils.findRequiredViewAsType(source, R.id.instant_win_prize_winner_message, "field 'prizeWinnerMesssage'", TextView.class);
    target.prizeWinnerImage = Utils.findRequiredViewAsType(source, R.id.instant_win_prize_winner_image, "field 'prizeWinnerImage'", NetworkImageView.class);
    target.seasonPrizePoints = Utils.findRequiredViewAsType(source, R.id.prizeboard_group_header_season_points, "field 'seasonPrizePoints'", TextView.class);
    target.gamePrizeCount = Utils.findRequiredViewAsType(source, R.id.prizeboard_group_header_count, "field 'gamePrizeCount'", TextView.class);
    target.gamePrizeMessage = Utils.findRequiredViewAsType(source, R.id.prizeboard_footer_row_message, "field 'gamePrizeMessage'", TextView.class);
    target.gamePrizeName = Utils.findRequiredViewAsType(source, R.id.prizeboard_group_header_prizename, "field 'gamePrizeName'", TextView.class);
    target.prizeWinnerList = Utils.findRequiredViewAsType(source, R.id.instant_win_prize_winner_list_container, "field 'prizeWinnerList'", RelativeLayout.class);
    target.prizeWinnerCongratUserName = Utils.findRequiredViewAsType(source, R.id.instant_win_prize_winner_congrat_username, "field 'prizeWinnerCongratUserName'", TextView.class);
    target.prizeWinnerCongrat = Utils.findRequiredViewAsType(source, R.id.instant_win_prize_winner_congrat, "field 'prizeWinnerCongrat'", RelativeLayout.class);
    target.topMenu = Utils.findRequiredViewAsType(source, R.id.top_menu_container, "field 'topMenu'", TopMenu.class);
    target.seasonPrizeName = Utils.findRequiredViewAsType(source, R.id.prizeboard_group_header_season_prizename, "field 'seasonPrizeName'", TextView.class);
    target.prizeLogo = Utils.findRequiredViewAsType(source, R.id.prizeboard_group_header_logo, "field 'prizeLogo'", NetworkImageView.class);
  }

  /**
   * Releases the view references so the activity no longer holds onto its views after unbinding.
   */
  @Override
  @CallSuper public void unbind() {
    T target = this.target;
    // A null target means unbind already ran; throwing here makes a double unbind fail loudly
    // instead of passing silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.prizeWinnerMesssage = null;
    target.prizeWinnerImage = null;
    target.seasonPrizePoints = null;
    target.gamePrizeCount = null;
    target.gamePrizeMessage = null;
    target.gamePrizeName = null;
    target.prizeWinnerList = null;
    target.prizeWinnerCongratUserName = null;
    target.prizeWinnerCongrat = null;
    target.topMenu = null;
    target.seasonPrizeName = null;
    target.prizeLogo = null;

    // Clearing the target last is what makes any later unbind call hit the check above.
    this.target = null;
  }
}
