/*
 * Connects GameViewFragment's bound fields to views found in the inflated layout and routes
 * question-list item clicks to onQuestionClicked. The question list is also kept in view2131624183
 * so unbind can remove the click listener. unbind clears every field and the target, so a second
 * call throws.
 */
package com.ralvatro.ingame.games.fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ralvatro.ingame.R;
import com.ralvatro.ingame.common.views.TimerBarView;
import com.ralvatro.ingame.common.views.TopMenu;
import com.ralvatro.ingame.games.views.GameFooterView;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

public class GameViewFragment_ViewBinding<T extends GameViewFragment> implements Unbinder {
  protected T target;

  private View view2131624183;

  @UiThread
  public GameViewFragment_ViewBinding(final T target, View source) {
    this.target = target;

    target.slidingLayout = Utils.findRequiredViewAsType(source, R.id.game_view_sliding_layout, "field 'slidingLayout'", SlidingUpPanelLayout.class);
    View view;
    view = Utils.findRequiredView(source, R.id.game_view_question_list, "field 'questionList' and method 'onQuestionClicked'");
    target.questionList = Utils.castView(view, R.id.game_view_question_list, "field 'questionList'", ListView.class);
    // Holding the list here lets unbind detach the click listener without going back through the
    // target.
    view2131624183 = view;
    ((AdapterView<?>) view).setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
        // castParam casts the parent to the ListView type that onQuestionClicked declares for its
        // first parameter.
        target.onQuestionClicked(Utils.castParam(parent, "onItemClick", 0, "onQuestionClicked", 0), itemView, position, id);
      }
    });
    target.leaderboardButton = Utils.findRequiredViewAsType(source, R.id.prizeboard_button, "field 'leaderboardButton'", LinearLayout.class);
    target.topMenu = Utils.findRequiredViewAsType(source, R.id.top_menu_container, "field 'topMenu'", TopMenu.class);
    target.gameFooterView = Utils.findRequiredViewAsType(source, R.id.game_footer_view_wrapper, "field 'gameFooterView'", GameFooterView.class);
    target.timerBarView = Utils.findRequiredViewAsType(source, R.id.timer_view, "field 'timerBarView'", TimerBarView.class);
    target.pregameList = Utils.findRequiredViewAsType(source, R.id.game_view_pregame_list, "field 'pregameList'", ListView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A null target means unbind already ran, so repeated calls fail loudly instead of silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.slidingLayout = null;
    target.questionList = null;
    target.leaderboardButton = null;
    target.topMenu = null;
    target.gameFooterView = null;
    target.timerBarView = null;
    target.pregameList = null;

    ((AdapterView<?>) view2131624183).setOnItemClickListener(null);
    // Only after its click listener has been removed is the stored list reference dropped.
    view2131624183 = null;

    // Nulling the target marks the binding as cleared, which the check above relies on.
    this.target = null;
  }
}
