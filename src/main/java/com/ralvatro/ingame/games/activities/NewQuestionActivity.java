/*
 * Runs a modal that takes one game question through four screens (countdown, answer, ad and answer
 * distribution) by swapping a fragment in the container, each fragment tagged with its ViewState
 * name. loadGame fetches the game, onGameReady picks the question and fetches the user's score,
 * and onUserScoreReady then calls advanceToState, the one method that builds and commits a screen.
 * Each child fragment reports back through the listener methods here, which move on to the next
 * state. getDestinationState decides where a question belongs from its answer, expiry and revoked
 * status. Listeners are attached again by tag in onResume and detached in onPause and onDestroy,
 * so screens restored by the fragment manager still report here.
 */
package com.ralvatro.ingame.games.activities;

import android.app.Activity;
import android.content.Context;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.ralvatro.ingame.R;
import com.ralvatro.ingame.auth.helpers.ForegroundHandler;
import com.ralvatro.ingame.common.data.DataManager;
import com.ralvatro.ingame.common.fragments.BaseModalFragment;
import com.ralvatro.ingame.common.models.Game;
import com.ralvatro.ingame.common.models.Question;
import com.ralvatro.ingame.common.models.UserScore;
import com.ralvatro.ingame.games.fragments.AnswerQuestionFragment;
import com.ralvatro.ingame.games.fragments.FreeformHistoricalQuestionFragment;
import com.ralvatro.ingame.games.fragments.HistoricalQuestionFragment;
import com.ralvatro.ingame.games.fragments.MultichoiceHistoricalQuestionFragment;
import com.ralvatro.ingame.games.fragments.QuestionAdFragment;
import com.ralvatro.ingame.games.fragments.QuestionCountdownFragment;

import rx.subscriptions.CompositeSubscription;

import timber.log.Timber;

