/*
 * Binds the fragment's annotated view fields to views found under a layout root and wires three
 * click handlers, then undoes both in unbind. The constructor fails at once through Utils when a
 * required view id is missing, and unbind works only once per instance.
 */
package com.ralvatro.ingame.games.fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ralvatro.ingame.R;
import com.ralvatro.ingame.common.views.NextQuestionFlag;

/**
 * Generic over T so every subclass of the fragment reuses these same bindings.
 */
public class HistoricalQuestionFragment_ViewBinding<T extends HistoricalQuestionFragment> implements Unbinder {
  protected T target;

  /**
   * Kept here so unbind can still detach click listeners after the target's fields are nulled.
   */
  private View prevButtonView;

  private View nextButtonView;

  private View gameScreenButtonView;

  @UiThread
  public HistoricalQuestionFragment_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    target.bottomProcessView = Utils.findRequiredView(source, R.id.historical_question_process_view, "field 'bottomProcessView'");
    view = Utils.findRequiredView(source, R.id.historical_question_prev, "field 'prevButton' and method 'clickPrev'");
    target.prevButton = view;
    prevButtonView = view;
    // DebouncingOnClickListener drops rapid repeat clicks, so a double tap calls clickPrev once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickPrev();
      }
    });
    target.spinnerImageView = Utils.findRequiredViewAsType(source, R.id.historical_question_spinner, "field 'spinnerImageView'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.historical_question_next, "field 'nextButton' and method 'clickNext'");
    target.nextButton = view;
    nextButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickNext();
      }
    });
    view = Utils.findRequiredView(source, R.id.historical_question_game_screen_button, "field 'gameScreenButton' and method 'onGameScreenButtonClicked'");
    // castView checks that the found view is a Button before it is assigned.
    target.gameScreenButton = Utils.castView(view, R.id.historical_question_game_screen_button, "field 'gameScreenButton'", Button.class);
    gameScreenButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onGameScreenButtonClicked();
      }
    });
    target.nextQuestionFlag = Utils.findRequiredViewAsType(source, R.id.historical_question_next_question_flag, "field 'nextQuestionFlag'", NextQuestionFlag.class);
    target.spinnerView = Utils.findRequiredView(source, R.id.historical_question_spinner_view, "field 'spinnerView'");
    target.spinnerLabel = Utils.findRequiredViewAsType(source, R.id.historical_question_spinner_label, "field 'spinnerLabel'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // this.target is nulled at the end, so a second call throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.bottomProcessView = null;
    target.prevButton = null;
    target.spinnerImageView = null;
    target.nextButton = null;
    target.gameScreenButton = null;
    target.nextQuestionFlag = null;
    target.spinnerView = null;
    target.spinnerLabel = null;

    // Detaching the listeners drops the anonymous classes' references to the target.
    prevButtonView.setOnClickListener(null);
    prevButtonView = null;
    nextButtonView.setOnClickListener(null);
    nextButtonView = null;
    gameScreenButtonView.setOnClickListener(null);
    gameScreenButtonView = null;

    this.target = null;
  }
}
