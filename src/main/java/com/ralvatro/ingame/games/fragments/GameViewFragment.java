/*
 * Shows one game's main screen, switching between a pregame list and a sorted list of questions
 * depending on the game's state. The game comes from the hosting activity through GameCache, and
 * user actions are forwarded to the activity through GameViewListFragmentListener. onAttach gets
 * the cache and listener, and onCreateView inflates the root and two separate list headers.
 * onViewCreated binds the fields, attaches headers and footers, and then loads data. onResume and
 * updateView re-run the same loading so the screen follows changes to the cached game.
 */
package com.ralvatro.ingame.games.fragments;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnItemClick;

import com.ralvatro.ingame.R;
import com.ralvatro.ingame.common.data.Analytics;
import com.ralvatro.ingame.common.data.DataManager;
import com.ralvatro.ingame.common.helpers.ColorHelper;
import com.ralvatro.ingame.common.models.Game;
import com.ralvatro.ingame.common.models.Question;
import com.ralvatro.ingame.common.models.UserRewards;
import com.ralvatro.ingame.common.models.UserScore;
import com.ralvatro.ingame.common.views.ActiveGameHeaderView;
import com.ralvatro.ingame.common.views.TimerBarView;
import com.ralvatro.ingame.common.views.TopMenu;
import com.ralvatro.ingame.core.BaseFragment;
import com.ralvatro.ingame.core.StringUtil;
import com.ralvatro.ingame.games.activities.GameCache;
import com.ralvatro.ingame.games.adapters.GameViewQuestionListAdapter;
import com.ralvatro.ingame.games.adapters.PreGameListAdapter;
import com.ralvatro.ingame.games.views.GameFooterView;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;

