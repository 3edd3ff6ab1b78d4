/*
 * Butter Knife binding for QuestionAdFragment: the constructor looks up the timer bar, stay-tuned
 * view and ad image by id in the inflated layout and assigns them to the fragment's fields,
 * failing if any is missing or of another type. unbind nulls all three and then clears target, so
 * calling it a second time throws instead of clearing again.
 */
package com.ralvatro.ingame.games.fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.android.volley.toolbox.NetworkImageView;
import com.ralvatro.ingame.R;
import com.ralvatro.ingame.common.views.StayTunedView;
import com.ralvatro.ingame.common.views.TimerBarView;

public class QuestionAdFragment_ViewBinding<T extends QuestionAdFragment> implements Unbinder {
  protected T target;

  @UiThread
  public QuestionAdFragment_ViewBinding(T target, View source) {
    this.target = target;

    target.timerView = Utils.findRequiredViewAsType(source, R.id.timer_view, "field 'timerView'", TimerBarView.class);
    target.stayTunedView = Utils.findRequiredViewAsType(source, R.id.question_ad_stay_tuned, "field 'stayTunedView'", StayTunedView.class);
    target.adImage = Utils.findRequiredViewAsType(source, R.id.question_ad_image, "field 'adImage'", NetworkImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.timerView = null;
    target.stayTunedView = null;
    target.adImage = null;

    this.target = null;
  }
}
