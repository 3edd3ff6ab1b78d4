/*
 * Shows one game in a two-page pager, the game view and a prize board, for the game id taken from
 * saved state or the launching intent. Loading goes through DataManager: onGameReady stores the
 * game, subscribes the user to the game's channel when needed, and calls updateView, which builds
 * or refreshes the pager adapter and decides whether to open a question modal. Fragment callbacks
 * from GameViewListFragmentListener drive reloads, page changes, purchases and unsubscribing, and
 * most of them read the game field, which stays null until the first load succeeds. Opening an
 * anytime question sets a flag so the next onResume reloads the game.
 */
package com.ralvatro.ingame.games.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnPageChange;

import com.ralvatro.ingame.R;
import com.ralvatro.ingame.common.activities.WebModalActivity;
import com.ralvatro.ingame.common.data.DataManager;
import com.ralvatro.ingame.common.data.Routes;
import com.ralvatro.ingame.common.helpers.BlurTask;
import com.ralvatro.ingame.common.helpers.SmoothViewPager;
import com.ralvatro.ingame.common.helpers.ThemeHelper;
import com.ralvatro.ingame.common.models.Game;
import com.ralvatro.ingame.common.models.Question;
import com.ralvatro.ingame.common.models.UserRewards;
import com.ralvatro.ingame.common.models.UserSubscription;
import com.ralvatro.ingame.common.views.ProgressBarView;
import com.ralvatro.ingame.common.views.TopMenu;
import com.ralvatro.ingame.core.BaseFragmentActivity;
import com.ralvatro.ingame.core.ModalManager;
import com.ralvatro.ingame.core.ToastManager;
import com.ralvatro.ingame.games.fragments.GameViewFragment;
import com.ralvatro.ingame.games.fragments.PrizeboardFragment;
import com.ralvatro.ingame.rewards.activities.RewardsActivity;

import rx.Observable;
import timber.log.Timber;

