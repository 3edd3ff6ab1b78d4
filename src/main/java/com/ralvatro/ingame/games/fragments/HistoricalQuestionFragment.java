/*
 * Shows a past question's answer distribution and the current user's points for it, and subclasses
 * draw the data in onDataReady. Arguments written by loadBundleArgs are read in onCreate, and
 * onAttach takes the game from the host activity when it is a GameCache. loadDistribution finds
 * the question in that game and either uses its cached distribution or fetches one while a spinner
 * rotates. When the fragment is dynamic, a countdown timer refetches every five seconds until it
 * expires and then swaps the spinner for a button back to the game screen. The fetchPending flag
 * is shared by the first fetch and the timer ticks, and navigation, dismiss and flag events go out
 * to weakly held listeners.
 */
package com.ralvatro.ingame.games.fragments;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.ralvatro.ingame.R;
import com.ralvatro.ingame.common.data.Analytics;
import com.ralvatro.ingame.common.data.DataManager;
import com.ralvatro.ingame.common.events.BaseEvent;
import com.ralvatro.ingame.common.helpers.ColorHelper;
import com.ralvatro.ingame.common.helpers.SwipeDownDetector;
import com.ralvatro.ingame.common.models.Answer;
import com.ralvatro.ingame.common.models.Game;
import com.ralvatro.ingame.common.models.Question;
import com.ralvatro.ingame.common.models.QuestionStatus;
import com.ralvatro.ingame.common.models.User;
import com.ralvatro.ingame.common.models.UserAnswer;
import com.ralvatro.ingame.common.views.NextQuestionFlag;
import com.ralvatro.ingame.core.BaseFragment;
import com.ralvatro.ingame.games.activities.GameCache;

import java.lang.ref.WeakReference;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

/**
 * This is an abstract base class for a HistoricalQuestion. Here we show a question and its
 * distribution, along with the user's points for it.
 */
public abstract class HistoricalQuestionFragment extends BaseFragment implements NextQuestionFlag.NextQuestionFlagListener {

    /**
     * Held weakly so this fragment does not keep listeners alive; getListeners skips cleared
     * references but nothing here removes them from the list.
     */
    protected List<WeakReference<HistoricalQuestionListener>> listeners = new ArrayList<>();

    /**
     * Bundle keys written by loadBundleArgs and read back in onCreate and onAttach.
     */
    private static final String GAME_ID = "gameid";
    private static final String QUESTION_ID = "questionid";
    private static final String ENABLE_NEXT_NAV = "enableNext";
    private static final String ENABLE_PREV_NAV = "enablePrev";
    private static final String IS_DYANMIC = "isDynamic";

    @BindView(R.id.historical_question_game_screen_button) protected Button gameScreenButton;
    @BindView(R.id.historical_question_next_question_flag) protected NextQuestionFlag nextQuestionFlag;
    /**
     * Set by loadDistribution from the cached game; the points, header and flag loaders read it,
     * so they must run after it is set.
     */
    protected Question question;
    /**
     * Assigned in onAttach only when the host activity implements GameCache; getGame reads through
     * it.
     */
    GameCache cache;

    @BindView(R.id.historical_question_process_view) protected View bottomProcessView;
    @BindView(R.id.historical_question_next) protected View nextButton;
    @BindView(R.id.historical_question_prev) protected View prevButton;
    @BindView(R.id.historical_question_spinner) protected ImageView spinnerImageView;
    @BindView(R.id.historical_question_spinner_view) protected View spinnerView;
    @BindView(R.id.historical_question_spinner_label) protected TextView spinnerLabel;

    private boolean enableNextNav;
    private boolean enablePrevNav;

    protected boolean isDynamic;

    /**
     * Created only for dynamic fragments and cancelled in onDetach.
     */
    private FetchDistributionTimer timer;
    /**
     * True while a distribution request is outstanding; the doOnTerminate hooks reset it on
     * success or error, and timer ticks do nothing while it is set.
     */
    protected boolean fetchPending;
    protected boolean initialized;
    private String gameId;
    private String questionId;
    private String loadDistributionId;

