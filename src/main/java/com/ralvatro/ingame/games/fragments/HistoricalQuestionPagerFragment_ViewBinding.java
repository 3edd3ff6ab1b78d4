/*
 * Connects the pager view of HistoricalQuestionPagerFragment to its field and to its page-selected
 * handler, and undoes both on unbind. The constructor looks the view up, casts it to
 * SmoothViewPager and adds a listener that forwards only onPageSelected, and unbind reverses each
 * step.
 */
package com.ralvatro.ingame.games.fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.view.ViewPager;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ralvatro.ingame.R;
import com.ralvatro.ingame.common.helpers.SmoothViewPager;

public class HistoricalQuestionPagerFragment_ViewBinding<T extends HistoricalQuestionPagerFragment> implements Unbinder {
  protected T target;

  private View pagerView;

  private ViewPager.OnPageChangeListener pagerOnPageChangeListener;

  @UiThread
  public HistoricalQuestionPagerFragment_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // Fails with a message naming the field and the method if the layout lacks the pager id.
    view = Utils.findRequiredView(source, R.id.historical_question_pager, "field 'pager' and method 'onPageSelected'");
    target.pager = Utils.castView(view, R.id.historical_question_pager, "field 'pager'", SmoothViewPager.class);
    pagerView = view;
    pagerOnPageChangeListener = new ViewPager.OnPageChangeListener() {
      @Override
      public void onPageScrolled(int arg0, float arg1, int arg2) {
      }

      @Override
      public void onPageScrollStateChanged(int arg0) {
      }

      @Override
      public void onPageSelected(int position) {
        target.onPageSelected(position);
      }
    };
    ((ViewPager) view).addOnPageChangeListener(pagerOnPageChangeListener);
  }

  @CallSuper
  @Override
  public void unbind() {
    T target = this.target;
    // A second unbind throws, because target is cleared at the end of the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // Clearing the field and removing the listener stop page changes from reaching the fragment
    // after unbinding.
    target.pager = null;

    ((ViewPager) pagerView).removeOnPageChangeListener(pagerOnPageChangeListener);
    pagerOnPageChangeListener = null;
    pagerView = null;

    this.target = null;
  }
}
