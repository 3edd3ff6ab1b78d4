/*
 * Connects EditUserGroupActivity to its layout. The constructor finds the pager, top menu and
 * progress bar, assigns them to the activity's fields, and attaches a listener that passes each
 * selected page index to onPageChange. unbind clears the fields and detaches the listener, and it
 * throws if run a second time.
 */
package com.ralvatro.ingame.groups.activities;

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

public class EditUserGroupActivity_ViewBinding<T extends EditUserGroupActivity> implements Unbinder {
  protected T target;

  /**
   * Kept so unbind can detach the listener after the activity's pager field has been cleared.
   */
  private View pagerView;
  private ViewPager.OnPageChangeListener pagerPageChangeListener;

  @UiThread
  public EditUserGroupActivity_ViewBinding(final T target, View source) {
    this.target = target;

    // One lookup serves both the field and the listener; missing views make these required lookups
    // fail with the quoted field description.
    View view = Utils.findRequiredView(source, R.id.edit_user_group_pager, "field 'pager' and method 'onPageChange'");
    target.pager = Utils.castView(view, R.id.edit_user_group_pager, "field 'pager'", SmoothViewPager.class);
    pagerView = view;
    pagerPageChangeListener = new ViewPager.OnPageChangeListener() {
      @Override
      public void onPageScrollStateChanged(int state) {

      }

      @Override
      public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

      }

      @Override
      public void onPageSelected(int position) {
        // Only selection is forwarded, which onPageChange uses to load contacts when the
        // add-members panel is shown.
        target.onPageChange(position);
      }
    };
    ((ViewPager) view).addOnPageChangeListener(pagerPageChangeListener);
    target.topMenu = Utils.findRequiredViewAsType(source, R.id.top_menu_container, "field 'topMenu'", TopMenu.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progress_bar, "field 'progressBar'", ProgressBarView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // The target is cleared at the end of the first call, so a second call fails here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.pager = null;
    target.topMenu = null;
    target.progressBar = null;

    ((ViewPager) pagerView).removeOnPageChangeListener(pagerPageChangeListener);
    pagerPageChangeListener = null;
    pagerView = null;

    this.target = null;
  }
}
