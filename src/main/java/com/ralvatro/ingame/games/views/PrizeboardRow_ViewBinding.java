/*
 * Assigns and clears the four view fields of a PrizeboardRow. The constructor finds each child by
 * id in the source view and stores it on the target. unbind nulls those fields and drops the
 * target, and it throws if called a second time.
 */
package com.ralvatro.ingame.games.views;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ralvatro.ingame.R;

public class PrizeboardRow_ViewBinding<T extends PrizeboardRow> implements Unbinder {
  protected T target;

  @UiThread
  public PrizeboardRow_ViewBinding(T target, View source) {
    this.target = target;

    // label and points must be TextViews, while divider and rowbg only need to exist.
    target.label = Utils.findRequiredViewAsType(source, R.id.prizeboard_row_label, "field 'label'", TextView.class);
    target.divider = Utils.findRequiredView(source, R.id.prizeboard_row_divider, "field 'divider'");
    target.points = Utils.findRequiredViewAsType(source, R.id.prizeboard_row_points, "field 'points'", TextView.class);
    target.rowbg = Utils.findRequiredView(source, R.id.prizeboard_row_bg, "field 'rowbg'");
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.label = null;
    target.divider = null;
    target.points = null;
    target.rowbg = null;

    this.target = null;
  }
}
