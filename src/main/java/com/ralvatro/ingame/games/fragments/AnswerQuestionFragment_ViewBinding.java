/*
 * Connects AnswerQuestionFragment's timer and header fields to views in its inflated layout, and
 * clears them again on unbind.
 */
package com.ralvatro.ingame.games.fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ralvatro.ingame.R;
import com.ralvatro.ingame.common.views.PostAnswerTimerView;

public class AnswerQuestionFragment_ViewBinding<T extends AnswerQuestionFragment> implements Unbinder {
  protected T target;

  @UiThread
  public AnswerQuestionFragment_ViewBinding(T target, View source) {
    this.target = target;

    // The timer view must exist and be a PostAnswerTimerView; the header is looked up plainly and
    // may be null, matching its @Nullable field.
    target.timerView = Utils.findRequiredViewAsType(source, R.id.post_answer_timer_view, "field 'timerView'", PostAnswerTimerView.class);
    target.headerView = source.findViewById(R.id.question_header);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind throws, because target is cleared at the end of the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.timerView = null;
    target.headerView = null;

    this.target = null;
  }
}
