/*
 * Renders a prizeboard list for the game that the host activity supplies through GameCache, with a
 * header holding a sponsor logo, a game/season switch, the user's points, a status message and a
 * tie notice, plus a footer link to prize details. onStart and updateView both run onDataReady,
 * which reads the current Game, styles and labels the switch, fills the header banner for the
 * selected mode and installs a fresh PrizeboardListAdapter. Changing the switch rebuilds the
 * adapter and the banner for the new mode. Rows report instant-win taps through
 * onInstantWinSelected, which opens a details screen, and footer taps go to the host activity's
 * listener.
 */
package com.ralvatro.ingame.games.fragments;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.android.volley.toolbox.NetworkImageView;
import com.ralvatro.ingame.R;
import com.ralvatro.ingame.common.helpers.ColorHelper;
import com.ralvatro.ingame.common.models.Game;
import com.ralvatro.ingame.common.models.Prize;
import com.ralvatro.ingame.common.models.PrizeWinner;
import com.ralvatro.ingame.common.models.User;
import com.ralvatro.ingame.common.models.UserScore;
import com.ralvatro.ingame.common.views.TopMenu;
import com.ralvatro.ingame.core.BaseListFragment;
import com.ralvatro.ingame.core.StringUtil;
import com.ralvatro.ingame.games.activities.GameCache;
import com.ralvatro.ingame.games.activities.InstantWinDetailsActivity;
import com.ralvatro.ingame.games.adapters.PrizeboardListAdapter;

import java.text.NumberFormat;
import java.util.List;

public class PrizeboardFragment extends BaseListFragment implements PrizeboardListAdapter.InstantWinRowListener {
	/**
	 * Argument key under which newInstance stores the game id and onCreate reads it back.
	 */
	private static final String GAME_ID = "gameid";

    /**
     * Intent extra keys that onInstantWinSelected uses to pass the tapped prize and game details
     * to the details activity.
     */
    private static final String INTENT_EXTRA_PRIZE_NAME = "prizeName";
    private static final String INTENT_EXTRA_PRIZE_COUNT = "prizeCount";
    private static final String INTENT_EXTRA_CHANCES = "instantWinChances";
    private static final String INTENT_EXTRA_PRIZE_COLOR = "prizeColor";
    private static final String INTENT_EXTRA_PRIZE_IMAGEURL = "prizeImageUrl";

    @BindView(R.id.top_menu_container)
    protected TopMenu topMenu;
	protected NetworkImageView sponsorLogoImage;
	protected View tieView;
	protected View headerView;
	protected View footerView;

	protected RadioGroup seasonGameSwitch;
	protected RadioButton gameSwitch;
	protected RadioButton seasonSwitch;
	protected TextView prizeDetailButton;

	/**
	 * Set in onCreateView and used by getConvertedState to turn the 2dp switch border into pixels,
	 * so styling must run after the view is created.
	 */
	private float density;
	/**
	 * Host activity cast in onAttach; it receives footer taps and is cleared in onDetach.
	 */
	private GameViewFragment.GameViewListFragmentListener listener;
	private String gameId;
	/**
	 * Set only when the host activity implements GameCache; getGame reads through it on every
	 * call, so every method that uses getGame needs such a host.
	 */
	private GameCache gameCache;
	/**
	 * Replaced with a new adapter, never updated in place, each time data or the switch mode
	 * changes.
	 */
	private PrizeboardListAdapter prizeboardListAdapter;

	public PrizeboardFragment() {
		// Required empty public constructor
	}

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @return A new instance of fragment PrizeboardFragment.
     */
	public static PrizeboardFragment newInstance(String gameId) {
		PrizeboardFragment fragment = new PrizeboardFragment();
		Bundle args = new Bundle();
		args.putString(GAME_ID, gameId);
		fragment.setArguments(args);
		return fragment;
	}

	@Override public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override public void onAttach(Activity activity) {
		super.onAttach(activity);

		if(activity instanceof GameCache)
			gameCache = (GameCache) activity;

		// A host that does not implement the listener interface fails here with a
		// ClassCastException naming the activity, instead of failing later on a footer tap.
		try {
			listener = (GameViewFragment.GameViewListFragmentListener) activity;
		} catch(ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement OnFragmentInteractionListener");
		}
	}