public class NewQuestionActivity extends BaseModalFragment
        implements AnswerQuestionFragment.AnswerQuestionListener,
        QuestionAdFragment.QuestionAdListener,
        HistoricalQuestionFragment.HistoricalQuestionListener,
        QuestionCountdownFragment.QuestionCountdownListener,
        GameCache {
    /**
     * Keys shared by the arguments bundle from newInstance and the saved instance state; the state
     * value is a ViewState name, read back with valueOf.
     */
    public static String INTENT_EXTRA_GAME_ID = "gameid";
    public static String INTENT_EXTRA_QUESTION_ID = "questionid";
    public static String INTENT_EXTRA_STATE = "state";
    public static String INTENT_EXTRA_USER_ANSWER = "userAnswer";
    public static String INTENT_EXTRA_TRACKABLE = "trackable";

    @BindView(R.id.container)
    FrameLayout container;

    /**
     * Screen now in the container; null until the first screen is committed, and compared in
     * advanceToState so that asking for the shown state does nothing.
     */
    ViewState currentState;
    /**
     * Last state computed by getDestinationState, or the one passed to newInstance; loadGame asks
     * for it after starting the request.
     */
    ViewState destinationState = ViewState.answer;
    /**
     * State asked for before the game was loaded; onUserScoreReady uses it once in place of the
     * computed state, then resets it to none.
     */
    ViewState advanceToStateOnGameLoad = ViewState.none;

    String questionId;
    String gameId;
    String questionType;

    Question question;

    private Game game;
    private UserScore userScore;
    /**
     * True while a getGame request is subscribed, so repeated loadGame calls from onCreateView,
     * onActivityCreated and advanceToState do not start a second request.
     */
    private boolean loadingGame = false;
    /**
     * Set when the countdown screen reports completion and cleared each time a countdown screen is
     * shown; getDestinationState reads it to decide whether to leave the countdown.
     */
    private boolean countdownFinished;

    private NewQuestionFragmentListener listener;
    // The game and score requests, dropped when the modal is destroyed.
    private final CompositeSubscription requests = new CompositeSubscription();

    public NewQuestionActivity() {
        super(3);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Only a recreated fragment restores the ids and the shown state; with currentState
        // restored, a later request for that same state returns early instead of replacing the
        // restored fragment.
        if (savedInstanceState != null) {
            gameId = savedInstanceState.getString(INTENT_EXTRA_GAME_ID);
            questionId = savedInstanceState.getString(INTENT_EXTRA_QUESTION_ID);

            if (savedInstanceState.containsKey(INTENT_EXTRA_STATE)) {
                currentState = ViewState.valueOf(savedInstanceState.getString(INTENT_EXTRA_STATE));
            }

            loadGame();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The state string must name a ViewState constant, as newInstance writes it, or valueOf
        // throws.
        if (getArguments() != null) {
            gameId = getArguments().getString(INTENT_EXTRA_GAME_ID);
            questionId = getArguments().getString(INTENT_EXTRA_QUESTION_ID);
            destinationState = ViewState.valueOf(getArguments().getString(INTENT_EXTRA_STATE));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.new_question, container, false);
        ButterKnife.bind(this, view);

        // Starts the game request; because the game is not loaded yet, the state asked for inside
        // loadGame is parked in advanceToStateOnGameLoad.
        loadGame();

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Fragments are found by the tag advanceToState gave them, so ones recreated by the
        // fragment manager get this modal as their listener again.
        final Fragment answer = getActivity().getSupportFragmentManager().findFragmentByTag(ViewState.answer.toString());
        if (answer != null)
            ((AnswerQuestionFragment) answer).addListener(this);

        final Fragment countdown = getActivity().getSupportFragmentManager().findFragmentByTag(ViewState.countdown.toString());
        if (countdown != null)
            ((QuestionCountdownFragment) countdown).addListener(this);

        final Fragment ad = getActivity().getSupportFragmentManager().findFragmentByTag(ViewState.ad.toString());
        if (ad != null)
            ((QuestionAdFragment) ad).addListener(this);

        final Fragment distribution = getActivity().getSupportFragmentManager().findFragmentByTag(ViewState.distribution.toString());
        if (distribution != null)
            ((HistoricalQuestionFragment) distribution).addListener(this);

        // Runs the destination check again after a pause, which also shows a screen that
        // advanceToState skipped while the app was in the background.
        if (question != null) {
            advanceToState(getDestinationState(), false);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // The host activity must implement NewQuestionFragmentListener; a failed cast is rethrown
        // with the activity named in the message.
        try {
            listener = (NewQuestionFragmentListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement NewQuestionFragmentListener");
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        cleanupListeners();
    }

    /**
     * Undoes the attachments from onResume, looking up the same four tags.
     */
    private void cleanupListeners() {
        final Fragment answer = getActivity().getSupportFragmentManager().findFragmentByTag(ViewState.answer.toString());
        if (answer != null)
            ((AnswerQuestionFragment) answer).removeListener(this);

        final Fragment countdown = getActivity().getSupportFragmentManager().findFragmentByTag(ViewState.countdown.toString());
        if (countdown != null)
            ((QuestionCountdownFragment) countdown).removeListener(this);

        final Fragment ad = getActivity().getSupportFragmentManager().findFragmentByTag(ViewState.ad.toString());
        if (ad != null)
            ((QuestionAdFragment) ad).removeListener(this);

        final Fragment distribution = getActivity().getSupportFragmentManager().findFragmentByTag(ViewState.distribution.toString());
        if (distribution != null)
            ((HistoricalQuestionFragment) distribution).removeListener(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Unsubscribes any pending game and score requests so their callbacks no longer run on
        // this fragment.
        requests.clear();
        cleanupListeners();
    }

    /**
     * Called by Modal Fragment to handle back press.
     * Prevents the user from backing out of the answer, count down or ad screens.
     *
     * @return True if the back press is handled here, otherwise false.
     */
    @Override
    public boolean onBackPressed() {
        // A null currentState is not distribution, so the back press is held even before the first
        // screen appears; only the distribution screen lets it through.
        return currentState != ViewState.distribution;
    }

    // QuestionAdFragment.QuestionAdListener
    @Override
    public void onQuestionAdTimerTriggered() {
    }

    @Override
    public void onQuestionAdTimerComplete() {
        Timber.d("Ad complete");
        advanceToState(ViewState.distribution, true);
    }

    // QuestionCountdownFragment.QuestionCountdownListener
    @Override
    public void onCountdownComplete() {
        // Marked before asking, so getDestinationState can move past the countdown to the answer
        // screen.
        this.countdownFinished = true;
        advanceToState(getDestinationState(), true);
    }

    // AnswerQuestionFragment.AnswerQuestionListener
    @Override
    public void onQuestionAnsweredOrTimeout() {
        // Answering and timing out both lead to the ad screen.
        advanceToState(ViewState.ad, true);
    }

    @Override
    public void onNextQuestionTimerFinished(Question previousQuestion) {
        // Looks up the question numbered one higher and does nothing when there is none or it
        // cannot be answered at any time; for example, after question 4, question 5 is taken only
        // if canAnswerAnytime holds. The game must already be loaded.
        final Question nextQuestion = game.getQuestionByNumber(previousQuestion.getQuestionNumberValue() + 1);
        if (nextQuestion != null && nextQuestion.canAnswerAnytime()) {
            question = nextQuestion;
            questionId = nextQuestion.getId();
            questionType = nextQuestion.getQuestionType();
            // Requested like a state asked for during a load, so onUserScoreReady starts the new
            // question with its countdown instead of computing the answer screen.
            advanceToStateOnGameLoad = ViewState.countdown;

            // The score is fetched again before the new question is shown, so userScore, from
            // which the answer screen takes its double-down count, is current.
            loadUserScore();
        }
    }

    // HistoricalQuestionFragment.HistoricalQuestionListener
    @Override public void goPrev() { }
    @Override public void goNext() { }
    @Override public void onDismissClicked() {
        // The listener is the host activity cast in onAttach.
        if (listener != null) {
            listener.onCloseNewQuestion();
        }
    }

    private void loadGame() {
        if (loadingGame)
            return;

        // The flag clears on an error too, so a later call can ask again.
        requests.add(DataManager.getInstance(getContext()).getGame(gameId, false)
                .doOnSubscribe(() -> {
                    loadingGame = true;
                })
                .doOnTerminate(() -> {
                    loadingGame = false;
                })
                .subscribe(
                        game -> {
                            onGameReady(game);
                        },
                        error -> {
                            Timber.e(error.getMessage());
                        }
                ));

        // Asks for destinationState right after subscribing; if the game has not arrived yet, the
        // state is parked and the nested loadGame call returns at the loadingGame flag.
        advanceToState(destinationState, false);
    }

    private void loadUserScore() {
        // Reads game.getId(), so it must run after the game is loaded, as both of its callers do.
        requests.add(DataManager.getInstance(getContext()).getGameScore(game.getId(), false)
                .subscribe(
                        userScore -> {
                            onUserScoreReady(userScore);
                        },
                        error -> {
                            Timber.e(error.getMessage());
                        }));
    }

    /**
     * initialState is stored by name and becomes the first state asked for by loadGame.
     */
    public static NewQuestionActivity newInstance(String gameId,
                                                  String questionId,
                                                  ViewState initialState,
                                                  boolean trackable) {
        NewQuestionActivity fragment = new NewQuestionActivity();
        Bundle args = new Bundle();
        args.putString(INTENT_EXTRA_GAME_ID, gameId);
        args.putString(INTENT_EXTRA_QUESTION_ID, questionId);
        args.putString(INTENT_EXTRA_STATE, initialState.toString());
        args.putBoolean(INTENT_EXTRA_TRACKABLE, trackable);
        fragment.setArguments(args);
        return fragment;
    }

    private void onGameReady(Game game) {
        this.game = game;
        // questionId must name a question in this game; its type later chooses between the
        // freeform and multiple-choice distribution screens.
        question = game.getQuestion(questionId);
        questionType = question.getQuestionType();

        loadUserScore();
    }

    private void onUserScoreReady(UserScore userScore) {
        this.userScore = userScore;

        // Still computed when a parked state wins below, since the call also refreshes
        // destinationState; for a modal opened with initialState answer, loadGame parked answer,
        // so answer is shown whatever this returns.
        ViewState state = getDestinationState();

        if (advanceToStateOnGameLoad != ViewState.none) {
            state = advanceToStateOnGameLoad;
            advanceToStateOnGameLoad = ViewState.none;
        }

        advanceToState(state, true);
    }

    protected void advanceToState(ViewState state, boolean animate) {
        if (currentState == state) {
            return;
        }

        // A later request overwrites an earlier parked one, so only the last state asked for
        // before the load is used.
        if (this.game == null) {
            advanceToStateOnGameLoad = state;

            // the state is applied once the game has been loaded
            loadGame();
            return;
        }

        // While the app is in the background nothing is committed and currentState stays
        // unchanged, so onResume can ask again.
        if (ForegroundHandler.get().isBackground()) {
            return;
        }

        FragmentTransaction trans = getActivity().getSupportFragmentManager().beginTransaction();

        // The countdown fades in; the other screens slide in from the right. Calls from loading
        // and resuming pass animate false.
        if (animate) {
            if (state == ViewState.countdown) {
                trans.setCustomAnimations(R.anim.abc_fade_in, R.anim.abc_fade_out);
            } else {
                trans.setCustomAnimations(R.anim.enter_from_right,
                        R.anim.exit_to_left);
            }
        }

        if (state == ViewState.countdown) {
            // The notification sound plays at each countdown; any failure to load or play it is
            // swallowed so the countdown still appears.
            try {
                Uri notification = Uri.parse("android.resource://" + getActivity().getApplicationContext().getApplicationInfo().packageName + "/" + R.raw.notification);
                Ringtone r = RingtoneManager.getRingtone(getActivity().getBaseContext(), notification);
                r.play();
            } catch (Exception ignored) {
            }

            hideKeyboard();

            // The countdown takes the game's team colour; countdownFinished is reset so
            // getDestinationState keeps this screen until it reports completion.
            QuestionCountdownFragment fragment = QuestionCountdownFragment.newInstance(game.getParsedTeamColor());
            fragment.addListener(this);
            trans.replace(R.id.container, fragment, ViewState.countdown.toString());
            countdownFinished = false;
        } else if (state == ViewState.answer) {
            AnswerQuestionFragment fragment = AnswerQuestionFragment.newInstance(gameId,
                    questionId,
                    questionType,
                    userScore.getDoubleDownCount());
            fragment.addListener(this);
            trans.replace(R.id.container, fragment, ViewState.answer.toString());
        } else if (state == ViewState.ad) {
            hideKeyboard();

            QuestionAdFragment fragment = QuestionAdFragment.newInstance(gameId, questionId);
            fragment.addListener(this);
            trans.replace(R.id.container, fragment, ViewState.ad.toString());
        } else {
            // Every remaining state lands here and shows the distribution screen.
            hideKeyboard();

            HistoricalQuestionFragment fragment;

            // A question of type FREE gets the freeform screen; every other type gets the
            // multiple-choice one.
            if ("FREE".equals(questionType)) {
                fragment = FreeformHistoricalQuestionFragment.newInstance(gameId, questionId, false, false, true);
            } else {
                fragment = MultichoiceHistoricalQuestionFragment.newInstance(gameId, questionId, false, false, true);
            }

            fragment.addListener(this);
            trans.replace(R.id.container, fragment, ViewState.distribution.toString());
        }

        // Set before commit, so currentState already names the new screen when the transaction
        // runs.
        currentState = state;

        trans.commit();
    }

    /**
     * Needs question to be loaded. The checks run in priority order, and the result is stored in
     * destinationState as well as returned. Example: a revoked question goes to distribution even
     * if it is unanswered, while an open, unanswered question with the score loaded stays on
     * countdown while that screen runs, until onCountdownComplete sets countdownFinished.
     */
    protected ViewState getDestinationState() {
        // historical questions are not answerable
        if (question.isRevoked() || question.getCorrectAnswerValue() != null) {
            destinationState = ViewState.distribution;
        } else if (question.hasQuestionAndAdExpired()) {
            // the question and its ad are both past their availability
            destinationState = ViewState.distribution;
        } else if (question.getQuestionExpirationMillisec() < 0
                || question.getUserAnswer(appData.getUser()) != null) {
            // the question can no longer be answered, or the user has already answered:
            // skip the question, go to the ad
            destinationState = ViewState.ad;
        } else {
            // if the user score has not been loaded yet
            // show the countdown again, this will then show the answer question when it is finished
            if (userScore == null) {
                destinationState = ViewState.countdown;
            } else if (currentState != ViewState.countdown || countdownFinished) {
                destinationState = ViewState.answer;
            } else {
                // the countdown is still running
                destinationState = ViewState.countdown;
            }
        }

        return destinationState;
    }

    private void hideKeyboard() {
        // Returns until onCreateView has bound the container, whose root view supplies the window
        // token.
        if (container == null) {
            return;
        }

        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(container.getRootView().getWindowToken(), 0);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Only the ids and the shown state are saved; the game, question and score are fetched
        // again through loadGame in onActivityCreated.
        outState.putString(INTENT_EXTRA_GAME_ID, gameId);
        outState.putString(INTENT_EXTRA_QUESTION_ID, questionId);

        if (currentState != null) {
            outState.putString(INTENT_EXTRA_STATE, currentState.toString());
        }
    }

    /**
     * none means no pending state; the other names also serve as fragment tags and saved-state
     * strings.
     */
    public enum ViewState {none, answer, ad, distribution, countdown}

    public interface NewQuestionFragmentListener {
        void onCloseNewQuestion();
    }

    /**
     * Null until the game request has delivered.
     */
    @Override
    public Game getGame() {
        return game;
    }
}
