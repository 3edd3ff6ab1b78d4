/*
 * Finds each child view by id in the source view and assigns it to the matching protected field of
 * a FreeformInputView. It throws if a required view is absent or of the wrong type. unbind sets
 * the same fields back to null.
 */
package com.ralvatro.ingame.games.views;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ralvatro.ingame.R;

/**
 * The type parameter lets a subclass of FreeformInputView reuse these same field assignments.
 */
public class FreeformInputView_ViewBinding<T extends FreeformInputView> implements Unbinder {
  protected T target;

  /**
   * Runs on the UI thread. Every lookup is required, so a layout missing any of these ids fails
   * here with an exception naming the field from its description string.
   */
  @UiThread
  public FreeformInputView_ViewBinding(T target, View source) {
    this.target = target;

    target.bubbleRing = Utils.findRequiredViewAsType(source, R.id.freeform_input_view_bubble_ring, "field 'bubbleRing'", ImageView.class);
    target.doubleDownLabel = Utils.findRequiredViewAsType(source, R.id.freeform_input_double_down_label, "field 'doubleDownLabel'", TextView.class);
    target.freeformField = Utils.findRequiredViewAsType(source, R.id.new_question_free_field, "field 'freeformField'", EditText.class);
    target.bubblePending = Utils.findRequiredViewAsType(source, R.id.freeform_input_view_bubble_pending, "field 'bubblePending'", ImageView.class);
    target.doubleDownArrowImage = Utils.findRequiredViewAsType(source, R.id.double_down_arrow_image, "field 'doubleDownArrowImage'", ImageView.class);
    target.messageView = Utils.findRequiredViewAsType(source, R.id.new_question_free_message, "field 'messageView'", TextView.class);
    // Only this field is a plain View, so it is found without a type check.
    target.answerBarBackgroundView = Utils.findRequiredView(source, R.id.new_question_free_bar, "field 'answerBarBackgroundView'");
    target.doubleDownView = Utils.findRequiredViewAsType(source, R.id.new_question_double_down_view, "field 'doubleDownView'", RelativeLayout.class);
    target.bottomRange = Utils.findRequiredViewAsType(source, R.id.new_question_range_bottom, "field 'bottomRange'", TextView.class);
    target.topRange = Utils.findRequiredViewAsType(source, R.id.new_question_range_top, "field 'topRange'", TextView.class);
    target.bubbleInner = Utils.findRequiredViewAsType(source, R.id.freeform_input_view_bubble_inner, "field 'bubbleInner'", ImageView.class);
    target.freePoints = Utils.findRequiredViewAsType(source, R.id.new_question_free_points, "field 'freePoints'", TextView.class);
  }

  /**
   * Subclasses that override unbind must call this. A second call throws because target is already
   * null.
   */
  @CallSuper
  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.bubbleRing = null;
    target.doubleDownLabel = null;
    target.freeformField = null;
    target.bubblePending = null;
    target.doubleDownArrowImage = null;
    target.messageView = null;
    target.answerBarBackgroundView = null;
    target.doubleDownView = null;
    target.bottomRange = null;
    target.topRange = null;
    target.bubbleInner = null;
    target.freePoints = null;

    // Clearing target is what makes a repeated unbind fail the check above.
    this.target = null;
  }
}