    /**
     * Static, so the theme colors resolved by the most recent onCreate apply to every instance;
     * white is the fallback.
     */
    static int POINTS_MESSAGE_COLOR;
    static int POINTS_MESSAGE_CORRECT_COLOR;

    /**
     * Called whenever question holds a distribution to draw: at once if one is cached, otherwise
     * after each successful fetch, including every timer refresh.
     */
    protected abstract void onDataReady();

    /**
     * Interface for listening to actions on this fragment
     */
    public interface HistoricalQuestionListener {
        void goNext();
        void goPrev();
        void onDismissClicked();
        void onNextQuestionTimerFinished(Question question);
    }

    /**
     * Each call adds a new wrapper, so a listener added twice receives every event twice.
     */
    public void addListener(HistoricalQuestionListener listener) {
        listeners.add(new WeakReference<>(listener));
    }

    @OnClick(R.id.historical_question_next)
    protected void clickNext() {
        for (HistoricalQuestionListener listener : getListeners()) {
            listener.goNext();
        }
    }

    @OnClick(R.id.historical_question_prev)
    protected void clickPrev() {
        for (HistoricalQuestionListener listener : getListeners()) {
            listener.goPrev();
        }
    }

    /**
     * Bundles up the data needed by this fragment to decide how it should be displayed
     */
    public static void loadBundleArgs(HistoricalQuestionFragment fragment, String gameId, String questionId,
                                      boolean enablePrev, boolean enableNext, boolean isDynamic) {
        Bundle args = new Bundle();
        args.putString(GAME_ID, gameId);
        args.putString(QUESTION_ID, questionId);
        args.putBoolean(ENABLE_NEXT_NAV, enableNext);
        args.putBoolean(ENABLE_PREV_NAV, enablePrev);
        args.putBoolean(IS_DYANMIC, isDynamic);

        fragment.setArguments(args);
    }

    public Game getGame() {
        return cache.getGame();
    }

    /**
     * Builds a fresh list of the live listeners, so a callback can add or remove listeners without
     * disturbing the loop over the stored references.
     */
    protected List<HistoricalQuestionListener> getListeners() {
        List<HistoricalQuestionListener> listenerList = new ArrayList<>();

        for (WeakReference<HistoricalQuestionListener> weakRef : listeners) {
            if (weakRef.get() != null) {
                listenerList.add(weakRef.get());
            }
        }

        return listenerList;
    }

    /**
     * The event id must be non-null because equals is called on it.
     */
    protected boolean isThisQuestionDistribution(BaseEvent event) {
        return event.getEventId().equals(loadDistributionId);
    }

    /**
     * Resolves the question and then either draws at once or fetches first; for a dynamic fragment
     * it also starts the refresh timer.
     */
    protected void loadDistribution() {
        // With no cached game nothing is loaded and no timer starts.
        if (getGame() == null) {
            return;
        }

        question = getGame().getQuestion(questionId);
        if (question == null) {
            Timber.e(String.format("loadDistribution: unable to find question %s", questionId));
            return;
        }

        // With no cached distribution, marks the fetch pending and shows the spinner before
        // requesting; this call passes false as the third argument, where timer ticks pass true.
        if (question.getDistribution() == null) {
            fetchPending = true;
            loadSpinnerView();
            DataManager.getInstance(getContext())
                    .getQuestionDistribution(gameId, questionId, false)
                    .doOnTerminate(() -> fetchPending = false)
                    .subscribe( distribution -> {
                        // Stored on the shared Question, so later loads of the same question find
                        // it cached.
                        question.setDistribution(distribution);
                        onDataReady();
                    },
                    e -> Timber.e(e.getMessage()));

        } else {
            onDataReady();
        }

        // The timer can start while the first fetch is still pending; its ticks skip until that
        // fetch ends. Its length is the question's distribution expiration in milliseconds.
        if (isDynamic) {
            timer = new FetchDistributionTimer(question.getDistributionResultExpirationMillisec());
            timer.start();
        }
    }