	@Override public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without arguments gameId stays null.
		if(getArguments() != null)
			gameId = getArguments().getString(GAME_ID);
	}

	@Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = getActivity().getLayoutInflater().inflate(R.layout.prizeboard, container, false);
		density = getResources().getDisplayMetrics().density;
		ButterKnife.bind(this, rootView);

		// Header and footer are inflated without a parent so they can be attached to the ListView
		// in onViewCreated, which runs after this method returns.
		headerView = getActivity().getLayoutInflater().inflate(R.layout.prizeboard_header, null);
		sponsorLogoImage = (NetworkImageView) ButterKnife.findById(headerView, R.id.pregame_sponsor_row_logo);
		tieView = ButterKnife.findById(headerView, R.id.prizeboard_tie_view);

		footerView = getActivity().getLayoutInflater().inflate(R.layout.prizeboard_footer, null);

		seasonGameSwitch = (RadioGroup) ButterKnife.findById(headerView, R.id.prizeboard_switch);
		// Each change builds a new adapter for the chosen mode, reloads the matching banner, then
		// updates the tie notice, which hides itself in season mode.
		seasonGameSwitch.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override public void onCheckedChanged(RadioGroup group, int checkedId) {
				String mode = (checkedId == R.id.prizeboard_switch_game) ? PrizeboardListAdapter.Modes.Game : PrizeboardListAdapter.Modes.Season;

				prizeboardListAdapter = new PrizeboardListAdapter(getActivity(), getGame(), mode, getUser());
				prizeboardListAdapter.setListener(PrizeboardFragment.this);
				getListView().setAdapter(prizeboardListAdapter);

				if(checkedId == R.id.prizeboard_switch_game)
					loadUserGameBanner();
				else
					loadUserSeasonBanner();

				updateTieView();
			}
		});
		gameSwitch = (RadioButton) ButterKnife.findById(headerView, R.id.prizeboard_switch_game);
		seasonSwitch = (RadioButton) ButterKnife.findById(headerView, R.id.prizeboard_switch_season);

		prizeDetailButton = (TextView) ButterKnife.findById(footerView, R.id.prizeboard_footer_btn);
		prizeDetailButton.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				listener.onPrizeDetailsRequested();
			}
		});
		// OR-ing the underline flag into the existing paint flags keeps the other flags already
		// set.
		prizeDetailButton.setPaintFlags(prizeDetailButton.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
		return rootView;
	}

	@Override public void onDetach() {
		super.onDetach();
		listener = null;
	}

	/**
	 * Packs the tapped prize's name, count and image URL with the game's chances, its team color
	 * at full brightness and the theme for the prize's game, then starts the instant-win details
	 * activity.
	 */
	@Override public void onInstantWinSelected(Prize prize) {
        Intent instantWin = new Intent(getActivity(), InstantWinDetailsActivity.class);

        instantWin.putExtra(INTENT_EXTRA_PRIZE_NAME, prize.getName());
        instantWin.putExtra(INTENT_EXTRA_PRIZE_COUNT, prize.getCount());
        instantWin.putExtra(INTENT_EXTRA_CHANCES, getGame().getGameChances());
        instantWin.putExtra(INTENT_EXTRA_PRIZE_COLOR, getGame().getTeamColorWithBrightnessPct(100));
        instantWin.putExtra(INTENT_EXTRA_PRIZE_IMAGEURL, prize.getImageUrl(2));
        instantWin.putExtra("theme", appData.getGameTheme(prize.getGameId()));

        startActivity(instantWin);
	}

	@Override public void onResume() {
		super.onResume();
	}

	@Override public void onStart() {
		super.onStart();
		// Reloading on every start shows the current game state whenever the fragment returns,
		// without waiting for updateView.
		onDataReady();
	}

	@Override public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Header and footer are added as non-selectable, before onStart installs the first
		// adapter; on older platform versions header views must be added before setAdapter.
		getListView().addHeaderView(headerView, null, false);
		getListView().addFooterView(footerView, null, false);
	}

	/**
	 * Lets the host trigger the same reload that onStart performs after game data changes.
	 */
	public void updateView() {
		onDataReady();
	}

	/**
	 * Reads through gameCache each time rather than keeping a copy, so the latest game is used.
	 */
	private Game getGame() {
		return gameCache.getGame();
	}

	/**
	 * Empty covers three cases: no game, no season prize list, or an empty list.
	 */
	private boolean isSeasonPrizeboardEmpty() {
		return getGame() == null || getGame().getSeasonPrizes() == null || getGame().getSeasonPrizes().isEmpty();
	}

	private void onDataReady() {
		// Without a game nothing in the header or list is touched, so the views keep what they
		// last showed.
		if(getGame() == null) return;

		sponsorLogoImage.setImageUrl(getGame().getSponsorLogoUrl(2), requestManager.getImageLoader());
		updateTieView();

		topMenu.loadPrizeboard(getGame());

		// loadSegmentedBar dereferences getGame, so it must stay after the null check above.
		loadSegmentedBar();

		String mode;
		// Any selection other than the game button, including no checked button, selects season
		// mode.
		if(seasonGameSwitch.getCheckedRadioButtonId() == R.id.prizeboard_switch_game)
			mode = PrizeboardListAdapter.Modes.Game;
		else
			mode = PrizeboardListAdapter.Modes.Season;

		boolean seasonPrizeboardEmpty = isSeasonPrizeboardEmpty();

		if(seasonPrizeboardEmpty)
			seasonGameSwitch.setVisibility(View.GONE);
		else
			seasonGameSwitch.setVisibility(View.VISIBLE);

		// With no season prizes the game banner is shown even if the switch was left on season,
		// while the adapter below still gets the switch's mode.
		if(mode == PrizeboardListAdapter.Modes.Game || seasonPrizeboardEmpty) {
			loadUserGameBanner();
		} else {
			loadUserSeasonBanner();
		}

		prizeboardListAdapter = new PrizeboardListAdapter(getActivity(), getGame(), mode, getUser());
		prizeboardListAdapter.setListener(this);
		getListView().setAdapter(prizeboardListAdapter);
	}

	private void setTieViewVisibility(int visibility) {
		if(tieView != null) tieView.setVisibility(visibility);
	}

	private void setUserPointsAndMessage(String msg, int points) {
		((TextView) ButterKnife.findById(headerView, R.id.prizeboard_header_points)).setText(NumberFormat.getNumberInstance().format(points));
		((TextView) ButterKnife.findById(headerView, R.id.prizeboard_header_message)).setText(msg);
	}

	private void updateSwitchText() {
		Game game = getGame();

		String gameText = "game";
		String seasonText = "season";

		// A case-insensitive match of the title against "session" swaps both labels; any other
		// title, or none, keeps the defaults.
		if(game != null && !StringUtil.isEmptyOrNull(game.getGamePrizeboardTitle()) && game.getGamePrizeboardTitle().toLowerCase().equals("session")) {
			gameText = "Session";
			seasonText = "Event";
		}

		if(gameSwitch != null) gameSwitch.setText(gameText);
		if(seasonSwitch != null) seasonSwitch.setText(seasonText);
	}

	private void updateTieView() {
		// In season mode the tie notice is always hidden.
		if(seasonGameSwitch != null && seasonGameSwitch.getCheckedRadioButtonId() == R.id.prizeboard_switch_season) {
			setTieViewVisibility(View.GONE);
			return;
		}

		Game game = getGame();

		if(game != null) {
			Iterable<Prize> prizes = game.getSortedGamePrizes();
			UserScore score = game.getGameScore();

			// A tie is only looked for when the user has a positive game score with a user
			// attached.
			if(prizes != null && score != null && score.getPoints() > 0 && score.getUser() != null) {
				for(Prize p : prizes) {
					if(p.getWinners() == null) continue;
					for(PrizeWinner w : p.getWinners()) {
						// A tie is a winner with a non-empty id other than the user's holding
						// exactly the user's points; e.g. user at 120 and another winner of any
						// prize at 120 shows the notice, while the user's own entry at 120 does
						// not.
						if(w.getPoints() == score.getPoints() && w.getUser() != null && !StringUtil.isEmptyOrNull(w.getUser().getId())
								&& !w.getUser().getId().equals(score.getUser().getId())) {
							setTieViewVisibility(View.VISIBLE);
							return;
						}
					}
				}
			}
		}

		// Reached when no such winner exists or any precondition above failed.
		setTieViewVisibility(View.GONE);
	}

	public User getUser() {
		return appData.getSession().getUser();
	}

	protected void loadSegmentedBar() {
		// Both colors come from the prizeboardGameOrSeasonControlColor theme attribute, with the
		// team color at brightness 20 and 80 passed as fallbacks.
		int selectedColor = ColorHelper.getThemeColorWithAlphaOrDefault(getContext(), R.attr.prizeboardGameOrSeasonControlColor, 20, getGame().getTeamColorWithBrightnessPct(20));
		int defaultColor = ColorHelper.getThemeColorWithDefault(getContext(), R.attr.prizeboardGameOrSeasonControlColor, getGame().getTeamColorWithBrightnessPct(80));

		/**
		 * Season Switch
		 */
		seasonSwitch.setBackground(getConvertedState(R.drawable.prizeboard_switch_right_normal, R.drawable.prizeboard_switch_right_pressed,
				defaultColor, selectedColor));

		/**
		 * Game Switch
		 */
		gameSwitch.setBackground(getConvertedState(R.drawable.prizeboard_switch_left_normal, R.drawable.prizeboard_switch_left_pressed,
				defaultColor, selectedColor));

		/**
		 * Text
		 */
		updateSwitchText();
	}

	protected void loadUserGameBanner() {
		Prize thisPrize = null;
		Prize myPrize = null;

		// The outer loop never exits early, so thisPrize ends as the last prize in sorted order
		// and myPrize as the last prize where the user is a winner or a tie at the user's game
		// points matches.
		for(Prize p : getGame().getSortedGamePrizes()) {
			thisPrize = p;

			Iterable<PrizeWinner> winners = p.getWinners();

			if(winners != null) {
				for(PrizeWinner w : winners) {
					if(w.getUser() != null && getUser().getId().equals(w.getUser().getId())) {
						myPrize = p;
						break;
					}

					// A tie at the user's game points also counts as holding this prize.
					if(w.isTied() && getGame().getGamePoints() == w.getPoints()) {
						myPrize = p;
						break;
					}
				}
			}
		}

		// Both branches show the same sentence with a different prize name; with no game prizes
		// the message is empty but the points still show.
		if(myPrize != null) {
			setUserPointsAndMessage(String.format("You're in the hunt to win a %s.", myPrize.getName()), getGame().getGamePoints());
		} else if(thisPrize != null) {
			setUserPointsAndMessage(String.format("You're in the hunt to win a %s.",thisPrize.getName()), getGame().getGamePoints());
		} else {
			setUserPointsAndMessage("", getGame().getGamePoints());
		}
	}

	protected void loadUserSeasonBanner() {
		Prize thisPrize = null;

		// thisPrize ends as the last sorted prize with slots left, counting the whole count when
		// winners is null; e.g. count 3 with 2 winners leaves 1 and qualifies, count 2 with 2
		// winners does not.
		for(Prize p : getGame().getSortedSeasonPrizes()) {
			List<PrizeWinner> winners = p.getWinners();

			int remaining = p.getCount();
			if(winners != null)
				remaining = p.getCount() - winners.size();

			if(remaining > 0)
				thisPrize = p;
		}

		int pointsNeeded;

		if(thisPrize != null) {
			pointsNeeded = thisPrize.getScoreNeeded() - getGame().getSeasonPoints();

			String msg = String.format("%s more points to qualify for a %s prize drawing.",
					NumberFormat.getNumberInstance().format(pointsNeeded), thisPrize.getName());
		}

		// The header shows this fixed message and the season points whatever prize was found
		// above.
		setUserPointsAndMessage("Be in the lead at the end of the season to win!", getGame().getSeasonPoints());
	}

	/**
	 * Builds a segment background: the normal shape filled with selectedColor and a 2dp border (6
	 * px at density 3.0), the pressed shape filled with borderColor; mutate keeps these color
	 * changes off the drawables shared through resources.
	 */
	private StateListDrawable getConvertedState(int normal, int pressed, int borderColor, int selectedColor) {
		GradientDrawable normalState = (GradientDrawable) getResources().getDrawable(normal).mutate();
		normalState.setColor(selectedColor);
		normalState.setStroke((int)(2 * density), borderColor);

		GradientDrawable pressedState = (GradientDrawable) getResources().getDrawable(pressed).mutate();
		pressedState.setColor(borderColor);

		StateListDrawable ret = new StateListDrawable();
		// A state list uses the first entry that matches, so a checked idle segment or a pressed
		// unchecked one shows pressedState, pressing a checked one shows normalState, and the
		// empty set catches every other state.
		ret.addState(new int[] { -android.R.attr.state_pressed, android.R.attr.state_checked }, pressedState);
		ret.addState(new int[] { android.R.attr.state_pressed, -android.R.attr.state_checked }, pressedState);
		ret.addState(new int[] { android.R.attr.state_pressed, android.R.attr.state_checked }, normalState);
		ret.addState(new int[] { }, normalState);

		return ret;
	}
}
