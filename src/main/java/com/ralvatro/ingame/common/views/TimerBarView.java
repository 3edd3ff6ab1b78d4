/*
 * A bar that either counts down with an animated circular progress indicator and a text label, or
 * shows the player's points and instant-win chances. The setup methods each stop any running
 * timer, set the label flags, apply the game colors, switch to timer mode and call startTimer.
 * startTimer drives an ObjectAnimator whose evaluator recomputes the time left from the
 * NTP-adjusted clock on every frame. The animator's listeners update the label, fire an optional
 * one-shot trigger, and tell weakly held TimerBarListener instances when the countdown ends or is
 * cancelled. onFinishInflate must run before any other method, because all the child view fields
 * are looked up there.
 */
package com.ralvatro.ingame.common.views;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.TypeEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralvatro.ingame.R;
import com.ralvatro.ingame.common.helpers.ColorHelper;
import com.ralvatro.ingame.common.helpers.MessageHelper;
import com.ralvatro.ingame.common.helpers.circletimer.HoloCircularProgressBar;
import com.ralvatro.ingame.common.helpers.time.DateTimeFormat;
import com.ralvatro.ingame.common.helpers.time.DateTimeNtp;
import com.ralvatro.ingame.common.models.Game;
import com.ralvatro.ingame.common.models.Question;

import java.lang.ref.WeakReference;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import timber.log.Timber;

/**
 * A custom view that is a reusable timer bar. It also includes a points counter mode as well.
 */
public class TimerBarView extends RelativeLayout {

  private ObjectAnimator progressBarAnimator;
  private String timerLabelMessage;
  private TextView timerLabel;
  private ImageView bubbleTopImageView;
  private RelativeLayout bgView;
  private View timerBgShadow;
  private HoloCircularProgressBar progressBar;
  private RelativeLayout pointsView;
  private TextView pointsLabel;
  private Game game;
  private Question question;
  /**
   * NTP-adjusted clock time when the current countdown started; timeElapsed and timeLeft are
   * measured from it.
   */
  private long startTime;
  private boolean useMinutesForTimeLabel;
  private boolean shouldBlinkAt5Seconds;
  private boolean isFirstQuestionTimer;
  private boolean isInstantWin;
  /**
   * timeElapsed and timeLeft are written by the animator's evaluator on each frame and read
   * through the getters.
   */
  private long timeElapsed;
  private long timeLeft;
  /**
   * Seconds-left threshold at which fireTrigger runs; it is only checked while triggerEnabled is
   * true.
   */
  private int triggerPointSecs = 0;
  private boolean triggerEnabled = false;
  /**
   * Last label value in seconds, used to skip relabeling while the whole second has not changed.
   */
  private long lastUsedSecondsLeft;
  private final float density;

  private final String pointsLabelText;
  private final String pointsChanceLabel;

  private List<WeakReference<TimerBarListener>> listeners = new ArrayList<>();

  public TimerBarView(Context context) {
    this(context, null);
  }


  public TimerBarView(Context context, @Nullable AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public TimerBarView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    density = context.getResources().getDisplayMetrics().density;
    pointsLabelText = getContext().getString(R.string.timer_bar_view_points_label);
    pointsChanceLabel = getContext().getString(R.string.timer_bar_view_points_chance_label);
    Timber.d("Creating new timer bar instance");
  }

  /**
   * Re-arms the trigger, which fireTrigger disarms after one firing.
   */
  public void setTriggerPointSecs(int triggerPointSecs) {
    this.triggerPointSecs = triggerPointSecs;
    this.triggerEnabled = true;
  }

  /**
   * Sets up the current instance of the timer bar to countdown to the start of the Game.
   *
   * @param game The game to countdown to.
   * @param expires The time the countdown ends.
   */
  public void setupFirstQuestionTimer(Game game, Date expires) {
    stopTimer();
    useMinutesForTimeLabel = true;
    shouldBlinkAt5Seconds = false;
    isFirstQuestionTimer = true;

    loadGame(game);
    showTimerBar();

    // If expires is already past, the duration is negative, startTimer returns without animating,
    // and listeners get no timerEnded.
    long duration = expires.getTime() - DateTimeNtp.getInstance().getTimeWithNtpOffset().getTime();
    timerLabelMessage = DateTimeFormat.gameTimeText(expires);
    startTimer(duration);
  }