    /**
     * Loads the user's points label and message in the points banner.
     */
    protected void loadPointsMessageAndLabel(TextView displayMessageText, TextView pointsLabel, View bannerView) {
        // Exactly one of four branches runs, in this order: revoked, unanswered, correct, wrong.
        // Revoked comes first, so it wins even over a correct answer.
        User user = appData.getUser();
        UserAnswer userAnswer = question.getUserAnswer(user);
        boolean didAnswerRight = question.getUserAnswerStatus(user) == QuestionStatus.Correct;
        long points = question.getCorrectPoints(user);

        bannerView.setBackgroundResource(didAnswerRight ? R.drawable.question_points_banner_correct
                : R.drawable.question_points_banner);

        if (question.isRevoked()) {
            pointsLabel.setText("+0");
            displayMessageText.setText(getResources().getString(R.string.historical_question_revoked_badge_message));
            displayMessageText.setTextColor(POINTS_MESSAGE_COLOR);
        } else if (userAnswer == null){
            pointsLabel.setText("+0");
            displayMessageText.setText(getResources().getString((R.string.question_points_didnt_answer)));
            displayMessageText.setTextColor(POINTS_MESSAGE_COLOR);
        } else if (didAnswerRight) {
            Answer correctAnswer;

            // A double-down answer doubles the points; for example 600 becomes 1200.
            if(userAnswer.isDoubleDown()) {
                points *= 2;
            }

            // Values of 1000 or more get a smaller 27.5dp text so they fit; 1200 is shown as
            // "+1,200" in a locale that groups digits with commas.
            if (points >= 1000) {
                pointsLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 27.5f);
            }

            pointsLabel.setText("+" + NumberFormat.getInstance().format(points));

            // Question types other than these three leave the message text unchanged; only its
            // color is set below.
            if (question.isMultichoice() || question.isCountdown()) {
                displayMessageText.setText(getResources().getString(R.string.question_points_badge_right));
            } else if (question.isFreeResponse()) {
                // Free response uses the first answer's value as the range. A value of 0 shows the
                // plain "right" message, and otherwise the suffix is "" for 1 and "s" for any
                // other value, such as 3.
                correctAnswer = question.getAnswers().iterator().next();
                if (correctAnswer.getValue() == 0) {
                    displayMessageText.setText(getResources().getString(R.string.question_points_badge_right));
                } else {
                    displayMessageText.setText(String.format(getResources().getString(R.string.question_points_badge_range_message),
                            correctAnswer.getValue(), correctAnswer.getValue() == 1 ? "" : "s"));
                }
            }

            displayMessageText.setTextColor(POINTS_MESSAGE_CORRECT_COLOR);
        } else {
            String message = getResources().getString(R.string.question_points_badge_wrong);
            Answer correctAnswer;

            pointsLabel.setText("+0");

            // The first answer feeds the range message for free response; every other type keeps
            // the generic wrong message.
            correctAnswer = question.getAnswers().iterator().next();

            if (correctAnswer != null) {
                if (question.isFreeResponse()) {
                    message = String.format(this.getResources().getString(R.string.question_points_badge_range_wrong_message),
                            correctAnswer.getValue(), correctAnswer.getValue() == 1 ? "" : "s");
                }
            }

            displayMessageText.setText(message);
            displayMessageText.setTextColor(POINTS_MESSAGE_COLOR);
        }
    }

    // Loads the header textview for the question number, i.e. Question 7, and wires up the dismiss button.
    protected void loadQuestionHeader(TextView questionTextView, Button btnDismiss) {
        // Formatted with %s, so any type of question number prints.
        questionTextView.setText(String.format("Question %s", question.getQuestionNumber()));

        // Notifies listeners in the same way as the game screen button does.
        btnDismiss.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                for (HistoricalQuestionListener listener : getListeners()) {
                    listener.onDismissClicked();
                }
            }
        });
    }

    /**
     * Loads the visuals to indicate we are downloading the distribution data
     */
    private void loadSpinnerView() {
        // Spinner tint comes from a theme attribute, falling back to the team color at 80%
        // brightness; the label falls back to white.
        spinnerImageView.setColorFilter(ColorHelper.getThemeColorWithDefault(getContext(), R.attr.spinnerColor,
                getGame().getTeamColorWithBrightnessPct(80)));
        spinnerLabel.setTextColor(ColorHelper.getThemeColorWithDefault(getContext(),
                R.attr.questionScreenAnswerGraphUpdatingTextColor, Color.WHITE));

        // One full turn about the image's center, repeated without end with a deceleration in each
        // 1.7 s cycle until loadGameScreenButton clears it.
        RotateAnimation rotateAnimation = new RotateAnimation(0, 360,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f
        );

        rotateAnimation.setInterpolator(new DecelerateInterpolator());
        rotateAnimation.setRepeatCount(Animation.INFINITE);
        rotateAnimation.setDuration(1700);
        spinnerImageView.startAnimation(rotateAnimation);
    }

    /**
     * Runs when the refresh timer finishes.
     */
    private void loadGameScreenButton() {
        spinnerImageView.clearAnimation();

        // Replace the spinner with the button back to the game screen.
        gameScreenButton.setVisibility(View.VISIBLE);
        gameScreenButton.setBackground(ColorHelper.buildGameButtonDrawable(getGame(), getActivity()));
        // Zero-duration alpha animations switch at once, making the button fully opaque and the
        // spinner transparent without changing the spinner's visibility.
        gameScreenButton.animate().alpha(1.0f).setDuration(0).start();
        spinnerImageView.animate().alpha(0.f).setDuration(0).start();
    }

    /**
     * Handles the recurring updating of distribution data
     */
    private class FetchDistributionTimer extends CountDownTimer {
        /**
         * CountDownTimer calls onTick about every 5 s and onFinish once when millisInFuture has
         * passed; for example, 30000 ms gives about six refetch attempts.
         */
        private static final long TIMER_INTERVAL = 5000;

        FetchDistributionTimer(long millisInFuture) {
            super(millisInFuture, TIMER_INTERVAL);
        }

        @Override
        public void onFinish() {
            Timber.i("Finished");
            loadGameScreenButton();
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Skips the tick while a fetch is outstanding, so slow responses do not stack up
            // requests.
            if (!fetchPending) {
                fetchPending = true;
                DataManager.getInstance(getContext())
                        .getQuestionDistribution(gameId, questionId, true)
                        .doOnTerminate(() -> fetchPending = false)
                        .subscribe(distribution -> {
                            question.setDistribution(distribution);
                            onDataReady();
                        }, e -> e.getMessage());
            }
        }
    }

    /**
     * Requires arguments set by loadBundleArgs before attach, because they are read here without a
     * null check; analytics is sent only for a GameCache host.
     */
    @Override public void onAttach(Activity activity) {
        super.onAttach(activity);

        if ( activity instanceof GameCache ) {
            cache = (GameCache) activity;

            Analytics.getInstance().trackScreenViews(Analytics.SCREEN_NAME_HISTORICAL_QUESTION,
                    Analytics.EVENT_NAME_PRIOR_QUESTION_VIEWED,
                    getArguments().getString(GAME_ID), getArguments().getString(QUESTION_ID));
        }
    }

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without arguments the ids stay null and every flag stays false, which gives a static
        // view with no navigation.
        if ( getArguments() != null ) {
            gameId = getArguments().getString(GAME_ID);
            questionId = getArguments().getString(QUESTION_ID);
            enableNextNav = getArguments().getBoolean(ENABLE_NEXT_NAV);
            enablePrevNav = getArguments().getBoolean(ENABLE_PREV_NAV);
            isDynamic = getArguments().getBoolean(IS_DYANMIC);
        }

        // Resolved again on every create into the shared static fields.
        POINTS_MESSAGE_COLOR = ColorHelper.getThemeColorWithDefault(getContext(),
                R.attr.pointMessageTextColor, Color.WHITE);
        POINTS_MESSAGE_CORRECT_COLOR = ColorHelper.getThemeColorWithDefault(getContext(),
                R.attr.pointMessageCorrectTextColor, Color.WHITE);
    }

    /**
     * Cancelling the timer stops further ticks and the onFinish swap after detach; the views are
     * checked because unbind sets them to null.
     */
    @Override public void onDetach() {
        super.onDetach();

        if (timer != null) {
            timer.cancel();
        }

        if (spinnerView != null) {
            spinnerView.clearAnimation();
        }

        if (gameScreenButton != null) {
            gameScreenButton.clearAnimation();
        }
    }

    @OnClick(R.id.historical_question_game_screen_button) protected void onGameScreenButtonClicked() {
        for (HistoricalQuestionListener listener : getListeners()) {
            listener.onDismissClicked();
        }
    }

    /**
     * Forwards the flag's timer event together with this fragment's question.
     */
    @Override public void onNextQuestionTimerFinished() {
        for (HistoricalQuestionListener listener : getListeners()) {
            listener.onNextQuestionTimerFinished(question);
        }
    }

    /**
     * Loops over a copy so listeners can be changed inside the loop; every reference to an equal
     * listener is removed, including duplicates, while cleared references stay.
     */
    public void removeListener(HistoricalQuestionListener listener) {
        List<WeakReference<HistoricalQuestionListener>> toRemove = new ArrayList<>(listeners);

        for (WeakReference<HistoricalQuestionListener> ref : toRemove) {
            HistoricalQuestionListener current = ref.get();
            if (current != null && current.equals(listener)) {
                listeners.remove(ref);
            }
        }
    }

    /**
     * The swipe down implementation for dismissing the HQ, plus the prev/next navigation visibility.
     */
    public void setupGesturesAndNav(View root) {
        // Touches on root go to a SwipeDownDetector, and its result decides whether the touch is
        // consumed.
        final GestureDetector gestureDetector = new GestureDetector(getActivity(), new SwipeDownDetector());

        root.setOnTouchListener(new View.OnTouchListener() {
            @Override public boolean onTouch(View v, MotionEvent event) {
                return gestureDetector.onTouchEvent(event);
            }
        });

        // When both directions are disabled the buttons are GONE. When either is enabled,
        // updateNavigationButtons makes the disabled one INVISIBLE, so it keeps its layout space.
        if (!enableNextNav && !enablePrevNav) {
            prevButton.setVisibility(View.GONE);
            nextButton.setVisibility(View.GONE);
        }

        // The process view is shown only for dynamic fragments.
        if (!isDynamic) {
            bottomProcessView.setVisibility(View.GONE);
        }
        else {
            bottomProcessView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Updates the visibility and availability of the prev/next buttons.
     */
    protected void updateNavigationButtons() {
        if (enableNextNav || enablePrevNav) {
            prevButton.setVisibility(enablePrevNav ? View.VISIBLE : View.INVISIBLE);
            nextButton.setVisibility(enableNextNav ? View.VISIBLE : View.INVISIBLE);

            // Each button gets its own newly built drawable in the game's colors.
            prevButton.setBackground(ColorHelper.buildGameButtonDrawable(getGame(), getActivity()));
            nextButton.setBackground(ColorHelper.buildGameButtonDrawable(getGame(), getActivity()));
        }
    }

    /**
     * Skipped when the flag view is null after unbind; registering this fragment lets
     * onNextQuestionTimerFinished pass the event to listeners.
     */
    protected void updateNextQuestionFlag() {
        if (nextQuestionFlag != null) {
            nextQuestionFlag.loadQuestion(question, getGame());
            nextQuestionFlag.setListener(this);
        }
    }
}
