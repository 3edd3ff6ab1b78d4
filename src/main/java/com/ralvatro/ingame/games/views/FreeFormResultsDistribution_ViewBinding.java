/*
 * Attaches FreeFormResultsDistribution's eleven view fields to their ids in the source view and
 * clears them on unbind. correctBlock and yourGuessBlock are plain Views found with
 * findRequiredView; the others are cast to TextView or ViewGroup by findRequiredViewAsType. Each
 * lookup passes a description naming the field, which appears in the error raised when a required
 * view is missing or has the wrong type.
 */
package com.ralvatro.ingame.games.views;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ralvatro.ingame.R;

public class FreeFormResultsDistribution_ViewBinding<T extends FreeFormResultsDistribution> implements Unbinder {
  protected T target;

  @UiThread
  public FreeFormResultsDistribution_ViewBinding(T target, View source) {
    // The target is kept so that unbind can null the same fields later.
    this.target = target;

    target.distributionPage = Utils.findRequiredViewAsType(source, R.id.freeform_results_distribution, "field 'distributionPage'", ViewGroup.class);
    target.centerLabel = Utils.findRequiredViewAsType(source, R.id.freeform_chart_center_label, "field 'centerLabel'", TextView.class);
    target.chartLayout = Utils.findRequiredViewAsType(source, R.id.freeform_chart_layout, "field 'chartLayout'", ViewGroup.class);
    target.userValue = Utils.findRequiredViewAsType(source, R.id.freeform_results_your_guess_value, "field 'userValue'", TextView.class);
    target.correctValue = Utils.findRequiredViewAsType(source, R.id.freeform_results_correct_value, "field 'correctValue'", TextView.class);
    target.leftLabel = Utils.findRequiredViewAsType(source, R.id.freeform_chart_left_label, "field 'leftLabel'", TextView.class);
    target.rightLabel = Utils.findRequiredViewAsType(source, R.id.freeform_chart_right_label, "field 'rightLabel'", TextView.class);
    target.yourGuessBlock = Utils.findRequiredView(source, R.id.freeform_results_your_guess, "field 'yourGuessBlock'");
    target.mostPopularValue = Utils.findRequiredViewAsType(source, R.id.freeform_results_mostpopular_value, "field 'mostPopularValue'", TextView.class);
    target.userLabel = Utils.findRequiredViewAsType(source, R.id.freeform_results_your_guess_label, "field 'userLabel'", TextView.class);
    target.correctBlock = Utils.findRequiredView(source, R.id.freeform_results_correct, "field 'correctBlock'");
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind throws, because target is nulled at the end of the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // Once these are cleared, the view's methods that use these fields must not run until it is
    // bound again.
    target.distributionPage = null;
    target.centerLabel = null;
    target.chartLayout = null;
    target.userValue = null;
    target.correctValue = null;
    target.leftLabel = null;
    target.rightLabel = null;
    target.yourGuessBlock = null;
    target.mostPopularValue = null;
    target.userLabel = null;
    target.correctBlock = null;

    this.target = null;
  }
}
