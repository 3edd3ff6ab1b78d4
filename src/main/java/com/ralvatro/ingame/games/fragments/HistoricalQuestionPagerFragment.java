/*
 * Shows a game's past questions as a swipeable modal pager that opens on a requested question. The
 * game comes from the hosting activity in onAttach, and onCreateView builds the pager from it
 * through onGameReady, which sorts the questions in descending order and picks the start page.
 * Each page is a question fragment that reports back here through its listener, and this fragment
 * also hands the activity's game to anything that asks it as a GameCache. The id of the question
 * on screen is kept in questionId, which is updated on each page change and saved with the
 * instance state, so a recreated fragment reopens on the last viewed question.
 */
package com.ralvatro.ingame.games.fragments;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnPageChange;

import com.ralvatro.ingame.R;
import com.ralvatro.ingame.common.data.DataManager;
import com.ralvatro.ingame.common.fragments.BaseModalFragment;
import com.ralvatro.ingame.common.helpers.BlurBuilder;
import com.ralvatro.ingame.common.helpers.SmoothViewPager;
import com.ralvatro.ingame.common.models.Game;
import com.ralvatro.ingame.common.models.Question;
import com.ralvatro.ingame.games.activities.GameCache;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import timber.log.Timber;

public class HistoricalQuestionPagerFragment extends BaseModalFragment implements HistoricalQuestionFragment.HistoricalQuestionListener, GameCache {

    public interface HistoricalQuestionFragmentListener {
        void onCloseHistoricalQuestion();
    }

    /**
     * These keys name both the creation arguments and the saved-state entries, so onCreate and
     * onActivityCreated read either bundle the same way.
     */
    public static String INTENT_EXTRA_GAME_ID = "GAME_ID";
    public static String INTENT_EXTRA_QUESTION_ID = "QUESTION_ID";

    /**
     * A position in this list is also the pager position, and the list stays null until
     * onGameReady runs.
     */
    protected List<Question> questionList; // sorted in reverse order
    private String gameId;
    private String questionId;
    private HistoricalQuestionFragmentListener listener;

    @BindView(R.id.historical_question_pager)
    protected SmoothViewPager pager;
    private PagerAdapter pagerAdapter;

    /**
     * isLoading makes onPageSelected ignore page events until onGameReady has finished, so moving
     * to the requested question is not recorded as navigation; hasNavigated becomes true on the
     * first page change after that.
     */
    boolean hasNavigated = false;
    boolean isLoading = true;

    private Game game;
    private GameCache gameCache;

    public HistoricalQuestionPagerFragment() {
        super(2);
    }

    /**
     * Linear search for questionId in the sorted list; when nothing matches, including a null
     * questionId, the loop runs out and the list size is returned. Example: ids in list order [q9,
     * q5, q2] with questionId q5 give 1.
     */
    private int getQuestionIndex() {
        int i = 0;

        for (Question question : questionList) {
            if (question.getId().equals(questionId)) {
                break;
            }
            i++;
        }

        return i;
    }

    private void loadModels() {
        DataManager.getInstance(getContext())
                .getGame(gameId, false)
                .subscribe((g) -> onGameReady(g),
                        (e) -> Timber.e(e.getMessage()));
    }

    public static HistoricalQuestionPagerFragment newInstance(String gameId, String questionId) {
        HistoricalQuestionPagerFragment fragment = new HistoricalQuestionPagerFragment();

        Bundle args = new Bundle();
        args.putString(INTENT_EXTRA_GAME_ID, gameId);
        args.putString(INTENT_EXTRA_QUESTION_ID, questionId);
        fragment.setArguments(args);

        return fragment;
    }

    private void onGameReady(Game gameIn) {
        // Copies the game's questions into a new list before sorting; natural order followed by
        // reverse gives descending order, so position 0 holds the last question in that order.
        questionList = new ArrayList(gameIn.getQuestions());
        Collections.sort(questionList);
        Collections.reverse(questionList);

        // The adapter uses the child fragment manager because its pages are nested inside this
        // fragment.
        pagerAdapter = new QuestionPagerAdapter(this.getChildFragmentManager());
        pager.setAdapter(pagerAdapter);
        pager.setCurrentItem(getQuestionIndex());

        Resources.Theme theme = this.getContext().getTheme();
        TypedValue val = new TypedValue();
        // When the theme defines questionScreenDoBlurBackground, the background is blurred only if
        // its value is 1; a theme without the attribute gets the blur by default.
        if (theme.resolveAttribute(R.attr.questionScreenDoBlurBackground, val, true)) {
            if (val.data == 1) {
                BlurBuilder.loadBlurBackground(getContext(), pager);
            }
        } else {
            BlurBuilder.loadBlurBackground(getContext(), pager);
        }

        isLoading = false;
    }

    @Override
    public Game getGame() {
        return game;
    }

