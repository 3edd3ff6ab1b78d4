/*
 * Row view for one game that shows the team and opponent names, the team logo, a start-time text
 * and a play/pause icon. Its background and logo are styled by whether AppData marks the game
 * completed and whether the game asks to be highlighted. setGame stores the game and runs every
 * update step, while updateStartTime and setIsPlaying can be called again later to refresh only
 * their part. onFinishInflate binds the views and resolves the icon tint, so setGame must come
 * after inflation. The AppData and RequestManager instances are fetched lazily and cached.
 */
package com.ralvatro.ingame.games.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.android.volley.toolbox.NetworkImageView;
import com.ralvatro.ingame.R;
import com.ralvatro.ingame.common.data.AppData;
import com.ralvatro.ingame.common.helpers.ColorHelper;
import com.ralvatro.ingame.common.helpers.time.DateTimeFormat;
import com.ralvatro.ingame.common.models.Game;
import com.ralvatro.ingame.core.RequestManager;

public class ActiveGamesRow extends RelativeLayout {
    private AppData _appData;
	private Game game;
	private RequestManager _requestManager;
    /**
     * Tint for the play/pause drawable, resolved once in onFinishInflate from a theme attribute
     * with a gray fallback.
     */
    private int iconColor;

	@BindView(R.id.active_games_play_pause_button) public ImageView playPauseButton;
	@BindView(R.id.active_games_row_start) public TextView gameStart;
	@BindView(R.id.active_games_row_background) public View backgroundView;
	@BindView(R.id.active_games_row_vs) public TextView gameVs;
	@BindView(R.id.active_games_row_teamname) public TextView gameHomeTeam;
	@BindView(R.id.active_games_row_logo) protected NetworkImageView gameLogo;


	public ActiveGamesRow(Context context) {
		this(context, null);
	}

	public ActiveGamesRow(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ActiveGamesRow(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		setWillNotDraw(false);
	}

	private void animateHighlightedBackground() {
		// Returns without animating when the views are not bound.
		if (backgroundView == null) return;

		// Pulse the background in and out indefinitely
		Animation anim = new AlphaAnimation(1, 0);
		// Alpha runs from opaque to transparent in one second and REVERSE brings it back, so one
		// full pulse takes two seconds.
		anim.setDuration(1000);
		anim.setRepeatCount(Animation.INFINITE);
		anim.setRepeatMode(Animation.REVERSE);

		backgroundView.startAnimation(anim);
	}

	private AppData getAppData() {
		if (_appData != null) return _appData;
		_appData = AppData.getInstance(getContext());
		return _appData;
	}

	private RequestManager getRequestManager() {
		if (_requestManager != null) return _requestManager;
		_requestManager = RequestManager.getInstance(getContext());
		return _requestManager;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		ButterKnife.bind(this);
        iconColor = ColorHelper.getThemeColorWithDefault(getContext(), R.attr.gamesScreenGameBorderColor, Color.parseColor("#636363"));
	}

	public void setGame(Game game) {
		this.game = game;

		gameHomeTeam.setText(game.getTeamNameLong());
		gameVs.setText(game.getOpponentNameLong());
		gameLogo.setImageUrl(game.getTeamLogoUrl(2), getRequestManager().getImageLoader());
		// Each of these steps reads the game stored above, so the game must be assigned first.
		updateButtonIcon();
        updateStartTime();
        updateBackground();
		updateLogoGrayscale();
	}

	/**
	 * Swaps the icon for the playing state and tints it with iconColor.
	 */
	public void setIsPlaying(boolean isPlaying) {
		if (isPlaying) {
			playPauseButton.setImageResource(R.drawable.icon_game_pause);
        } else {
            playPauseButton.setImageResource(R.drawable.icon_game_play);
        }
        // mutate() gives this row's drawable its own state, so the color filter does not spread to
        // other views that share the same drawable resource.
        playPauseButton.getDrawable().mutate().setColorFilter(iconColor, PorterDuff.Mode.MULTIPLY);
    }

	private void updateBackground() {
        AppData appData = getAppData();
        boolean completedGame = appData.isGameCompleted(game.getId());
		// Completed games get the ended background; all other games get the normal one.
		backgroundView.setBackgroundResource(completedGame ? R.drawable.game_bg_ended : R.drawable.game_bg);

        if (game.shouldShowAsHighlighted()) {
            animateHighlightedBackground();
        } else {
            // Stops any pulse started by an earlier setGame call on this row.
            backgroundView.clearAnimation();
        }
    }

    private void updateButtonIcon() {
        AppData appData = getAppData();
        boolean subscribed = appData.hasSubscribedToGame(game.getId());
        boolean completedGame = appData.isGameCompleted(game.getId());
        boolean futureGame = game.getIsFutureGame();

        // The button shows only for a subscribed game that is neither completed nor in the future.
        // Its icon then follows whether AppData reports the game as active.
        if (!subscribed || completedGame || futureGame) {
            playPauseButton.setVisibility(GONE);
        } else {
            playPauseButton.setVisibility(VISIBLE);
            setIsPlaying(appData.isActiveGame(game.getId()));
        }
	}

	private void updateLogoGrayscale() {
		if (gameLogo == null) {
			return;
		}

		AppData appData = getAppData();
		boolean completedGame = appData.isGameCompleted(game.getId());

		ColorMatrix cm = new ColorMatrix();
		// Saturation 0 turns the logo grayscale for completed games; 1 leaves its colors
		// unchanged.
		cm.setSaturation(completedGame ? 0 : 1);
		ColorMatrixColorFilter cmf = new ColorMatrixColorFilter(cm);
		gameLogo.setColorFilter(cmf);
	}

    public void updateStartTime() {
        // This guard lets callers refresh the time before any game has been set.
        if (game == null) return;
        gameStart.setText(DateTimeFormat.gameTimeText(game));
    }
}
