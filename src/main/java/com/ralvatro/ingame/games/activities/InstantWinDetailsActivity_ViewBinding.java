/*
 * Butter Knife binding for InstantWinDetailsActivity: the constructor finds eight required views
 * by id in the given view and assigns them to the activity's fields, and unbind sets those fields
 * back to null.
 */
package com.ralvatro.ingame.games.activities;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.android.volley.toolbox.NetworkImageView;
import com.ralvatro.ingame.R;
import com.ralvatro.ingame.common.views.TopMenu;

public class InstantWinDetailsActivity_ViewBinding<T extends InstantWinDetailsActivity> implements Unbinder {
  protected T target;

  @UiThread
  public InstantWinDetailsActivity_ViewBinding(T target, View source) {
    this.target = target;

    // Each lookup requires a view with this id and type; if it is missing or of the wrong type,
    // the lookup fails with an error naming the quoted field.
    target.prizeLogo = Utils.findRequiredViewAsType(source, R.id.prizeboard_group_header_logo, "field 'prizeLogo'", NetworkImageView.class);
    target.seasonPrizePoints = Utils.findRequiredViewAsType(source, R.id.prizeboard_group_header_season_points, "field 'seasonPrizePoints'", TextView.class);
    target.gamePrizeCount = Utils.findRequiredViewAsType(source, R.id.prizeboard_group_header_count, "field 'gamePrizeCount'", TextView.class);
    target.gamePrizeMessage = Utils.findRequiredViewAsType(source, R.id.prizeboard_footer_row_message, "field 'gamePrizeMessage'", TextView.class);
    target.detailsMessage = Utils.findRequiredViewAsType(source, R.id.instant_win_details_message, "field 'detailsMessage'", TextView.class);
    target.seasonPrizeName = Utils.findRequiredViewAsType(source, R.id.prizeboard_group_header_season_prizename, "field 'seasonPrizeName'", TextView.class);
    target.gamePrizeName = Utils.findRequiredViewAsType(source, R.id.prizeboard_group_header_prizename, "field 'gamePrizeName'", TextView.class);
    target.topMenu = Utils.findRequiredViewAsType(source, R.id.top_menu_container, "field 'topMenu'", TopMenu.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // Calling unbind twice throws, because target is cleared at the end of the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.prizeLogo = null;
    target.seasonPrizePoints = null;
    target.gamePrizeCount = null;
    target.gamePrizeMessage = null;
    target.detailsMessage = null;
    target.seasonPrizeName = null;
    target.gamePrizeName = null;
    target.topMenu = null;

    // Clearing target marks these bindings as released, which the check above relies on.
    this.target = null;
  }
}
