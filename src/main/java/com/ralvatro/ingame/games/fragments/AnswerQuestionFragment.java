/*
 * Shows one question for the user to answer, either as a free-text numeric input or as a tappable
 * multiple-choice list, and sends the answer when the post button is pressed or the timer view
 * reports that time is up. onAttach takes the game from a GameCache activity and onCreate reads
 * the ids from the arguments; each onStart then looks up the question and rebuilds the views in
 * updateView. A selectState field moves between None, Answered and DoubleDown as the user taps and
 * types, and it decides the timer view's message and whether the answer is flagged as doubled.
 * When the answer is stored, or time has run out and no retry is left, every live weakly held
 * listener receives onQuestionAnsweredOrTimeout.
 */
package com.ralvatro.ingame.games.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.android.volley.toolbox.NetworkImageView;
import com.ralvatro.ingame.R;
import com.ralvatro.ingame.common.data.Analytics;
import com.ralvatro.ingame.common.data.DataManager;
import com.ralvatro.ingame.common.models.Answer;
import com.ralvatro.ingame.common.models.Game;
import com.ralvatro.ingame.common.models.Question;
import com.ralvatro.ingame.common.models.Session;
import com.ralvatro.ingame.common.models.UserAnswer;
import com.ralvatro.ingame.common.views.PostAnswerTimerView;
import com.ralvatro.ingame.core.BaseFragment;
import com.ralvatro.ingame.core.QuestionAnswerSelectState;
import com.ralvatro.ingame.core.RequestManager;
import com.ralvatro.ingame.core.ToastManager;
import com.ralvatro.ingame.games.activities.GameCache;
import com.ralvatro.ingame.games.adapters.QuestionAnswerListAdapter;
import com.ralvatro.ingame.games.views.FreeformInputView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

public class AnswerQuestionFragment extends BaseFragment implements PostAnswerTimerView.PostAnswerTimerViewListener, ListView.OnItemClickListener, FreeformInputView.FreeformInputViewListener {
    /**
     * These keys serve both the creation arguments and the saved instance state.
     */
    private static final String GAME_ID = "gameid";
    private static final String QUESTION_ID = "questionid";
    private static final String QUESTION_TYPE = "questionType";
    private static final String DOUBLE_DOWN_COUNT = "doubleDownCount";
    /**
     * Key for the free-form text the user had typed, read back in onCreate.
     */
    private static final String SAVED_ANSWER = "answer";
    private View view;
    private FreeformInputView freeFormView;

    private String questionId;

    private Question question;
    /**
     * Typed answer waiting to be put back into the free-form view; cleared after its first use in
     * updateView.
     */
    private String currentAnswer;
    private Game game;
    private String gameId;
    private String questionType;
    private long doubleDownCount;

    /**
     * Held weakly so this fragment does not keep a listener alive; dead references are skipped by
     * getListeners.
     */
    private List<WeakReference<AnswerQuestionListener>> listeners = new ArrayList<>();

    public interface AnswerQuestionListener {
        /**
         * This is subscribed to by anything that cares that the question has been answered.
         * It has a few uses, but the main one is that it lets things know this question will not
         * be possible to answer anymore, and is to leave the currently displayed question in a
         * read-only state.
         */
        void onQuestionAnsweredOrTimeout();
    }

    private ListView listView;

    /**
     * Bound only when the layout has this view; for multiple-choice questions updateView replaces
     * it with a header inflated into the list.
     */
    @Nullable
    @BindView(R.id.question_header)
    protected View headerView;

    @BindView(R.id.post_answer_timer_view)
    protected PostAnswerTimerView timerView;

    private QuestionAnswerListAdapter questionAnswerListAdapter;
    /**
     * Set while a post is pending or done; onCreateAnswerError resets it so the user can try
     * again.
     */
    private boolean sentAnswer = false;
    /**
     * Tells the error handler and repeated posts to give up and notify listeners rather than wait
     * for another try.
     */
    private boolean hasTimeRunOutToAnswer = false;

    private Analytics analytics;

