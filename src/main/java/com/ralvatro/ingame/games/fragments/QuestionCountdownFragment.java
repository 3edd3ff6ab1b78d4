/*
 * Shows a countdown screen tinted with a game color, and about one second after its view is
 * created tells each listener that is still reachable that the countdown has finished. newInstance
 * puts the color into the arguments bundle, onCreate reads it back, and onSaveInstanceState writes
 * it into the saved state. Listeners are held through weak references, so registering one does not
 * keep it alive, and getListeners drops any that have been collected before each notification.
 */
package com.ralvatro.ingame.games.fragments;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.ralvatro.ingame.R;
import com.ralvatro.ingame.common.helpers.ColorHelper;
import com.ralvatro.ingame.core.BaseFragment;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class QuestionCountdownFragment extends BaseFragment {

	/**
	 * Bundle key used by newInstance, onCreate and onSaveInstanceState for the same int value.
	 */
	public static String GAME_COLOR = "gameColor";

	private int gameColor;

	@BindView(R.id.question_countdown_layout)
	protected RelativeLayout relativeLayout;

	/**
	 * Entries whose referent has been collected are not pruned here; getListeners skips them.
	 */
	private List<WeakReference<QuestionCountdownListener>> listeners;

	public static QuestionCountdownFragment newInstance(int gameColor) {
		QuestionCountdownFragment fragment = new QuestionCountdownFragment();
		Bundle args = new Bundle();
		args.putInt(GAME_COLOR, gameColor);
		fragment.setArguments(args);
		return fragment;
	}

	public QuestionCountdownFragment() {
		this.listeners = new ArrayList<>();
	}

	public void addListener(QuestionCountdownListener listener) {
		this.listeners.add(new WeakReference<>(listener));
	}

	/**
	 * Returns a strong-reference snapshot of the live listeners in registration order, so callers
	 * can loop over them without a referent disappearing mid-loop.
	 */
	protected List<QuestionCountdownListener> getListeners() {
		List<QuestionCountdownListener> result = new ArrayList<>();
		for (WeakReference<QuestionCountdownListener> listener : listeners) {
			if (listener.get() != null) result.add(listener.get());
		}
		return result;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without arguments, for example when only the no-arg constructor was used, gameColor
		// stays 0.
		if (getArguments() != null) {
			gameColor = getArguments().getInt(GAME_COLOR);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = getActivity().getLayoutInflater().inflate(R.layout.question_countdown, container, false);
		ButterKnife.bind(this, view);

		// gameColor is passed to ColorHelper as the default for the theme attribute.
		relativeLayout.setBackgroundColor(ColorHelper.getThemeColorWithDefault(getContext(),R.attr.questionCountdownBackgroundColor,gameColor));
		// The total time and the tick interval are both 1000 ms, so onTick does nothing useful and
		// only onFinish matters. Each onCreateView call starts its own timer.
		CountDownTimer timer = new CountDownTimer(1000, 1000) {
			@Override
			public void onTick(long millisUntilFinished) {

			}

			@Override
			public void onFinish() {
				// The loop runs over a snapshot, so a listener that calls removeListener from
				// onCountdownComplete does not disturb it.
				for (QuestionCountdownListener listener : getListeners()) {
					listener.onCountdownComplete();
				}
			}
		};
		timer.start();
		return view;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt(GAME_COLOR, gameColor);
	}

	public void removeListener(QuestionCountdownListener listener) {
		// The loop runs over a copy, so entries can be removed from listeners without a
		// ConcurrentModificationException. Matching uses equals, so every registered duplicate of
		// the listener is removed.
		List<WeakReference<QuestionCountdownListener>> tempListeners = new ArrayList<>(listeners);
		for (WeakReference<QuestionCountdownListener> localListener : tempListeners) {
			if (localListener.get() != null && localListener.get().equals(listener)) {
				listeners.remove(localListener);
			}
		}
	}

	public interface QuestionCountdownListener {

		void onCountdownComplete();
	}
}
