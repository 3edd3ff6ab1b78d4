/*
 * Connects CreateUserGroupActivity to its layout. The constructor looks up the top menu and the
 * pager, assigns them to the activity's fields and attaches a page-change listener that forwards
 * each selected page index to onPageChange. unbind undoes this and may run only once.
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
import com.ralvatro.ingame.common.views.TopMenu;

public class CreateUserGroupActivity_ViewBinding<T extends CreateUserGroupActivity> implements Unbinder {
  protected T target;

  /**
   * The pager and its listener are kept here so unbind can detach the listener after the
   * activity's pager field has been cleared.
   */
  private View pagerView;
  private ViewPager.OnPageChangeListener pagerPageChangeListener;

  @UiThread
  public CreateUserGroupActivity_ViewBinding(final T target, View source) {
    this.target = target;

    target.topMenu = Utils.findRequiredViewAsType(source, R.id.top_menu_container, "field 'topMenu'", TopMenu.class);
    // One lookup serves both the field and the listener; the required-view lookup fails with the
    // quoted description if the id is absent from the layout.
    View view = Utils.findRequiredView(source, R.id.create_user_group_pager, "field 'pager' and method 'onPageChange'");
    target.pager = Utils.castView(view, R.id.create_user_group_pager, "field 'pager'", SmoothViewPager.class);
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
        // Only selection is forwarded; the scroll callbacks are left empty.
        target.onPageChange(position);
      }
    };
    ((ViewPager) view).addOnPageChangeListener(pagerPageChangeListener);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second call throws here, since target is cleared at the end of the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.topMenu = null;
    target.pager = null;

    ((ViewPager) pagerView).removeOnPageChangeListener(pagerPageChangeListener);
    pagerPageChangeListener = null;
    pagerView = null;

    this.target = null;
  }
}
