/*
 * Assigns and clears the view fields of a PregamePrizeRow. The constructor looks up each child by
 * its id in the source view and stores it in the matching field of the target. unbind nulls those
 * fields and drops the target, so a second unbind call throws.
 */
package com.ralvatro.ingame.games.views;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.android.volley.toolbox.NetworkImageView;
import com.ralvatro.ingame.R;

public class PregamePrizeRow_ViewBinding<T extends PregamePrizeRow> implements Unbinder {
  protected T target;

  @UiThread
  public PregamePrizeRow_ViewBinding(T target, View source) {
    this.target = target;

    // The quoted field name goes into the error raised when the id is not found; the AsType calls
    // also require the view to be of the given class.
    target.rowbg = Utils.findRequiredView(source, R.id.pregame_prize_row_bg, "field 'rowbg'");
    target.prizeName = Utils.findRequiredViewAsType(source, R.id.pregame_prize_row_name, "field 'prizeName'", TextView.class);
    target.image = Utils.findRequiredViewAsType(source, R.id.pregame_prize_row_image, "field 'image'", NetworkImageView.class);
    target.divider = Utils.findRequiredView(source, R.id.pregame_prize_row_divider, "field 'divider'");
    target.prizeCount = Utils.findRequiredViewAsType(source, R.id.pregame_prize_row_count, "field 'prizeCount'", TextView.class);
    target.prizeAvailable = Utils.findRequiredViewAsType(source, R.id.pregame_prize_row_available, "field 'prizeAvailable'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // target becomes null only after an earlier unbind, so this check rejects clearing the same
    // binding twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.rowbg = null;
    target.prizeName = null;
    target.image = null;
    target.divider = null;
    target.prizeCount = null;
    target.prizeAvailable = null;

    this.target = null;
  }
}