import timber.log.Timber;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link GameViewFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class GameViewFragment extends BaseFragment implements TimerBarView.TimerBarListener, AbsListView.OnScrollListener,
		TopMenu.PopUpMenItemChangeListener, GameFooterView.GameFooterViewListener, PreGameListAdapter.PregameListener {

	/**
	 * Bundle key under which newInstance stores the game id, read back in onCreate and onAttach.
	 */
	private static final String GAME_ID = "gameid";

	private String gameId;

	@BindView(R.id.game_view_sliding_layout)
	protected SlidingUpPanelLayout slidingLayout;

	@BindView(R.id.game_footer_view_wrapper)
	protected GameFooterView gameFooterView;

	@BindView(R.id.game_view_question_list)
	protected ListView questionList;
	@BindView(R.id.game_view_pregame_list)
	protected ListView pregameList;

	@BindView(R.id.prizeboard_button)
	protected LinearLayout leaderboardButton;
	@BindView(R.id.top_menu_container)
	protected TopMenu topMenu;

	@BindView(R.id.timer_view)
	protected TimerBarView timerBarView;

	/**
	 * Source of the displayed game, assigned in onAttach when the activity implements GameCache.
	 * getGame always reads the cache's current game rather than a stored copy.
	 */
	private GameCache gameCache;

	private Game getGame() {
		return gameCache.getGame();
	}

	private PreGameListAdapter preGameListAdapter;
	private GameViewQuestionListAdapter gameViewQuestionListAdapter;

	private GameViewListFragmentListener listener;

	/**
	 * Scroll distance in pixels past which the top menu switches to its scrolled look, set in
	 * onViewCreated as 68dp. For example, at density 2.0 it is 136 px.
	 */
	private float scrollSwitchPoint;

	/**
	 * Tells onScroll which header to measure, since only one of the two lists is visible at a
	 * time.
	 */
	private boolean showingPregame = false;

	/**
	 * Two header instances are kept because each list needs its own; a single view cannot be a
	 * child of both lists.
	 */
	protected ActiveGameHeaderView pregameHeaderView;
	protected ActiveGameHeaderView questionsHeaderView;
	protected ImageView pendingQuestionSpinner;
	protected TextView pendingQuestionText;
	protected TextView pregameDetailsButton;

	public GameViewFragment() {
		// Required empty public constructor
	}

	/**
	 * Use this factory method to create a new instance of
	 * the Fragment using the provided parameters.
	 *
	 * @return A new instance of fragment GameViewFragment.
	 */
	public static GameViewFragment newInstance(String gameId) {
		GameViewFragment fragment = new GameViewFragment();
		Bundle args = new Bundle();
		args.putString(GAME_ID, gameId);
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * Does nothing until the cache holds a game. Otherwise it fills the views, starts the rewards
	 * request, then picks which list to show.
	 */
	private void onDataReady() {
		if (getGame() == null)
			return;

		loadGame(getGame());
		loadRewards();

		showPregameOrQuestionList();
	}

	private void showPregameOrQuestionList() {
		if (getGame() == null)
			return;

		// Copy the questions so that sorting the list doesn't reorder the game's own question list.
		ArrayList<Question> qList = new ArrayList<>();
		qList.addAll(getGame().getQuestions());

		// Only the Pregame state gets the pregame screen; every other state shows the question
		// list built from the copied questions.
		if (getGame().getGameState() == Game.GameState.Pregame) {
			loadPregameScreen();
		}
		else {
			loadQuestionList(qList);
		}
	}

	private void startPendingSpinnerAnimation() {
		// The animation check keeps repeated onResume calls from restarting an already spinning
		// indicator.
		if (pendingQuestionSpinner != null && pendingQuestionSpinner.getAnimation() == null) {
			// The pivots at 0.5 relative to self make the spinner turn about its own centre, one
			// turn every 1.7 s, repeating forever.
			RotateAnimation rotateAnimation = new RotateAnimation(
					0f,
					360f,
					Animation.RELATIVE_TO_SELF,
					.5f,
					Animation.RELATIVE_TO_SELF,
					.5f);

			rotateAnimation.setInterpolator(new DecelerateInterpolator());
			rotateAnimation.setRepeatCount(Animation.INFINITE);
			rotateAnimation.setDuration(1700);

			pendingQuestionSpinner.startAnimation(rotateAnimation);

		}
	}


    /**
     * Takes a user's current rewards balance and updates the coins on the game footer.
     * Also updates the double down/instant wins that the user has for this game.
     * @param userRewards User's rewards for current game
     */

	private void updateLayout(@NonNull UserRewards userRewards) {
		int coins = userRewards.getCoins();
		int doubleDowns;
		int instantWins;

		// Without a game, instant wins show 0 and double downs fall back to
		// UserScore.DEFAULT_DOUBLE_DOWN_COUNT; the coin count always comes from the rewards.
		instantWins = getGame() != null ? getGame().getGameChances() : 0;
		doubleDowns = getGame() != null ? getGame().getGameDoubleDowns() : UserScore.DEFAULT_DOUBLE_DOWN_COUNT;

		gameFooterView.setCoins(coins);
		gameFooterView.setDoubleDowns(doubleDowns);
		gameFooterView.setInstantWins(instantWins);
	}

	protected void displayNextQuestionStartTimer(Date startDate) {

		timerBarView.setupFirstQuestionTimer(getGame(), startDate);
	}

	protected void loadGame(Game game) {

		pregameHeaderView.loadGame(game);
		questionsHeaderView.loadGame(game);

		topMenu.loadGame(game);
		gameFooterView.setGameFooterViewListener(this);

		gameFooterView.loadGame(game);

		Resources.Theme currentTheme = this.getContext().getTheme();

		// Theme colours win when defined; otherwise both views use the team colour at 80%
		// brightness.
		leaderboardButton.setBackgroundColor(ColorHelper.getThemeColorWithDefault(this.getContext(), R.attr.gameScreenPrizeboardButtonColor, game.getTeamColorWithBrightnessPct(80)));
		pendingQuestionSpinner.setColorFilter(ColorHelper.getThemeColorWithDefault(this.getContext(), R.attr.gameScreenPointBubblePendingBackgroundColor, game.getTeamColorWithBrightnessPct(80)));

		// The pending-questions row stays visible for every state except Complete.
		questionsHeaderView.setShowPendingRow(getGame() != null && getGame().getGameState() != Game.GameState.Complete);

		// An empty or null text from the game falls back to the app's default incoming-question
		// string.
		pendingQuestionText.setText(StringUtil.isEmptyOrNull(game.getMoreQuestionsText()) ? getResources().getString(R.string.incoming_question_text)
				: game.getMoreQuestionsText());

		int gameStartingPoints = game.getGamePoints();
		int gameTotalInstantWins = game.getGameChances();
		int gameTotalDoubleDowns = game.getGameDoubleDowns();

		showPregameOrQuestionList();
	}

	/**
	 * Builds a new adapter each time and shows the pregame list in place of the question list. It
	 * starts a countdown to the game's active time, hides the sliding panel and hides the
	 * leaderboard button.
	 */
	protected void loadPregameScreen(){
		preGameListAdapter = new PreGameListAdapter(this.getActivity(), getGame(), this);

		pregameList.setVisibility(View.VISIBLE);
		questionList.setVisibility(View.GONE);
		showingPregame = true;

		pregameList.setAdapter(preGameListAdapter);

		displayNextQuestionStartTimer(getGame().getGameActiveTime());

		timerBarView.changePoints(getGame().getGamePoints(), getGame().getGameChances());
		timerBarView.setVisibility(View.VISIBLE);

		slidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.HIDDEN);
		leaderboardButton.setVisibility(View.GONE);
	}

	protected void loadQuestionList(ArrayList<Question> qList) {

		// Sorting uses Question's natural ordering and runs on the caller's copy, so the game's
		// own list keeps its order.
		Collections.sort(qList);

		gameViewQuestionListAdapter = new GameViewQuestionListAdapter(this.getActivity(), getGame(), qList);

		pregameList.setVisibility(View.GONE);
		questionList.setVisibility(View.VISIBLE);
		showingPregame = false;

		questionList.setAdapter(gameViewQuestionListAdapter);

		timerBarView.setVisibility(View.GONE);

		// Collapsing, rather than hiding, brings the sliding panel back after the pregame screen
		// hid it.
		slidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);

		gameFooterView.setPoints(getGame().getGamePoints());
		gameFooterView.setInstantWins(getGame().getGameChances());
		gameFooterView.setDoubleDowns(getGame().getGameDoubleDowns());

		leaderboardButton.setVisibility(View.VISIBLE);
	}

	protected void loadRewards() {
		// Results arrive through the subscription; success updates the footer counts and a failure
		// is only logged, leaving the footer unchanged.
		DataManager.getInstance(getContext())
				.getUserRewards(false)
				.subscribe(
						userRewards -> updateLayout(userRewards),
						e -> Timber.e(e.getMessage()));
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		topMenu.loadSidebar(getActivity());
		topMenu.setPopUpMenItemChangeListener(this);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		// Screen-view tracking runs only when the activity supplies the game cache.
		if (activity instanceof GameCache){
			gameCache = (GameCache)activity;

			Analytics.getInstance().trackScreenViews(Analytics.SCREEN_NAME_GAME,
					Analytics.EVENT_NAME_GAME_VIEWED,
					getArguments().getString(GAME_ID),
					null);
		}

		try {
			// A host that does not implement GameViewListFragmentListener fails right away at
			// attach, not later on a click.
			listener = (GameViewListFragmentListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement OnFragmentInteractionListener");
		}
	}

	@Override
	public void onBuyDoubleDown() {
		if (listener != null)
			listener.onGameBuyDoubleDown();
	}

	@Override
	public void onBuyInstantWin() {
		if (listener != null)
			listener.onGameBuyInstantWin();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			gameId = getArguments().getString(GAME_ID);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View root = getActivity().getLayoutInflater().inflate(
				R.layout.game_view,
				container,
				false);

		// Headers are inflated with no parent so they can be added to a list later in
		// onViewCreated.
		pregameHeaderView = (ActiveGameHeaderView) getActivity().getLayoutInflater().inflate(R.layout.game_view_header, null);
		pregameHeaderView.setShowPendingRow(false);

		questionsHeaderView = (ActiveGameHeaderView) getActivity().getLayoutInflater().inflate(R.layout.game_view_header, null);
		pendingQuestionSpinner = ButterKnife.findById(questionsHeaderView, R.id.pending_question_row_spinner);
		pendingQuestionText = ButterKnife.findById(questionsHeaderView, R.id.pending_question_row_text);

		// A game already marked as completed has no pending questions row.
		if (getGame() != null && appData.isGameCompleted(getGame().getId()))
			questionsHeaderView.setShowPendingRow(false);

		return root;
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// Cleared on detach; the buy, coins and play callbacks check for null, but the click
		// handlers and onMenuItemChange call it directly.
		listener = null;
	}

	@Override
	public void onGetMoreCoins() {
		if (listener != null)
			listener.onGoToRewards();
	}

	@Override
	public void onMenuItemChange(int position) {
		// Position 0 unsubscribes and position 1 opens rewards; any other position does nothing.
		switch (position){
			case 0:
				listener.onGameUnsubscribe();
				break;
			case 1:
				listener.onGoToRewards();
				break;
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Collapsing an expanded panel on pause means the screen returns with the panel collapsed.
		if(slidingLayout.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED) {
			slidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
		}
	}

	@Override
	public void onPlayNowClicked() {
		if (listener != null)
			listener.onPlayNow();
	}

	@OnItemClick(R.id.game_view_question_list)
	public void onQuestionClicked(ListView parent, View view, int position, long id) {
		// Positions count the header row, so a tap on the header is ignored. ListView's adapter
		// includes the header, so getItem takes the raw position.
		if (position < parent.getHeaderViewsCount())
			return;
		listener.onQuestionClicked((Question) parent.getAdapter().getItem(position));
	}

	@Override
	public void onResume() {
		super.onResume();

		// Refreshing on resume picks up game state changes made while the fragment was not in
		// front, such as a move out of Pregame.
		showPregameOrQuestionList();
		startPendingSpinnerAnimation();
	}

	@Override
	public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

		// getTop goes negative as the header scrolls up, so its absolute value is the distance
		// scrolled. For example, a top of -150 past a 136 px switch point gives the scrolled look.
		ActiveGameHeaderView currentHeaderView = showingPregame ? pregameHeaderView : questionsHeaderView;
		int topScreenMargin = Math.abs(currentHeaderView.getTop());
		topMenu.transitionToScrolledLook(topScreenMargin > scrollSwitchPoint);
	}

	@Override
	public void onScrollStateChanged(AbsListView absListView, int scrollState) {

	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Computed before binding because onScroll compares against it as soon as the lists
		// scroll.
		scrollSwitchPoint = 68 * getResources().getDisplayMetrics().density;

		// Bound fields are null until this call, so every use of them below must come after it.
		ButterKnife.bind(this, view);

		leaderboardButton.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View view) {
				listener.onLeaderboardRequested();
			}
		});

		timerBarView.addListener(this);

		// Headers and footers are added before onDataReady sets any adapter on these lists.
		questionList.addHeaderView(questionsHeaderView);
		questionList.setOnScrollListener(this);

		View prizeboardFooter = getActivity().getLayoutInflater().inflate(R.layout.prizeboard_footer, null);
		View footerMessage = ButterKnife.findById(prizeboardFooter, R.id.prizeboard_footer_message);
		footerMessage.setVisibility(View.GONE);
		pregameDetailsButton = (TextView) ButterKnife.findById(prizeboardFooter, R.id.prizeboard_footer_btn);

		pregameDetailsButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onPrizeDetailsRequested();
			}
		});

		// ORs the underline flag in, so the button's other paint flags are kept.
		pregameDetailsButton.setPaintFlags(pregameDetailsButton.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

		pregameList.addHeaderView(pregameHeaderView);
		// Passing false makes the prizeboard footer row not selectable as a list item; only its
		// button reacts.
		pregameList.addFooterView(prizeboardFooter, null, false);
		pregameList.setOnScrollListener(this);

		// Data is loaded last, once every view is bound and every header and footer is attached.
		onDataReady();
	}

	@Override
	public void timerEnded() {

		timerBarView.setVisibility(View.GONE);
		gameFooterView.loadGame(getGame());
		gameFooterView.setVisibility(View.VISIBLE);

		questionsHeaderView.setShowPendingRow(true);
	}

	@Override
	public void timerTrigger() {

	}

	/**
	 * Lets the host activity re-run the full data load after it updates the cached game.
	 */
	public void updateView() {
		onDataReady();
	}

	/**
	 * Callbacks the host activity must implement to handle navigation and purchases started from
	 * this screen.
	 */
	public interface GameViewListFragmentListener {
		void onLeaderboardRequested();
		void onPlayNow();
		void onGameUnsubscribe();
		void onGoToRewards();

		void onQuestionClicked(Question question);

		void onGameBuyInstantWin();
		void onGameBuyDoubleDown();

		void onPrizeDetailsRequested();
	}
}
