/*
 * Connects the freeform-specific views to the fragment after the base binding has connected its
 * own. unbind clears those three fields once the base unbind has run.
 */
package com.ralvatro.ingame.games.fragments;

import android.support.annotation.UiThread;
import android.view.View;

import butterknife.internal.Utils;

import com.ralvatro.ingame.R;
import com.ralvatro.ingame.games.views.FreeFormResultsDistribution;
import com.ralvatro.ingame.games.views.FreeformInputView;

public class FreeformHistoricalQuestionFragment_ViewBinding<T extends FreeformHistoricalQuestionFragment> extends HistoricalQuestionFragment_ViewBinding<T> {
  @UiThread
  public FreeformHistoricalQuestionFragment_ViewBinding(T target, View source) {
    super(target, source);

    // The description string is what findRequiredView reports when the layout lacks this id.
    target.headerView = Utils.findRequiredView(source, R.id.question_header, "field 'headerView'");
    target.inputView = Utils.findRequiredViewAsType(source, R.id.freeform_input_view, "field 'inputView'", FreeformInputView.class);
    target.freeformResults = Utils.findRequiredViewAsType(source, R.id.freeform_results_distribution, "field 'freeformResults'", FreeFormResultsDistribution.class);
  }

  @Override
  public void unbind() {
    // The target is read into a local first, because super.unbind() may null this.target before
    // these fields are cleared.
    T target = this.target;

    super.unbind();

    target.headerView = null;
    target.inputView = null;
    target.freeformResults = null;
  }
}
