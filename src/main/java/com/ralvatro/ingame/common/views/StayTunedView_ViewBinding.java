/*
 * ButterKnife binding for StayTunedView that looks up the time and text labels by id in the source
 * view and stores them in the target's fields, then clears those fields on unbind.
 */
package com.ralvatro.ingame.common.views;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ralvatro.ingame.R;

/**
 * The target is kept so that unbind can null its fields, and it is set to null afterwards to mark
 * the binding as spent.
 */
public class StayTunedView_ViewBinding<T extends StayTunedView> implements Unbinder {
  protected T target;

  @UiThread
  public StayTunedView_ViewBinding(T target, View source) {
    this.target = target;

    // findRequiredViewAsType fails with the quoted field name in its message when the id is absent
    // or the view is not a TextView.
    target.stayTunedTimeView = Utils.findRequiredViewAsType(source, R.id.stay_tuned_view_time, "field 'stayTunedTimeView'", TextView.class);
    target.stayTunedTextView = Utils.findRequiredViewAsType(source, R.id.stay_tuned_view_text, "field 'stayTunedTextView'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind on the same binding throws instead of silently succeeding.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.stayTunedTimeView = null;
    target.stayTunedTextView = null;

    this.target = null;
  }
}