  /**
   * Initialize the current instance with Timer Bar configured to a certain game state.
   *
   * @param game         The game for which to used for display data like color.
   * @param points       The points to initially display in the points view.
   * @param instantWins The number of instant-win chances to initially display in the points view.
   */
  public void initializeGame(Game game, int points, int instantWins) {
    loadGame(game);
    // 25dp is the points mode height, against 63dp in timer mode.
    changeHeight(25);
    bgView.setVisibility(GONE);
    timerBgShadow.setVisibility(GONE);
    bubbleTopImageView.setVisibility(GONE);
    progressBar.setVisibility(GONE);
    pointsView.setVisibility(VISIBLE);

    // Must be set before changePoints, which picks the label template from it.
    isInstantWin = game.hasInstantWinPrize();
    changePoints(points, instantWins);
  }

  public void destroy() {
    // Listeners are cleared before cancel, so the cancel broadcast reaches nobody.
    listeners.clear();
    if (progressBarAnimator != null) {
      progressBarAnimator.cancel();
    }
  }

  /**
   * Starts an animator to count down the time remaining for the current
   * question.
   *
   * @param game Game used for the timer bar colors.
   * @param question The question used to derive the countdown duration.
   */
  public void setupGameQuestionTimer(@NonNull final Game game, @NonNull final Question question) {
    stopTimer();

    this.question = question;
    useMinutesForTimeLabel = false;
    shouldBlinkAt5Seconds = true;
    isFirstQuestionTimer = false;

    loadGame(game);
    showTimerBar();

    // The shorter of the two limits wins; for example 12,000 ms to expiration with 10 seconds to
    // answer gives a 10,000 ms countdown.
    long expiration = Math.min(question.getQuestionExpirationMillisec(),
        question.getSecsToAnswer() * 1000);
    timerLabelMessage = getResources().getString(R.string.timer_message_question);
    startTimer(expiration);
  }

  /**
   * Starts an animator to count down the time remaining for an ad
   * to display post question.
   *
   * @param game Game used for the timer bar colors.
   * @param question The question used to derive the ad expiration ms.
   */
  public void setupPostQuestionAdTimer(@NonNull final Game game, @NonNull final Question question) {
    stopTimer();

    loadGame(game);
    showTimerBar();
    useMinutesForTimeLabel = false;
    shouldBlinkAt5Seconds = false;
    isFirstQuestionTimer = false;
    this.question = question;

    int duration = question.getAdExpirationMillisec();
    timerLabelMessage = getResources().getString(R.string.timer_message_ad);
    startTimer(duration);
  }