public class GameViewActivity extends BaseFragmentActivity
    implements GameViewFragment.GameViewListFragmentListener, GameCache {
    /**
     * Key under which the game id is read from the launching intent and also written to and read
     * back from the saved instance state.
     */
    public static String INTENT_EXTRA_GAME_ID = "GAME_ID";

    private String gameId;
    /**
     * Last game delivered to onGameReady; null before the first successful load, and handed to the
     * fragments through getGame.
     */
    private Game game;
    @SuppressWarnings("unused") @BindView(R.id.progress_bar) protected ProgressBarView progressBar;
    @SuppressWarnings("unused") @BindView(R.id.top_menu_container) protected TopMenu topMenu;
    private GamePagerAdapter pagerAdapter;
    /**
     * Set when an anytime question modal is opened; onResume then reloads the game once and clears
     * it.
     */
    private boolean waitingForAnytimeQuestions;

    @SuppressWarnings("unused") @BindView(R.id.game_pager) protected SmoothViewPager pager;

    /**
     * False only for the first loadGame call, which passes true to getGame; every later load
     * passes false.
     */
    private boolean checkGameCache = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // grab gameId from saved state or parent intent
        if (savedInstanceState != null) {
            // Saved state wins over the intent, so a recreated activity keeps showing the same
            // game.
            gameId = savedInstanceState.getString(INTENT_EXTRA_GAME_ID);
        } else {
            gameId = getIntent().getStringExtra(INTENT_EXTRA_GAME_ID);
        }

        // set theme
        String theme = appData.getGameTheme(gameId);
        // The game's theme is applied before the layout is inflated and bound below.
        ThemeHelper.setTheme(this, theme);

        setContentView(R.layout.game_main);
        ButterKnife.bind(this);
        topMenu.loadSidebar(this);
        topMenu.loadGamesList();

        // A null id makes loadGame close the activity.
        loadGame(gameId);
    }

    private Fragment getViewFragment(int mode) {
        if (mode == 0) {
            return GameViewFragment.newInstance(gameId);
        } else {
            return PrizeboardFragment.newInstance(gameId);
        }
    }

    /**
     * Refresh the blur snapshot when the pager changes
     */
    @SuppressWarnings("unused")
    @OnPageChange(R.id.game_pager)
    protected void changePager() {
        // Runs on every page selection through the pager's page change listener; the snapshot is
        // taken 250 ms later.
        BlurTask.createBlurSnapshotOnDelay(GameViewActivity.this, pager, 250);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stored under the same key the intent uses, so onCreate reads it the same way in both
        // cases.
        outState.putString(INTENT_EXTRA_GAME_ID, gameId);
    }

    // LIFECYCLE CALLBACKS

    @Override
    public void onPause() {
        // Hides the progress bar while paused, even if a load is still pending.
        progressBar.hide();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Returning from an anytime question modal: reload the game once, then drop the flag so
        // later resumes do not reload.
        if (waitingForAnytimeQuestions) {
            onReload();
            waitingForAnytimeQuestions = false;
        }
    }

    // DATA METHODS

    protected void loadGame(String gameId) {
        // Without an id there is nothing to load, so the activity closes.
        if (gameId == null) {
            finish();
            return;
        }

        progressBar.show();

        // retrieve game object
        Timber.d("Fetching Game");
        // On error onGameReady does not run, so the progress bar is hidden here and the user told.
        DataManager.getInstance(this)
            .getGame(gameId, !checkGameCache)
            .subscribe(this::onGameReady,
                error -> {
                    Timber.e(error.getMessage());
                    progressBar.hide();
                    ToastManager.showToast(this, ToastManager.ToastType.Error, getString(R.string.error_general));
                });

        // Set after the request is started, so only the very first load in this activity passes
        // true.
        checkGameCache = true;
    }

    // LISTENER CALLBACKS

    @Override
    public void onReload() {
        // Reuses the current game id; the progress bar shows again until the new game arrives.
        loadGame(gameId);
    }

    @Override
    public void onQuestionClicked(Question question) {
        // Null clicks are ignored. An answerable question opens in answer mode; otherwise its
        // answer distribution is shown.
        if (question == null) return;
        if (question.canUserStillAnswer(appData.getUser())) {
            ModalManager.getInstance().presentNewQuestionModal(this, question.getGame().getId(), question.getId(), NewQuestionActivity.ViewState.answer);
        } else {
            ModalManager.getInstance().presentQuestionDistributionModal(this, question.getGame().getId(), question.getId());
        }
    }

    @Override
    public void onPlayNow() {
        // Opens the first unanswered anytime question, if there is one; otherwise nothing happens.
        checkForAnytimeQuestions();
    }

    @Override
    public void onGameUnsubscribe() {
        unsubscribe(game);
    }

    @Override
    public void onLeaderboardRequested() {
        // Page 1 is the prize board, which exists only once the adapter has it enabled.
        setCurrentItem(1);
    }

    @Override
    public void onBackPressed() {
        // Back steps one page left in the pager; from the first page it closes the activity.
        if (pager.getCurrentItem() == 0) {
            finish();
        } else {
            pager.setCurrentItem(pager.getCurrentItem() - 1);
        }
    }

    @Override
    public void onPrizeDetailsRequested() {
        // Builds the URL from the base route, for example base plus games/42/prizedetails.html for
        // game id 42; the colour and theme extras come from the loaded game.
        String url = String.format("%sgames/%s/prizedetails.html",
            Routes.Base.S3,
            gameId);

        Intent intent = new Intent(this, WebModalActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra(WebModalActivity.INTENT_TITLE, getString(R.string.prize_details_title));
        intent.putExtra(WebModalActivity.INTENT_URL, url);
        intent.putExtra(WebModalActivity.INTENT_EXTRA_GAME_COLOR, game.getTeamColorWithBrightnessPct(80));
        intent.putExtra(WebModalActivity.INTENT_THEME, appData.getGameTheme(game.getId()));
        startActivity(intent);
    }

    // CALLBACKS

    private void onGameReady(Game game) {
        // A null game closes the activity rather than showing an empty pager.
        if (game == null) {
            Timber.e("Could not load the game");
            finish();
            return;
        }

        Timber.d("Game Loaded");

        this.game = game;

        // Channel subscription starts before the view update and completes asynchronously; it
        // returns early for games already active, completed or in the future.
        subscribe(game);
        progressBar.hide();
        updateView();
    }

    // HELPERS

    private void setCurrentItem(int itemId) {
        pager.setCurrentItem(itemId);
    }

    private void updateView() {
        // The adapter and its two fragments are created on the first load only; later loads just
        // ask the existing fragments to refresh.
        if (pagerAdapter == null) {
            pagerAdapter = new GamePagerAdapter(getSupportFragmentManager());
            pager.setAdapter(pagerAdapter);
            pager.setCurrentItem(0);
        } else {
            pagerAdapter.updateView();
        }
        // Before the game starts only the game view page exists: the pager moves to page 0 before
        // the prize board page is removed.
        if (getGame().getGameState() == Game.GameState.Pregame) {
            pager.setCurrentItem(0);
            pagerAdapter.setPrizeboardEnabled(false);
        } else {
            pagerAdapter.setPrizeboardEnabled(true);

            // if incomplete anytime questions, show them
            // else if latest question not answered, show/jump there
            if (!checkForAnytimeQuestions()) {
                // Reached only when no anytime question was opened; the latest question is shown
                // in countdown mode if the user can still answer it.
                Question latest = game.getLatestQuestion();
                if (latest != null && latest.canUserStillAnswer(appData.getUser())) {
                    ModalManager.getInstance().presentNewQuestionModal(this, gameId,
                        latest.getId(), NewQuestionActivity.ViewState.countdown);
                }
            }
        }

        // The blur snapshot is retaken 2000 ms after each view update.
        BlurTask.createBlurSnapshotOnDelay(this, pager, 2000);
    }


    private boolean checkForAnytimeQuestions() {
        // A null game, a null question list or an empty one all yield false without showing
        // anything.
        if (game == null || game.getQuestions() == null || game.getQuestions().size() == 0) return false;

        for (Question q : game.getQuestions()) {
            // Only the first anytime question the user has not answered is shown; returning true
            // stops updateView from also opening the latest question.
            if (q.canAnswerAnytime() && q.getUserAnswer(appData.getUser()) == null) {
                showAnytimeQuestions(q);
                return true;
            }
        }
        return false;
    }

    private void showAnytimeQuestions(Question question) {
        // show anytime question
        waitingForAnytimeQuestions = true;
        // The flag is set before the modal is presented so that the resume after it reloads the
        // game.
        ModalManager.getInstance().presentNewQuestionModal(this, gameId,
            question.getId(), NewQuestionActivity.ViewState.countdown);
    }

    private void subscribe(final Game game) {
        // No subscription is made for a game that is already the active game, already completed,
        // or in the future.
        if (appData.isActiveGame(game.getId()) ||
            appData.isGameCompleted(game.getId()) ||
            game.getIsFutureGame()) {
            return;
        }

        // necessary for subscribe
        UserSubscription subscription = new UserSubscription();
        // The channel is the game's team id; the long team name and the game id travel with it.
        subscription.setUser(appData.getUser());
        subscription.setChannel(game.getTeamId());
        subscription.setTeamName(game.getTeamNameLong());
        subscription.setActiveGameId(game.getId());

        // subscribe
        Timber.d("Subscribing to game channel");
        DataManager.getInstance(this)
            .subscribe(subscription, this)
            .subscribe(subscription1 -> {
                Timber.d("Subscribed to game channel");
                // Only after the subscription succeeds is the game marked active locally and the
                // toast shown; failures are only logged.
                updateActiveGame(game);
                ToastManager.showToast(this, ToastManager.ToastType.Success, getString(R.string.toast_now_playing_game));

            }, error -> Timber.e(error, "Failed to subscribe to game channel"));
    }

    private void unsubscribe(final Game game) {
        // necessary for unsubscribe
        UserSubscription subscription = new UserSubscription();
        // The unsubscribe request carries user, channel and game id, but no team name.
        subscription.setUser(appData.getUser());
        subscription.setChannel(game.getTeamId());
        subscription.setActiveGameId(game.getId());

        // unsubscribe
        Timber.d("Unsubscribing from game channel");
        DataManager.getInstance(this)
            .unsubscribe(subscription)
            .subscribe(subscription1 -> {
                    Timber.d("Unsubscribed from game channel");
                    // After the active game is cleared, the channel list is fetched and the first
                    // channel containing this game opens ActiveGamesActivity; if no channel
                    // matches, RxJava's first emits an error that is only logged.
                    appData.removeActiveGame();

                    // present active games of the game's channel
                    DataManager.getInstance(this).getChannels(false)
                        .flatMap(Observable::from).first(channel -> game.isPartOfChannel(channel.getChannelId()))
                        .subscribe(channel -> startActivity(new Intent(this, ActiveGamesActivity.class)
                                .putExtra(ActiveGamesActivity.INTENT_EXTRA_CHANNEL, channel.toBundle())),
                            error -> Timber.e(error.getMessage()));
                },
                error -> Timber.e(error, "Failed to unsubscribe from game channel"));
    }


    private void updateActiveGame(Game game) {
        // Marks the game active through DataManager; the emitted result is ignored and errors are
        // only logged.
        if (game == null) return;

        // update the active game
        DataManager.getInstance(this)
            .setGameActiveState(game, true)
            .subscribe(game1 -> {
            }, error -> {
                Timber.e(error.getMessage());
            });
    }

    @Override
    public Game getGame() {
        return game;
    }

    @Override
    public void onGoToRewards() {
        // go to rewards screen
        startActivity(new Intent(this, RewardsActivity.class));
    }

    @Override
    public void onGameBuyInstantWin() {
        Timber.d("Buying Instant Wins");
        // Spends coins on instant wins for the current game, then reloads so the new rewards
        // appear; errors are only logged.
        DataManager.getInstance(this).redeemCoinsForIntstantWins(getGame().getId())
            .subscribe((UserRewards userRewards) -> { onReload(); },
                error -> { Timber.e(error.getMessage()); });
    }

    @Override
    public void onGameBuyDoubleDown() {
        // Without reward data nothing happens.
        UserRewards rewards = getGame().getUserRewards();
        if (rewards == null) return;
        // With a coin count of exactly zero the purchase is requested at once; any other count
        // first asks for confirmation, with the game's double down count filled into the message.
        if (rewards.getCoins() == 0) {
            doBuyDoubleDown();
        } else {
            new AlertDialog.Builder(this)
                .setTitle(R.string.rewards_dd_confirm_title)
                .setMessage(String.format(
                    getResources().getString(R.string.rewards_dd_confirm_message),
                    getGame().getGameDoubleDowns()))
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        GameViewActivity.this.doBuyDoubleDown();
                    }
                })
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Timber.d("Cancelled Buying Double Downs");
                    }
                })
                .show();
        }
    }

    @SuppressWarnings("all")
    private void doBuyDoubleDown() {
        Timber.d("Buying Double Downs");
        // Reloads the game on success so the view shows the updated rewards; errors are only
        // logged.
        DataManager.getInstance(this).redeemCoinsForDoubleDowns(getGame().getId())
            .subscribe((UserRewards userRewards) -> { onReload(); },
                error -> { Timber.e(error.getMessage()); });
    }

    /**
     * Pager adapter that keeps one instance of each fragment for its whole life, so the same
     * fragments are returned and refreshed across reloads.
     */
    private class GamePagerAdapter extends FragmentStatePagerAdapter {
        /**
         * Starts false, so a new adapter shows only the game view until updateView enables the
         * prize board.
         */
        private boolean prizeboardIsEnabled = false;
        private GameViewFragment gameViewFragment;
        private PrizeboardFragment prizeboardFragment;

        public GamePagerAdapter(FragmentManager fm) {
            super(fm);
            gameViewFragment = GameViewFragment.newInstance(gameId);
            prizeboardFragment = PrizeboardFragment.newInstance(gameId);
        }

        @Override
        public int getCount() {
            // One page before the game starts, two after.
            return (prizeboardIsEnabled ? 2 : 1);
        }

        @Override
        public Fragment getItem(int position) {
            // Position 0 is the game view; any other position returns the prize board.
            if (position == 0) return gameViewFragment;
            else return prizeboardFragment;
        }

        public void setPrizeboardEnabled(boolean enabled) {
            prizeboardIsEnabled = enabled;
            // Makes the pager reread getCount and add or drop the prize board page.
            notifyDataSetChanged();
        }

        public void updateView() {
            // Forwards the refresh to both fragments, whether or not the prize board page is
            // showing.
            if (gameViewFragment != null) {
                gameViewFragment.updateView();
            }

            if (prizeboardFragment != null) {
                prizeboardFragment.updateView();
            }
        }
    }
}
