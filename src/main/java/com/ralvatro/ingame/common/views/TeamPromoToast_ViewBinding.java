/*
 * ButterKnife binding for TeamPromoToast that finds the title, message, bubble and background
 * views by id, assigns them to the toast's fields, and wires the background touch to touchedBg and
 * the close icon click to close. The two listener views are kept in private fields so unbind can
 * detach their listeners as well as null the toast's fields.
 */
package com.ralvatro.ingame.common.views;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ralvatro.ingame.R;

public class TeamPromoToast_ViewBinding<T extends TeamPromoToast> implements Unbinder {
  protected T target;

  private View promoBgView;
  private View promoCloseView;

  @UiThread
  public TeamPromoToast_ViewBinding(T target, View source) {
    this.target = target;

    View view;
    target.messageView = Utils.findRequiredViewAsType(source, R.id.team_promo_toast_message, "field 'messageView'", TextView.class);
    target.bubbleTop = Utils.findRequiredViewAsType(source, R.id.bubble_top, "field 'bubbleTop'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.promo_bg, "field 'bgView' and method 'touchedBg'");
    target.bgView = view;
    promoBgView = view;
    // touchedBg's return value decides whether the touch is consumed.
    view.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View p0, MotionEvent p1) {
        return target.touchedBg();
      }
    });
    target.titleView = Utils.findRequiredViewAsType(source, R.id.team_promo_toast_title, "field 'titleView'", TextView.class);
    view = Utils.findRequiredView(source, R.id.promo_close, "method 'close'");
    promoCloseView = view;
    // DebouncingOnClickListener drops rapid repeat clicks, so close is not run twice from a double
    // tap.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.close();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.messageView = null;
    target.bubbleTop = null;
    target.bgView = null;
    target.titleView = null;

    // Removing the listeners stops the detached views from calling back into an unbound toast.
    promoBgView.setOnTouchListener(null);
    promoBgView = null;
    promoCloseView.setOnClickListener(null);
    promoCloseView = null;

    this.target = null;
  }
}
