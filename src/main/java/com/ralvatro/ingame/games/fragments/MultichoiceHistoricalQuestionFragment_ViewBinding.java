/*
 * Adds the list view of MultichoiceHistoricalQuestionFragment to the parent binding, binding it
 * after the parent's views and clearing it after the parent's unbind.
 */
package com.ralvatro.ingame.games.fragments;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ListView;

import butterknife.internal.Utils;

import com.ralvatro.ingame.R;

public class MultichoiceHistoricalQuestionFragment_ViewBinding<T extends MultichoiceHistoricalQuestionFragment> extends HistoricalQuestionFragment_ViewBinding<T> {
  @UiThread
  public MultichoiceHistoricalQuestionFragment_ViewBinding(T target, View source) {
    super(target, source);

    target.listView = Utils.findRequiredViewAsType(source, R.id.historical_question_multichoice_list, "field 'listView'", ListView.class);
  }

  @Override
  public void unbind() {
    // target is read before super.unbind clears this.target, so listView can still be nulled
    // afterwards.
    MultichoiceHistoricalQuestionFragment target = this.target;

    super.unbind();

    target.listView = null;
  }
}