    private QuestionAnswerSelectState selectState = QuestionAnswerSelectState.None;

    /******************************* Lifecycle Methods *******************************/

    public AnswerQuestionFragment() {
    }

    /**
     * The double-down count is how many the user has left, and a questionType of "FREE" selects
     * the free-form layout.
     */
    public static AnswerQuestionFragment newInstance(String gameId, String questionId, String questionType, long doubleDownCount) {
        AnswerQuestionFragment fragment = new AnswerQuestionFragment();

        Bundle args = new Bundle();
        args.putString(AnswerQuestionFragment.GAME_ID, gameId);
        args.putString(AnswerQuestionFragment.QUESTION_ID, questionId);
        args.putString(AnswerQuestionFragment.QUESTION_TYPE, questionType);
        args.putLong(AnswerQuestionFragment.DOUBLE_DOWN_COUNT, doubleDownCount);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onAttach(final Activity activity) {
        super.onAttach(activity);

        // Without a GameCache host, game stays null, and onDataReady in onStart depends on it.
        if (activity instanceof GameCache) {
            game = ((GameCache) activity).getGame();
        }
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            gameId = getArguments().getString(GAME_ID);
            questionId = getArguments().getString(QUESTION_ID);
            questionType = getArguments().getString(QUESTION_TYPE);
            // After recreation the typed answer comes from the saved state; otherwise it falls
            // back to the arguments.
            currentAnswer = savedInstanceState != null
                    ? savedInstanceState.getString(SAVED_ANSWER)
                    : getArguments().getString(SAVED_ANSWER);
            doubleDownCount = getArguments().getLong(DOUBLE_DOWN_COUNT);
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        analytics = Analytics.getInstance();

        // Only the exact string "FREE" picks the free-form layout; any other value, including
        // null, gets the list.
        if ("FREE".equals(questionType)) {
            view = getActivity().getLayoutInflater().inflate(R.layout.new_question_free, container, false);
        } else {
            view = getActivity().getLayoutInflater().inflate(R.layout.new_question_multichoice, container, false);
        }

        ButterKnife.bind(this, view);

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();

        // Runs each time the fragment starts, so the question is looked up and the views rebuilt
        // on every start.
        onDataReady();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putString(GAME_ID, gameId);
        outState.putString(QUESTION_ID, questionId);
        outState.putLong(DOUBLE_DOWN_COUNT, doubleDownCount);

        // Only free-form text is saved; a list selection is not.
        if (freeFormView != null)
            outState.putString(SAVED_ANSWER, freeFormView.getAnswer());
    }

    @Override
    public void onDestroy() {
        Timber.i("Destroying old question fragment");

        if (freeFormView != null) {
            freeFormView.clearListener();
        }

        if (questionAnswerListAdapter != null) {
            questionAnswerListAdapter.dispose();
        }

        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        Timber.i("Destroying old question fragment view");
        super.onDestroyView();

        if (timerView != null) {
            timerView.destroy();
        }

        if (freeFormView != null) {
            freeFormView.clearListener();
        }

        // The adapter's dispose can be repeated, so calling it here and in onDestroy is harmless.
        if (questionAnswerListAdapter != null) {
            questionAnswerListAdapter.dispose();
        }
    }

    /******************************* Public Methods *******************************/

    public void addListener(AnswerQuestionListener listener) {
        listeners.add(new WeakReference<>(listener));
    }

    @Override
    public boolean canDoubleDown() {
        // Needs a double down left and a plain Answered state, so an answer already doubled cannot
        // be doubled again.
        return doubleDownCount > 0 && selectState == QuestionAnswerSelectState.Answered;
    }

    @Override
    public void cantProcessAnswer() {
        ToastManager.showToast(getActivity(), ToastManager.ToastType.Error,
                "Please provide a valid numeric answer");
        // Disables posting so that the invalid answer is not sent.
        timerView.setButtonEnabled(false);
    }

    public long getDoubleDownCount() {
        return doubleDownCount;
    }

    @Override
    public String getPointsMessage() {
        String pointsMsg;

        // Countdown questions show no message. In DoubleDown state with 3 double downs, the
        // tap_to_remove format gets 2 and "s"; with 2 it gets 1 and an empty suffix.
        if (question.isCountdown()) {
            pointsMsg = "";
        } else if (selectState == QuestionAnswerSelectState.DoubleDown) {
            pointsMsg = String.format(
                    getResources().getString(R.string.tap_to_remove),
                    doubleDownCount - 1, (doubleDownCount - 1 == 1) ? "" : "s");

            if (doubleDownCount <= 0) {
                pointsMsg = getResources().getString(R.string.sorry_out_of_double_downs);
            }
        } else if (question.isFreeResponse() && selectState == QuestionAnswerSelectState.None) {
            String freeMsg = getResources().getString(R.string.new_question_free_message);
            // The first answer of a free-response question supplies the points and value shown in
            // the prompt.
            Answer myAnswer = (Answer) question.getAnswers().toArray()[0];

            pointsMsg = String.format(freeMsg, myAnswer.getPoints(), myAnswer.getValue());
        } else {
            pointsMsg = getResources().getString(R.string.tap_to_double_down);

            if (doubleDownCount <= 0) {
                pointsMsg = getResources().getString(R.string.sorry_out_of_double_downs);
            }
        }

        return pointsMsg;
    }

    public QuestionAnswerSelectState getSelectState() {
        return selectState;
    }

    @Override
    public void hasAnswerChange(String answer) {
        // The post button stays enabled exactly while the text is non-empty, but clearing the text
        // does not move the state back to None.
        timerView.setButtonEnabled(!answer.isEmpty());

        if (!answer.isEmpty() && selectState == QuestionAnswerSelectState.None ) {
            selectState = QuestionAnswerSelectState.Answered;
        }
    }

    @Override
    public boolean isDoubleDown() {
        return selectState == QuestionAnswerSelectState.DoubleDown;
    }

    /**
     * Tapping the timer view's content switches between Answered and DoubleDown while double downs
     * remain; countdown questions cannot be doubled and stay Answered.
     */
    @Override
    public void onContentClicked() {
        if (question.isCountdown()) {
            selectState = QuestionAnswerSelectState.Answered;
        } else if (doubleDownCount > 0 && selectState == QuestionAnswerSelectState.Answered) {
            selectState = QuestionAnswerSelectState.DoubleDown;
        } else if (selectState == QuestionAnswerSelectState.DoubleDown) {
            selectState = QuestionAnswerSelectState.Answered;
        }
    }

    @Override
    public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
        Timber.i("Clicked on position %d, %d", position, id);

        // Only the multiple-choice list is handled; clicks from other adapter views are ignored.
        switch (parent.getId()) {
            case R.id.new_question_multichoice_list: {
                // When an answer is tapped for a multi-choice question
                Answer answer = (Answer) parent.getAdapter().getItem(position);
                questionAnswerListAdapter.setUserSelectedAnswerValue(answer.getValue());
                questionAnswerListAdapter.notifyDataSetChanged();

                // The adapter works out double down from repeated taps on the same answer, and the
                // fragment mirrors that. With no double downs left the state falls back to None.
                if (question.isCountdown()) {
                    selectState = QuestionAnswerSelectState.Answered;
                } else if (doubleDownCount > 0) {
                    if (questionAnswerListAdapter.isDoubleDown())
                        selectState = QuestionAnswerSelectState.DoubleDown;
                    else
                        selectState = QuestionAnswerSelectState.Answered;
                } else {
                    selectState = QuestionAnswerSelectState.None;
                }

                // Any choice enables posting.
                timerView.setButtonEnabled(true);

                break;
            }
            default: {
                break;
            }
        }
    }

