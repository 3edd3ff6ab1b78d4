/*
 * Connects QuestionAnswerRow's annotated child-view fields to the views of its inflated layout,
 * and disconnects them again. The constructor looks each view up by id under source, checks its
 * class where one is given, and stores it on the target. The quoted field description is the name
 * reported when a required view cannot be found. unbind nulls the same thirteen fields and then
 * the target reference, so the instance can unbind only once.
 */
package com.ralvatro.ingame.games.views;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ralvatro.ingame.R;

public class QuestionAnswerRow_ViewBinding<T extends QuestionAnswerRow> implements Unbinder {
  /**
   * Non-null from construction until unbind; unbind uses it as the marker that bindings are still
   * in place.
   */
  protected T target;

  @UiThread
  public QuestionAnswerRow_ViewBinding(T target, View source) {
    this.target = target;

    target.answerPoints = Utils.findRequiredViewAsType(source, R.id.question_answer_row_points, "field 'answerPoints'", TextView.class);
    // These lookups pass no class, so answerBarFill, resultsView and answerBarTrack are accepted
    // as any View type.
    target.answerBarFill = Utils.findRequiredView(source, R.id.question_answer_row_results_fill, "field 'answerBarFill'");
    target.resultsView = Utils.findRequiredView(source, R.id.question_answer_row_results, "field 'resultsView'");
    target.doubleDownArrowImage = Utils.findRequiredViewAsType(source, R.id.question_double_down_arrow_image, "field 'doubleDownArrowImage'", ImageView.class);
    target.bubbleRingImage = Utils.findRequiredViewAsType(source, R.id.question_answer_row_bubble_ring, "field 'bubbleRingImage'", ImageView.class);
    target.answerText = Utils.findRequiredViewAsType(source, R.id.question_answer_row_answer, "field 'answerText'", TextView.class);
    target.doubleDownLabel = Utils.findRequiredViewAsType(source, R.id.question_double_down_label, "field 'doubleDownLabel'", TextView.class);
    target.answerResultLbl = Utils.findRequiredViewAsType(source, R.id.question_answer_row_result_label, "field 'answerResultLbl'", TextView.class);
    target.answerBarTrack = Utils.findRequiredView(source, R.id.question_answer_row_results_track, "field 'answerBarTrack'");
    target.bubbleInnerImage = Utils.findRequiredViewAsType(source, R.id.question_answer_row_bubble_inner, "field 'bubbleInnerImage'", ImageView.class);
    target.answerPct = Utils.findRequiredViewAsType(source, R.id.question_answer_row_results_pct, "field 'answerPct'", TextView.class);
    target.doubleDownView = Utils.findRequiredViewAsType(source, R.id.question_double_down_view, "field 'doubleDownView'", RelativeLayout.class);
    target.bubblePendingImage = Utils.findRequiredViewAsType(source, R.id.question_answer_row_bubble_pending, "field 'bubblePendingImage'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind finds target already null and throws instead of nulling the fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.answerPoints = null;
    target.answerBarFill = null;
    target.resultsView = null;
    target.doubleDownArrowImage = null;
    target.bubbleRingImage = null;
    target.answerText = null;
    target.doubleDownLabel = null;
    target.answerResultLbl = null;
    target.answerBarTrack = null;
    target.bubbleInnerImage = null;
    target.answerPct = null;
    target.doubleDownView = null;
    target.bubblePendingImage = null;

    // Dropping the reference lets the row be released and makes any later unbind call fail at the
    // check above.
    this.target = null;
  }
}
