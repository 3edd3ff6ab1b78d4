/*
 * Connects a GameFooterView to its child views: the constructor looks up each bound id under
 * source, stores the view in the matching field and attaches click listeners that call the
 * footer's four click handlers. Each clickable view is also kept in one of the four view fields so
 * unbind can detach its listener. unbind undoes all of this and can run only once.
 * ButterKnife.bind in GameFooterView.onFinishInflate is what runs the constructor, and the footer
 * logs any exception it throws.
 */
package com.ralvatro.ingame.games.views;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ralvatro.ingame.R;

public class GameFooterView_ViewBinding<T extends GameFooterView> implements Unbinder {
  /**
   * The footer being bound; set to null at the end of unbind, which is how a second unbind is
   * detected.
   */
  protected T target;

  /**
   * The more-coins button, held so unbind can remove its listener.
   */
  private View view2131624179;

  /**
   * The instant-win buy button, held so unbind can remove its listener.
   */
  private View view2131624177;

  /**
   * The help view, held so unbind can remove its listener.
   */
  private View view2131624180;

  /**
   * The double-down buy button, held so unbind can remove its listener.
   */
  private View view2131624175;

  @UiThread
  public GameFooterView_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws if the id is not found under source; the quoted text names the
    // field, and any handler, in that error message.
    target.coinsRemainingWrapper = Utils.findRequiredView(source, R.id.game_footer_view_coins_remaining_wrapper, "field 'coinsRemainingWrapper'");
    // findRequiredViewAsType also checks that the view is a TextView and fails otherwise.
    target.instantWinsCountView = Utils.findRequiredViewAsType(source, R.id.game_view_footer_instant_wins_count, "field 'instantWinsCountView'", TextView.class);
    target.pointsView = Utils.findRequiredViewAsType(source, R.id.game_footer_view_points, "field 'pointsView'", TextView.class);
    target.coinsCountWrapper = Utils.findRequiredView(source, R.id.game_view_footer_coins_count_wrapper, "field 'coinsCountWrapper'");
    target.doubleDownPriceView = Utils.findRequiredViewAsType(source, R.id.game_footer_view_dd_price, "field 'doubleDownPriceView'", TextView.class);
    target.coinsRemainingLabel = Utils.findRequiredViewAsType(source, R.id.game_footer_view_coins_remaining, "field 'coinsRemainingLabel'", TextView.class);
    target.coinsCountView = Utils.findRequiredViewAsType(source, R.id.game_view_footer_coins_count, "field 'coinsCountView'", TextView.class);
    view = Utils.findRequiredView(source, R.id.game_footer_view_more_coins_button, "field 'getMoreCoinsButton' and method 'onGetMoreCoinsClick'");
    target.getMoreCoinsButton = view;
    view2131624179 = view;
    // DebouncingOnClickListener ignores rapid repeat clicks, so a quick double tap runs the
    // handler only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onGetMoreCoinsClick();
      }
    });
    target.instantWinsWrapper = Utils.findRequiredView(source, R.id.game_view_footer_instant_wins_count_wrapper, "field 'instantWinsWrapper'");
    view = Utils.findRequiredView(source, R.id.game_footer_view_get_iw_button, "field 'getInstantWinButton' and method 'onInstantWinClick'");
    target.getInstantWinButton = view;
    view2131624177 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onInstantWinClick();
      }
    });
    target.instantWinPriceView = Utils.findRequiredViewAsType(source, R.id.game_footer_view_iw_price, "field 'instantWinPriceView'", TextView.class);
    target.doubleDownsCountView = Utils.findRequiredViewAsType(source, R.id.game_view_footer_double_downs_count, "field 'doubleDownsCountView'", TextView.class);
    view = Utils.findRequiredView(source, R.id.game_footer_view_help, "field 'helpView' and method 'onHelpClick'");
    // The help view is needed as a plain View for the listener and as a TextView for the field, so
    // it is found once and then cast.
    target.helpView = Utils.castView(view, R.id.game_footer_view_help, "field 'helpView'", TextView.class);
    view2131624180 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onHelpClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.game_footer_view_get_dd_button, "field 'getDoubleDownButton' and method 'onDoubleDownClick'");
    target.getDoubleDownButton = view;
    view2131624175 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onDoubleDownClick();
      }
    });
    target.topBarView = Utils.findRequiredView(source, R.id.game_footer_view_top_bar, "field 'topBarView'");
    target.contentView = Utils.findRequiredView(source, R.id.game_footer_view_content, "field 'contentView'");
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind throws, because target is cleared at the end of the first one.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // Clearing the fields drops the footer's references to its child views.
    target.coinsRemainingWrapper = null;
    target.instantWinsCountView = null;
    target.pointsView = null;
    target.coinsCountWrapper = null;
    target.doubleDownPriceView = null;
    target.coinsRemainingLabel = null;
    target.coinsCountView = null;
    target.getMoreCoinsButton = null;
    target.instantWinsWrapper = null;
    target.getInstantWinButton = null;
    target.instantWinPriceView = null;
    target.doubleDownsCountView = null;
    target.helpView = null;
    target.getDoubleDownButton = null;
    target.topBarView = null;
    target.contentView = null;

    // Detaching the listeners stops the views from calling back into the footer.
    view2131624179.setOnClickListener(null);
    view2131624179 = null;
    view2131624177.setOnClickListener(null);
    view2131624177 = null;
    view2131624180.setOnClickListener(null);
    view2131624180 = null;
    view2131624175.setOnClickListener(null);
    view2131624175 = null;

    this.target = null;
  }
}
