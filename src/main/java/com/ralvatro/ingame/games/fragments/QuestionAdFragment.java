/*
 * Shows an ad image and a countdown bar after a question, then tells registered listeners when the
 * bar reaches its trigger point and when it ends. onAttach takes the Game from a GameCache host,
 * onCreate reads the question id, onCreateView binds the views, and each onStart looks up the
 * Question and sets up the timer, ad image and stay-tuned view. Listeners are held through weak
 * references, so registering does not keep them alive.
 */
package com.ralvatro.ingame.games.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.android.volley.toolbox.NetworkImageView;
import com.ralvatro.ingame.R;
import com.ralvatro.ingame.common.data.Analytics;
import com.ralvatro.ingame.common.models.Game;
import com.ralvatro.ingame.common.models.Question;
import com.ralvatro.ingame.common.views.StayTunedView;
import com.ralvatro.ingame.common.views.TimerBarView;
import com.ralvatro.ingame.core.BaseFragment;
import com.ralvatro.ingame.core.RequestManager;
import com.ralvatro.ingame.games.activities.GameCache;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

public class QuestionAdFragment extends BaseFragment implements TimerBarView.TimerBarListener {
	/**
	 * Passed to the timer bar as its trigger point in seconds; reaching it fires timerTrigger.
	 */
	private static int TRIGGER_POINT = 6;

	public static interface QuestionAdListener {
		public void onQuestionAdTimerTriggered();
		public void onQuestionAdTimerComplete();
	}


	public static String GAME_ID = "gameid";
	public static String QUESTION_ID = "questionid";
	@BindView(R.id.timer_view)TimerBarView timerView;
	@BindView(R.id.question_ad_stay_tuned)StayTunedView stayTunedView;
	@BindView(R.id.question_ad_image)NetworkImageView adImage;

	String gameId;
	String questionId;

	Game game;
	Question question;
	private RequestManager requestManager;

	/**
	 * Cleared references are skipped by getListeners but stay in this list.
	 */
	private List<WeakReference<QuestionAdListener>> listeners = new ArrayList<>();

	public QuestionAdFragment() {
		// Required empty public constructor
	}

	/**
	 * Use this factory method to create a new instance of
	 * this fragment using the provided parameters.
	 * @return A new instance of fragment QuestionAdFragment.
	 */
	public static QuestionAdFragment newInstance(String gameId, String questionId) {
		QuestionAdFragment fragment = new QuestionAdFragment();
		Bundle args = new Bundle();
		args.putString(GAME_ID, gameId);
		args.putString(QUESTION_ID, questionId);
		fragment.setArguments(args);
		return fragment;
	}

	private void onDataReady() {
		// Needs game from onAttach and questionId from onCreate, so it only runs from onStart.
		question = game.getQuestion(questionId);

		updateView();
	}

	private void updateView() {
		timerView.setTriggerPointSecs(TRIGGER_POINT);
		timerView.setupPostQuestionAdTimer(game, question);
		timerView.addListener(this);

		// A null or empty URL leaves the default image set in onCreateView in place.
		if(question.getAdUrl() != null && !question.getAdUrl().isEmpty())
			adImage.setImageUrl(question.getAdUrl(), requestManager.getImageLoader());

		stayTunedView.loadQuestion(question, game);
	}

	public void addListener(QuestionAdListener listener) {
		listeners.add(new WeakReference<>(listener));
	}

	protected List<QuestionAdListener> getListeners() {
		// Returns a snapshot of live listeners, so a callback can add or remove listeners while
		// the others are being notified.
		List<QuestionAdListener> l = new ArrayList<>();
		for(WeakReference<QuestionAdListener> listener : listeners) {
			if(listener.get() != null) l.add(listener.get());
		}
		return l;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		if(activity instanceof GameCache)
			game = ((GameCache) activity).getGame();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			gameId = getArguments().getString(GAME_ID);
			questionId = getArguments().getString(QUESTION_ID);
		}

		requestManager = RequestManager.getInstance(getActivity());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Timber.i("Creating ad view");

		View view = getActivity().getLayoutInflater().inflate(R.layout.question_ad, container, false);

		ButterKnife.bind(this, view);

		adImage.setDefaultImageResId(R.drawable.bg_login);

		return view;
	}

	@Override public void onDestroyView() {
		super.onDestroyView();
		// The timer is torn down with the view, while timerView itself stays assigned for
		// onDetach.
		if(timerView != null) timerView.destroy();
	}

	@Override
	public void onDetach() {
		super.onDetach();

		// Reports how long the timer had run when the fragment detaches.
		Analytics.getInstance().trackAdViewtimes(question, timerView.getTimeElapsed());
	}

	@Override
	public void onResume() {
		super.onResume();

		// On resume with no timer, or 2 seconds or less left, listeners get completion right away
		// instead of waiting for timerEnded.
		if(timerView == null || timerView.getTimeLeft() <= 2) {
			for(QuestionAdListener listener : getListeners())
				listener.onQuestionAdTimerComplete();
		}
	}

	@Override public void onStart() {
		super.onStart();

		onDataReady();
	}

	public void removeListener(QuestionAdListener listener) {
		// Iterates a copy so entries can be removed from listeners mid-loop; every reference equal
		// to the listener is removed.
		for(WeakReference<QuestionAdListener> ref : new ArrayList<>(listeners)) {
			QuestionAdListener current = ref.get();
			if(current != null && current.equals(listener))
				listeners.remove(ref);
		}
	}

	@Override
	public void timerEnded() {
		for(QuestionAdListener listener : getListeners())
			listener.onQuestionAdTimerComplete();
	}

	@Override
	public void timerTrigger() {
		for(QuestionAdListener listener : getListeners())
			listener.onQuestionAdTimerTriggered();
	}
}
