/*
 * A ViewPager whose touch handling can be switched off with setSwipeEnabled; swiping starts
 * enabled in both constructors.
 */
package com.ralvatro.ingame.groups.helpers;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class CreateUserGroupViewPager extends ViewPager {

  private boolean swipeEnabled;

  public CreateUserGroupViewPager(Context context, AttributeSet attrs) {
    super(context, attrs);

    swipeEnabled = true;
  }

  public CreateUserGroupViewPager(Context context) {
    super(context);

    swipeEnabled = true;
  }

  public boolean isSwipeEnabled() {
    return swipeEnabled;
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    // When swiping is off, both touch methods return false, so the pager neither takes touches
    // from its children nor drags pages. Page changes through setCurrentItem still work.
    return swipeEnabled ? super.onTouchEvent(event) : false;
  }

  @Override
  public boolean onInterceptTouchEvent(MotionEvent event) {
    return swipeEnabled ? super.onInterceptTouchEvent(event) : false;
  }

  public void setSwipeEnabled(boolean enabled) {
    this.swipeEnabled = enabled;
  }
}
