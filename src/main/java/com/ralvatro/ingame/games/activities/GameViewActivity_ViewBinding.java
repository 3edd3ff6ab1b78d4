/*
 * Butter Knife binding for GameViewActivity: the constructor finds the progress bar, top menu and
 * pager in the given view, assigns them to the activity's fields, and forwards each pager page
 * selection to changePager; unbind reverses all of it.
 */
package com.ralvatro.ingame.games.activities;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.view.ViewPager;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ralvatro.ingame.R;
import com.ralvatro.ingame.common.helpers.SmoothViewPager;
import com.ralvatro.ingame.common.views.ProgressBarView;
import com.ralvatro.ingame.common.views.TopMenu;

public class GameViewActivity_ViewBinding<T extends GameViewActivity> implements Unbinder {
  protected T target;

  private View pagerView;
  private ViewPager.OnPageChangeListener pagerPageChangeListener;

  @UiThread
  public GameViewActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progress_bar, "field 'progressBar'", ProgressBarView.class);
    target.topMenu = Utils.findRequiredViewAsType(source, R.id.top_menu_container, "field 'topMenu'", TopMenu.class);
    // The pager is looked up once and serves both the field and the page change listener.
    view = Utils.findRequiredView(source, R.id.game_pager, "field 'pager' and method 'changePager'");
    target.pager = Utils.castView(view, R.id.game_pager, "field 'pager'", SmoothViewPager.class);
    // Kept so unbind can detach the listener after the activity's pager field is cleared.
    pagerView = view;
    pagerPageChangeListener = new ViewPager.OnPageChangeListener() {
      @Override
      public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

      }

      @Override
      public void onPageSelected(int position) {
        // Only page selection is forwarded; scrolling and scroll state changes are ignored.
        target.changePager();
      }

      @Override
      public void onPageScrollStateChanged(int state) {

      }
    };
    ((ViewPager) view).addOnPageChangeListener(pagerPageChangeListener);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind throws, because target is cleared at the end of the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.progressBar = null;
    target.topMenu = null;
    target.pager = null;

    ((ViewPager) pagerView).removeOnPageChangeListener(pagerPageChangeListener);
    pagerPageChangeListener = null;
    pagerView = null;

    this.target = null;
  }
}
