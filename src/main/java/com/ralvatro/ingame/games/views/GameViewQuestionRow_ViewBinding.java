/*
 * Connects a GameViewQuestionRow to its seven child views: the constructor finds each id under
 * source, checks its type and assigns the field, and throws if a view is missing or of the wrong
 * type. unbind sets those fields back to null and can run only once. The row has no click
 * listeners, so there is nothing else to undo.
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

public class GameViewQuestionRow_ViewBinding<T extends GameViewQuestionRow> implements Unbinder {
  protected T target;

  @UiThread
  public GameViewQuestionRow_ViewBinding(T target, View source) {
    this.target = target;

    target.circleInnerImage = Utils.findRequiredViewAsType(source, R.id.game_view_question_row_circle_inner, "field 'circleInnerImage'", ImageView.class);
    target.doubleDownView = Utils.findRequiredViewAsType(source, R.id.game_view_double_down_view, "field 'doubleDownView'", RelativeLayout.class);
    target.circleSelectedImage = Utils.findRequiredViewAsType(source, R.id.game_view_question_row_circle_selected, "field 'circleSelectedImage'", ImageView.class);
    target.questionPoints = Utils.findRequiredViewAsType(source, R.id.game_view_question_row_points, "field 'questionPoints'", TextView.class);
    target.circlePendingImage = Utils.findRequiredViewAsType(source, R.id.game_view_question_row_circle_pending, "field 'circlePendingImage'", ImageView.class);
    target.questionText = Utils.findRequiredViewAsType(source, R.id.game_view_question_row_question, "field 'questionText'", TextView.class);
    target.doubleDownViewLabel = Utils.findRequiredViewAsType(source, R.id.double_down_view_label, "field 'doubleDownViewLabel'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second call throws, because target is cleared at the end of the first one.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.circleInnerImage = null;
    target.doubleDownView = null;
    target.circleSelectedImage = null;
    target.questionPoints = null;
    target.circlePendingImage = null;
    target.questionText = null;
    target.doubleDownViewLabel = null;

    // Clearing target marks this binding as released.
    this.target = null;
  }
}
