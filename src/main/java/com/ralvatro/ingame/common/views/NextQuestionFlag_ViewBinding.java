/*
 * ButterKnife binding for NextQuestionFlag's two text views. The constructor assigns them from the
 * given view, and unbind sets them back to null. A missing id throws at bind time, and a second
 * unbind throws IllegalStateException.
 */
package com.ralvatro.ingame.common.views;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ralvatro.ingame.R;

public class NextQuestionFlag_ViewBinding<T extends NextQuestionFlag> implements Unbinder {
  protected T target;

  @UiThread
  public NextQuestionFlag_ViewBinding(T target, View view) {
    this.target = target;

    target.nextQuestionTextView = Utils.findRequiredViewAsType(view, R.id.next_question_flag_text, "field 'nextQuestionTextView'", TextView.class);
    target.nextQuestionTimeView = Utils.findRequiredViewAsType(view, R.id.next_question_flag_time, "field 'nextQuestionTimeView'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.nextQuestionTextView = null;
    target.nextQuestionTimeView = null;

    // The target is cleared last, so the null check above catches repeated unbinds.
    this.target = null;
  }
}
