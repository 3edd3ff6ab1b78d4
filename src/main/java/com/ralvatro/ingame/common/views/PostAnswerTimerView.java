/*
 * Wraps a TimerBarView and a post-answer button and passes their events on to listeners held by
 * weak reference. After inflation it looks up both children, subscribes itself to the timer bar
 * and wires the button, which notifies listeners and then stops the timer. timerEnded from the bar
 * is forwarded as postAnswerTimerEnded, and trigger events are ignored. setupGameQuestionTimer,
 * getTimeLeft, setButtonEnabled and destroy all need onFinishInflate to have run first.
 */
package com.ralvatro.ingame.common.views;

import android.content.Context;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.ralvatro.ingame.R;
import com.ralvatro.ingame.common.helpers.ColorHelper;
import com.ralvatro.ingame.common.models.Game;
import com.ralvatro.ingame.common.models.Question;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class PostAnswerTimerView
    extends RelativeLayout
    implements TimerBarView.TimerBarListener {

  private TimerBarView timerView;
  private Button postAnswerButton;

  /**
   * Weak references let listeners that nothing else holds be collected. Cleared entries stay in
   * the list and are skipped when it is read.
   */
  private List<WeakReference<PostAnswerTimerViewListener>> listeners;

  // /////////////////////////////////////////////////////
  // Construction

  public interface PostAnswerTimerViewListener {
    void postAnswerButtonPressed();
    void postAnswerTimerEnded();
  }

  public PostAnswerTimerView(Context context) {
    super(context);
    this.listeners = new ArrayList<>();
  }

  public PostAnswerTimerView(Context context, AttributeSet attrs) {
    super(context, attrs);
    this.listeners = new ArrayList<>();
  }

  public PostAnswerTimerView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    this.listeners = new ArrayList<>();
  }

  // /////////////////////////////////////////////////////
  // Listeners

  public void addListener(PostAnswerTimerViewListener listener) {
    this.listeners.add(new WeakReference<>(listener));
  }

  public void destroy() {
    this.listeners.clear();
    // After this the view has no listeners until new ones are added.
    this.timerView.destroy();
  }

  protected List<PostAnswerTimerViewListener> getListeners() {
    // Returns a new list holding the live listeners, so a listener that removes itself during a
    // callback doesn't disturb the loop over them.
    ArrayList<PostAnswerTimerViewListener> ret = new ArrayList<>();
    for (WeakReference<PostAnswerTimerViewListener> ref : this.listeners) {
      if (ref.get() != null) {
        ret.add(ref.get());
      }
    }

    return ret;
  }

  // /////////////////////////////////////////////////////
  // Properties

  public long getTimeLeft() {
    return timerView.getTimeLeft();
  }


  // /////////////////////////////////////////////////////
  // Lifecycle

  @Override protected void onFinishInflate() {
    super.onFinishInflate();

    this.timerView = (TimerBarView) findViewById(R.id.timer_view);
    this.postAnswerButton = (Button) findViewById(R.id.post_answer_button);

    this.timerView.addListener(this);

    this.postAnswerButton.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {

        for (PostAnswerTimerViewListener listener : getListeners()) {
          listener.postAnswerButtonPressed();
        }

        // Listeners are called before stopTimer, so anything they read from the timer bar reflects
        // the moment of the press.
        PostAnswerTimerView.this.timerView.stopTimer();

      }
    });
  }

  public void removeListener(PostAnswerTimerViewListener listener) {
    // Iterates a copy, so entries can be removed from the real list during the loop. Every live
    // entry equal to the listener is removed, including one added twice.
    for (WeakReference<PostAnswerTimerViewListener> ref : new ArrayList<>(this.listeners)) {
      PostAnswerTimerViewListener current = ref.get();
      if (current != null && current.equals(listener)) {
        this.listeners.remove(ref);
      }
    }
  }

  public void setButtonEnabled(boolean enabled) {
    this.postAnswerButton.setEnabled(enabled);
  }

  public void setupGameQuestionTimer(Game game, Question question) {
    this.timerView.setupGameQuestionTimer(game, question);

    // The button background is built from the game's colours by ColorHelper and is rebuilt on each
    // call.
    StateListDrawable btnDraw = ColorHelper.buildGameButtonDrawable(game, getContext());
    postAnswerButton.setBackground(btnDraw);
  }

  // /////////////////////////////////////////////////////
  // TimerBarListener

  @Override public void timerTrigger() {
  }

  @Override public void timerEnded() {
    for (PostAnswerTimerViewListener listener : getListeners()) {
      listener.postAnswerTimerEnded();
    }
  }

}