    @Override
    public void postAnswerButtonPressed() {
        // -1 means nothing was chosen or typed, so nothing is posted.
        final long value = getUserAnswer();

        if (question.isFreeResponse())
            freeFormView.clearFocus();

        if (value != -1) {
            postAnswer(value);
        }
    }

    @Override
    public void postAnswerTimerEnded() {
        Timber.d("Timer has run out, player has run out of time to answer question");
        // Set before posting so that a failed post knows not to wait for another try.
        hasTimeRunOutToAnswer = true;

        if (freeFormView != null)
            freeFormView.clearFocus();

        long value = getUserAnswer();

        // If the user has an unsent answer, post it. Otherwise (nothing selected or typed in,
        // or the answer was already sent) move on.
        if (!sentAnswer && value != -1) {
            postAnswer(value);
        } else {
            if (questionAnswerListAdapter != null) {
                questionAnswerListAdapter.dispose();
            }

            for (AnswerQuestionFragment.AnswerQuestionListener listener : getListeners()) {
                listener.onQuestionAnsweredOrTimeout();
            }
        }
    }

    public void removeListener(AnswerQuestionListener listener) {
        // Iterates over a copy so entries can be removed from listeners during the loop.
        List<WeakReference<AnswerQuestionListener>> theListeners = new ArrayList<>(listeners);
        for (WeakReference<AnswerQuestionListener> currentListener : theListeners) {
            AnswerQuestionListener current = currentListener.get();
            if (current != null && current.equals(listener)) {
                listeners.remove(currentListener);
            }
        }
    }