    @Override
    public void goNext() {
        // Returns early on the last page; otherwise the scroll duration factor is set to 2.0 for
        // this animated move and put back to 1.0 right after the move starts.
        int curr = pager.getCurrentItem();
        if (curr == this.pagerAdapter.getCount()-1) return;

        pager.setScrollDurationFactor(2.0);
        pager.setCurrentItem(curr + 1, true);
        pager.setScrollDurationFactor(1.0);
    }

    @Override
    public void goPrev() {
        // Mirrors goNext: it stops on page 0 and handles the duration factor the same way.
        int curr = pager.getCurrentItem();
        if (curr == 0) return;

        pager.setScrollDurationFactor(2.0);
        pager.setCurrentItem(curr - 1, true);
        pager.setScrollDurationFactor(1.0);
    }


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // A saved state replaces the ids read in onCreate, repeating that restore once the
        // activity exists.
        if (savedInstanceState != null) {
            gameId = savedInstanceState.getString(INTENT_EXTRA_GAME_ID);
            questionId = savedInstanceState.getString(INTENT_EXTRA_QUESTION_ID);
        }
    } // End of onActivityCreated()


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // The game is taken only from an activity that implements GameCache; otherwise game stays
        // null and onCreateView skips building the pager.
        if(activity instanceof GameCache) {
            gameCache = (GameCache) activity;
            game = gameCache.getGame();
        }

        // The host must implement HistoricalQuestionFragmentListener, and a failed cast is
        // rethrown with a message that names the activity.
        try {
            listener = (HistoricalQuestionPagerFragment.HistoricalQuestionFragmentListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement HistoricalQuestionFragmentListener");
        }
    } // End of onAttach()


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Arguments give the ids that were first requested; a saved state read afterwards replaces
        // them with the question last on screen.
        if (getArguments() != null) {
            gameId = getArguments().getString(INTENT_EXTRA_GAME_ID);
            questionId = getArguments().getString(INTENT_EXTRA_QUESTION_ID);
        }

        if (savedInstanceState != null) {
            gameId = savedInstanceState.getString(INTENT_EXTRA_GAME_ID);
            questionId = savedInstanceState.getString(INTENT_EXTRA_QUESTION_ID);
        }
    } // End of onCreate()


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.historical_question_pager_fragment, container, false);

        ButterKnife.bind(this, view);

        // Keeps two pages on each side of the current one alive, so neighbouring questions exist
        // before a swipe, goNext or goPrev reaches them.
        pager.setOffscreenPageLimit(2);

        if (game != null) {
            onGameReady(game);
        }
        else {
            Timber.d("No game loaded! Skipping the historical pager fragment");
        }

        return view;
    } // End of onCreateView()


    @Override
    public void onDismissClicked() {
        // Closing is handed to the host activity.
        if (this.listener != null) {
            this.listener.onCloseHistoricalQuestion();
        }
    }

    @Override
    public void onNextQuestionTimerFinished(Question questionIn) {
        // Intentionally do nothing.
    }

    @OnPageChange(R.id.historical_question_pager)
    protected void onPageSelected(int position) {
        if (isLoading) return;

        Timber.i("Has navigated question pager to %d", position);
        hasNavigated = true;
        // Tracks the visible question's id so onSaveInstanceState stores the page the user is on.
        Question curQuestion = questionList.get(position);
        questionId = curQuestion.getId();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putString(INTENT_EXTRA_GAME_ID, gameId);
        outState.putString(INTENT_EXTRA_QUESTION_ID, questionId);

    } // End of onSaveInstanceState()

    /**
     * Builds one fragment per question on demand; the state-saving adapter may destroy off-screen
     * pages and later rebuild them through getItem.
     */
    private class QuestionPagerAdapter extends FragmentStatePagerAdapter {
        public QuestionPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return questionList.size();
        }

        @Override
        public Fragment getItem(int position) {
            Question curQuestion = questionList.get(position);
            // The navigation flags follow the position: with three questions, position 0 gets
            // hasPrev false and hasNext true, and position 2 gets hasPrev true and hasNext false.
            boolean hasPrev = position > 0;
            boolean hasNext = position < getCount()-1;

            HistoricalQuestionFragment fragment;

            // Free-response questions get the freeform page and all others get the multiple-choice
            // page; both are created with the final flag false.
            if (curQuestion.isFreeResponse()) {
                fragment = FreeformHistoricalQuestionFragment.newInstance(curQuestion.getGame().getId(),
                        curQuestion.getId(), hasPrev, hasNext, false);
            }
            else {
                fragment = MultichoiceHistoricalQuestionFragment.newInstance(curQuestion.getGame().getId(),
                        curQuestion.getId(), hasPrev, hasNext, false);
            }
            // Registering this fragment routes the page's HistoricalQuestionListener callbacks
            // back to the pager.
            fragment.addListener(HistoricalQuestionPagerFragment.this);

            return fragment;
        }
    }
}