  /**
   * Animate the progress bar to create the countdown timer effect.
   *
   * @param duration The countdown length in milliseconds.
   */
  private void startTimer(long duration) {
    // Negative durations leave any running animator untouched and change nothing else.
    if (duration < 0) return;
    if (progressBarAnimator != null) {
      progressBarAnimator.cancel();
    }

    // Initial label uses floor division, so 15,999 ms shows 15, while frame updates round up and
    // would show 16.
    setTimerLabelMessageWithRemainingSeconds(duration / 1000);
    // Animates the progress bar from its current progress to 1; stopTimer resets progress to 0 so
    // the next countdown starts empty.
    progressBarAnimator = ObjectAnimator.ofFloat(progressBar, "progress", 1f);
    progressBarAnimator.setDuration(duration);
    progressBarAnimator.setInterpolator(new LinearInterpolator());

    startTime = DateTimeNtp.getInstance().getTimeWithNtpOffset().getTime();
    final long expirationTime = startTime + duration;

    // The evaluator ignores start and end values and recomputes time from the NTP clock, so
    // timeLeft follows real time even if frames are delayed.
    progressBarAnimator.setEvaluator(new TypeEvaluator() {
      @Override
      public Object evaluate(float fraction, Object startValue, Object endValue) {
        long time = DateTimeNtp.getInstance().getTimeWithNtpOffset().getTime();
        timeLeft = expirationTime - time;
        timeElapsed = time - startTime;
        if (isFirstQuestionTimer) {
          // First-question progress fills by whole minutes of the final hour: 90,500 ms left gives
          // ceil(90.5) = 91 s, ceil(91/60) = 2 minutes, so progress is 58/60, about 0.967; more
          // than 60 minutes left shows 0.
          int minutesLeft = (int) Math.ceil((int) Math.ceil((float) timeLeft / 1000) / 60f);
          return (minutesLeft > 60) ? 0 : (60 - minutesLeft) / 60f;
        } else {
          // With the linear interpolator the fraction is the share of the duration that has
          // passed.
          return fraction;
        }
      }
    });
    progressBarAnimator.addListener(new Animator.AnimatorListener() {
      // Per-animator flag, so a cancel only suppresses the end callback of this countdown.
      private boolean cancelled;

      @Override
      public void onAnimationStart(Animator animation) {

      }

      @Override
      public void onAnimationRepeat(Animator animation) {

      }

      @Override
      public void onAnimationEnd(Animator animation) {
        // Ending and cancelling both broadcast timerEnded, so stopTimer and a restart also notify
        // listeners. A cancel is followed by an end, which then broadcasts nothing more.
        if (cancelled) {
          return;
        }
        timeLeft = 0;
        for (TimerBarListener listener : getListeners()) {
          Timber.d("Broadcasting animation ending for timer view");
          listener.timerEnded();
        }
      }

      @Override
      public void onAnimationCancel(Animator animation) {
        cancelled = true;
        timeLeft = 0;
        for (TimerBarListener listener : getListeners()) {
          Timber.d("Broadcasting animation ending for timer view");
          listener.timerEnded();
        }
      }
    });
    progressBarAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
      @Override
      public void onAnimationUpdate(ValueAnimator animation) {
        // Uses the timeLeft just computed by the evaluator, rounded up: 4,200 ms shows 5 seconds.
        int secondsLeft = (int) Math.ceil(
            (float) timeLeft / 1000);
        setTimerLabelMessageWithRemainingSeconds(secondsLeft);

        if (triggerEnabled) {
          // Fires on the first frame at or below the threshold; fireTrigger then disables further
          // checks.
          if (secondsLeft <= triggerPointSecs) {
            fireTrigger();
          }
        }

      }
    });
    progressBarAnimator.start();
  }


  protected void setTimerLabelMessageWithRemainingSeconds(long remainingSeconds) {
    // Negative values are shown as 0.
    remainingSeconds = (remainingSeconds < 0) ? 0 : remainingSeconds;
    // lastUsedSecondsLeft starts at 0, so a first call with 0 returns early and leaves the label
    // as it was.
    if (remainingSeconds == lastUsedSecondsLeft) {
      return;
    } else {
      lastUsedSecondsLeft = remainingSeconds;
    }

    // The blink starts once, on the update where the label first reaches 8 seconds; 500 ms played
    // 11 times in reverse mode lasts 5.5 seconds.
    if (lastUsedSecondsLeft == 8 && shouldBlinkAt5Seconds) {
      AlphaAnimation animation = new AlphaAnimation(1f, .1f);
      animation.setDuration(500);
      animation.setRepeatCount(10);
      animation.setRepeatMode(Animation.REVERSE);
      progressBar.startAnimation(animation);
    }

    if (useMinutesForTimeLabel) {
      // Minutes mode rounds up, so 61 seconds shows 2; lastUsedSecondsLeft stays in seconds.
      remainingSeconds = (int) Math.ceil(((float) remainingSeconds) / 60);
    }

    if (!isFirstQuestionTimer) {
      // The template receives the count and a plural suffix, which is empty only for exactly 1.
      String message = String.format(timerLabelMessage, remainingSeconds, (remainingSeconds != 1) ? "s" : "");
      timerLabel.setText(message);
    } else {
      // The first-question timer shows the game's start time text instead of a count.
      timerLabel.setText(DateTimeFormat.gameTimeText(game));
    }


  }

  /**
   * Fire the timer trigger. Disables the trigger so it fires only once until set again.
   */
  public void fireTrigger() {
    triggerEnabled = false;
    for (TimerBarListener listener : getListeners()) {
      Timber.d("Broadcasting animation ending for timer view");
      listener.timerTrigger();
    }
  }

  /**
   * The cancel broadcasts timerEnded to listeners; nulling the animator keeps a later startTimer
   * from cancelling it again.
   */
  public void stopTimer() {
    if (progressBarAnimator != null) {
      progressBarAnimator.cancel();
      progressBarAnimator = null;
      progressBar.setProgress(0);
    }

  }


  /**
   * Store the game and apply its colors, unless the same game is already loaded.
   *
   * @param game The game whose colors to use.
   */
  private void loadGame(Game game) {

    // A game with the same id as the loaded one is skipped, so colors are only recomputed when the
    // game changes.
    if (this.game != null && game.getId().equals(this.game.getId())) {
      return;
    }

    this.game = game;
    // Theme attributes override the defaults, which are the team color at 40% brightness for the
    // background and 80% for both progress colors.
    setColors(
        ColorHelper.getThemeColorWithDefault(
            getContext(), R.attr.countdownBarBackgroundColor, game.getTeamColorWithBrightnessPct(40)),
        ColorHelper.getThemeColorWithDefault(
            getContext(), R.attr.countdownBarProgressForegroundColor, game.getTeamColorWithBrightnessPct(80)),
        ColorHelper.getThemeColorWithDefault(
            getContext(), R.attr.countdownBarProgressBackgroundColor, game.getTeamColorWithBrightnessPct(80)));
  }


  private void setColors(int backgroundColor, int foregroundColor, int progressColor) {
    bgView.setBackgroundColor(backgroundColor);
    pointsView.setBackgroundColor(backgroundColor);
    // mutate keeps the recolor from affecting other users of the same drawable resource.
    GradientDrawable drawable = (GradientDrawable) bubbleTopImageView.getDrawable().mutate();
    drawable.setColor(backgroundColor);
    drawable.invalidateSelf();
    progressBar.setProgressColor(foregroundColor);
    progressBar.setProgressBackgroundColor(progressColor);
  }

  private void showTimerBar() {
    changeHeight(63);
    bgView.setVisibility(VISIBLE);
    timerBgShadow.setVisibility(VISIBLE);
    bubbleTopImageView.setVisibility(VISIBLE);
    progressBar.setVisibility(VISIBLE);
    pointsView.setVisibility(GONE);
  }

  /**
   * Converts dp to pixels, for example 63dp at density 2.0 gives 126 px; the view must already
   * have layout params from its parent.
   */
  private void changeHeight(int dp) {
    ViewGroup.LayoutParams params = getLayoutParams();
    params.height = (int) (dp * density);
    setLayoutParams(params);
  }

  @Override
  protected void onFinishInflate() {
    super.onFinishInflate();
    Timber.d("Inflated custom timer bar view");
    progressBar = (HoloCircularProgressBar) findViewById(R.id.progress_timer);
    timerLabel = (TextView) findViewById(R.id.timer_label);
    bubbleTopImageView = (ImageView) findViewById(R.id.bubble_top);
    bgView = (RelativeLayout) findViewById(R.id.timer_bg);
    timerBgShadow = findViewById(R.id.timer_bar_shadow);
    pointsView = (RelativeLayout) findViewById(R.id.timer_bar_points_view);
    pointsLabel = (TextView) findViewById(R.id.timer_bar_points_label);
  }

  /**
   * Returns a snapshot of the listeners still alive, so callbacks may add or remove listeners
   * while they are being notified.
   */
  protected List<TimerBarListener> getListeners() {
    List<TimerBarListener> listeners = new ArrayList<>();
    for (WeakReference<TimerBarListener> weakListener : this.listeners) {
      if (weakListener.get() != null) {
        listeners.add(weakListener.get());
      }
    }

    return listeners;
  }
  /**
   * Listeners are held weakly and must be referenced elsewhere to keep receiving callbacks; adding
   * the same listener twice notifies it twice.
   */
  public void addListener(@NonNull TimerBarListener listener) {
    listeners.add(new WeakReference<>(listener));
  }

  /**
   * Iterates a copy and removes every matching entry, including duplicates.
   */
  public void removeListener(@NonNull TimerBarListener listener) {
    for (WeakReference<TimerBarListener> weakListener : new ArrayList<>(listeners)) {
      if (weakListener.get() != null && weakListener.get().equals(listener)) {
        listeners.remove(weakListener);
      }
    }
  }

  public long getTimeElapsed() {
    return timeElapsed;
  }

  public long getTimeLeft() {
    return timeLeft;
  }

  public int getTriggerPointSecs() {
    return triggerPointSecs;
  }

  public long getLastUsedSecondsLeft() {
    return lastUsedSecondsLeft;
  }

  public void changePoints(int points, int chances) {
    // Numbers use US grouping, so 12345 becomes "12,345"; the local variable shadows the field,
    // which is why the template below is read through this.
    String pointsLabelText = MessageHelper.plurize("point", points,
        NumberFormat.getNumberInstance(Locale.US).format(points));

    // Instant-win games use the two-part points and chances template; other games use the
    // points-only template.
    if (isInstantWin) {
      String chanceLabel = MessageHelper.plurize("chance", chances,
          NumberFormat.getNumberInstance(Locale.US).format(chances));

      pointsLabel.setText(String.format(pointsChanceLabel, pointsLabelText, chanceLabel));
    } else {
      pointsLabel.setText(String.format(this.pointsLabelText, pointsLabelText));
    }

  }

  /**
   * The listener classes that {@link TimerBarView} supports.
   */
  public interface TimerBarListener {

    void timerEnded();

    void timerTrigger();
  }


}