    public void setSelectState(QuestionAnswerSelectState selectState) {
        this.selectState = selectState;
    }

    /******************************* Private Methods *******************************/

    protected List<AnswerQuestionListener> getListeners() {
        // A snapshot of the listeners still alive; callers loop over this copy, so listeners may
        // add or remove themselves inside the callback.
        List<AnswerQuestionListener> currentListeners = new ArrayList<>();

        for (WeakReference<AnswerQuestionListener> ref : listeners) {
            if (ref.get() != null)
                currentListeners.add(ref.get());
        }

        return currentListeners;
    }

    /**
     * Returns the parsed typed number or the adapter's selected value, or -1 when there is none.
     * updateView must have set up the matching view first.
     */
    protected long getUserAnswer() {
        final long value;

        if (question.isFreeResponse()) {
            // Input answer
            String answer = freeFormView.getAnswer();
            if (answer.isEmpty())
                return -1;
            else
                value = Integer.parseInt(answer);
        } else {
            // List answer
            value = questionAnswerListAdapter.getUserSelectedAnswerValue();
        }

        return value;
    }

    /**
     * On success the rows and point updates are released for good, then listeners learn that the
     * question is finished.
     */
    private void onAnswerCreated(UserAnswer createdAnswer) {
        if (questionAnswerListAdapter != null) {
            questionAnswerListAdapter.dispose();
        }

        for (AnswerQuestionFragment.AnswerQuestionListener listener : getListeners()) {
            Timber.d("Publishing question answered");
            listener.onQuestionAnsweredOrTimeout();
        }
    }

    /**
     * Clearing the flag lets the button post again. If time has already run out, listeners are
     * told instead; otherwise the live point display resumes.
     */
    private void onCreateAnswerError(Throwable throwable) {
        sentAnswer = false;
        Timber.e(throwable.getMessage());

        if (hasTimeRunOutToAnswer) {
            if (questionAnswerListAdapter != null) {
                questionAnswerListAdapter.dispose();
            }

            for (AnswerQuestionFragment.AnswerQuestionListener listener : getListeners()) {
                Timber.d("Answer could not be published, abandoning to ad");
                listener.onQuestionAnsweredOrTimeout();
            }
        } else {
            if (questionAnswerListAdapter != null) {
                questionAnswerListAdapter.startUpdatingPoints();
            }
        }
    }

    private void onDataReady() {
        this.question = game.getQuestion(questionId);
        updateView();
    }

    /**
     * Only one post can be pending at a time. Point updates pause first so rows stop changing
     * while the request runs. Points come from the question for this user and value, and the
     * double-down flag comes from selectState.
     */
    protected void postAnswer(long value) {
        if (!sentAnswer) {
            sentAnswer = true;
            if (questionAnswerListAdapter != null)
                questionAnswerListAdapter.stopUpdatingPoints();

            long points = question.getPointValueOfAnswer(value, appData.getUser());
            Session session = appData.getSession();
            UserAnswer answer = new UserAnswer();
            answer.setQuestion(question);
            answer.setAnswerValue(value);
            answer.setUser(session.getUser());
            answer.setDoubleDown(isDoubleDown());
            answer.setPoints((int) points);
            // The result arrives through this subscription, either in onAnswerCreated or in
            // onCreateAnswerError.
            DataManager.getInstance(getContext().getApplicationContext()).createUserAnswer(answer, question).subscribe(
                    this::onAnswerCreated,
                    this::onCreateAnswerError);

            analytics.track(question, Analytics.EVENT_NAME_ANSWER_POSTED);
            analytics.track(question, Analytics.EVENT_NAME_ANSWER_POSTED_TIME_REMAINING, timerView.getTimeLeft());
        } else {
            // The answer has already been sent without a result yet

            if (hasTimeRunOutToAnswer) {
                // Time has run out to answer, so move along to a commercial.
                if (questionAnswerListAdapter != null) {
                    questionAnswerListAdapter.dispose();
                }

                for (AnswerQuestionFragment.AnswerQuestionListener listener : getListeners()) {
                    Timber.d("User has already tried to post answer with no success, and time has run out. Transitioning to ad");
                    listener.onQuestionAnsweredOrTimeout();
                }
            }
        }
    }

    /**
     * Called from every onStart, so each call builds a new list adapter and sets up the timer view
     * again.
     */
    private void updateView() {
        if (question.isFreeResponse()) {
            // Setup a free response answer
            freeFormView = ButterKnife.findById(view, R.id.freeform_input_view);
            freeFormView.setupGameAndQuestion(game, question);

            // The typed answer is restored once, then dropped, so a later onStart does not
            // overwrite newer text.
            if (currentAnswer != null) {
                freeFormView.loadAnswer(currentAnswer);
                currentAnswer = null;
            }
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(
                    Context.INPUT_METHOD_SERVICE);
            freeFormView.clearFocus(imm);
            freeFormView.setListener(this);
        } else {
            // Setup a list answer
            listView = ButterKnife.findById(view, R.id.new_question_multichoice_list);

            questionAnswerListAdapter = new QuestionAnswerListAdapter(getActivity(), true, question, game, doubleDownCount);
            // A header is added only when the list has none, so repeated starts do not stack
            // headers.
            if (listView.getHeaderViewsCount() == 0) {
                headerView = getActivity().getLayoutInflater().inflate(R.layout.question_header, null);
                listView.addHeaderView(headerView, null, false);
            }
            listView.setAdapter(questionAnswerListAdapter);
            listView.setOnItemClickListener(this);

            final String imageURL = question.getImageUrl();
            NetworkImageView imageView = ButterKnife.findById(headerView, R.id.new_question_image);

            // The image is shown only for a non-empty URL.
            if (imageURL != null && !imageURL.isEmpty()) {
                imageView.setVisibility(View.VISIBLE);
                imageView.setImageUrl(imageURL, RequestManager.getInstance(getActivity()).getImageLoader());
            } else {
                imageView.setVisibility(View.GONE);
            }
        }

        // The shared header hides its points banner and close button while the user is answering.
        ButterKnife.findById(headerView, R.id.question_points_banner).setVisibility(View.GONE);

        TextView header = ButterKnife.findById(headerView, R.id.question_header_number);
        header.setText(String.format("Question %s", question.getQuestionNumber()));

        TextView textView = ButterKnife.findById(headerView, R.id.question_header_text);
        textView.setText(question.getQuestion());

        ButterKnife.findById(headerView, R.id.question_header_close).setVisibility(View.GONE);

        this.timerView.setupGameQuestionTimer(game, question);
        // Posting stays disabled until a choice is tapped or text is typed.
        this.timerView.setButtonEnabled(false);

        this.timerView.addListener(this);
        analytics.track(question, Analytics.EVENT_NAME_QUESTION_TIME_LEFT, timerView.getTimeLeft());
    }
}
