/*
 * Lists the games of one channel, passed in as a bundled Channel extra; for an external channel it
 * instead shows a panel whose button opens another Android app. For regular channels, games are
 * fetched from DataManager on create, on resume and when the app returns to the foreground.
 * updateGames fills or refreshes a single adapter and records the NTP-corrected time. The
 * UpdateTimesTimer runnable repeats every 10 s on the main-thread handler, refreshing visible
 * start times and reloading after two hours without an update, until onDestroy clears it. The
 * adapter reports row toggles through onActiveStateChange, which either opens the game or
 * unsubscribes from it.
 */
package com.ralvatro.ingame.games.activities;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnItemClick;

import com.android.volley.toolbox.NetworkImageView;
import com.ralvatro.ingame.R;
import com.ralvatro.ingame.auth.helpers.ForegroundHandler;
import com.ralvatro.ingame.common.data.DataManager;
import com.ralvatro.ingame.common.helpers.ThemeHelper;
import com.ralvatro.ingame.common.helpers.time.DateTimeNtp;
import com.ralvatro.ingame.common.models.Channel;
import com.ralvatro.ingame.common.models.Game;
import com.ralvatro.ingame.common.models.UserSubscription;
import com.ralvatro.ingame.common.views.TopMenu;
import com.ralvatro.ingame.core.BaseActivity;
import com.ralvatro.ingame.core.RequestManager;
import com.ralvatro.ingame.core.StringUtil;
import com.ralvatro.ingame.core.ToastManager;
import com.ralvatro.ingame.games.adapters.ActiveGamesListAdapter;
import com.ralvatro.ingame.games.views.ActiveGamesRow;

import java.util.Date;
import java.util.List;

import timber.log.Timber;

public class ActiveGamesActivity extends BaseActivity implements ForegroundHandler.Listener, ActiveGamesListAdapter.ActiveStateChangeListener {

    @BindView(R.id.active_game_list) protected ListView gameList;
    @BindView(R.id.active_games_external_channel_button)
    protected Button externalChannelButton;
    @BindView(R.id.active_games_external_channel_text)
    protected TextView externalChannelText;
    @BindView(R.id.active_games_external_channel_view)
    protected View externalChannelView;
    @BindView(R.id.top_menu_container) protected TopMenu topMenu;

    public static final String INTENT_EXTRA_CHANNEL = "channel";
    /**
     * Given in seconds; the timer multiplies by 1000, so a reload happens once more than 7,200,000
     * ms have passed since the last update.
     */
    static final int GAMES_LIST_REFRESH_INTERVAL_SECS = 7200;   // 2 hours

    private ActiveGamesListAdapter activeGamesListAdapter;
    private Channel channel;
    /**
     * Created on the main thread with the no-argument constructor, so it posts to the main looper
     * and the timer can safely touch list views from run.
     */
    private Handler updateTimesHandler = new Handler();
    protected List<Game> games;
    /**
     * Stays null until the first games result arrives; the timer skips its refresh check while it
     * is null.
     */
    private Date lastActiveGamesUpdateTime;
    private Game selectedGame;
    private boolean activeState;


    /**
     * Returns true only if a launch intent is found and started; getLaunchIntentForPackage gives
     * null when the package is not installed or has no launcher activity.
     */
    private boolean launchPackage(String packageName) {
        if (packageName != null && !packageName.isEmpty()) {
            PackageManager manager = getPackageManager();
            Intent intent = manager.getLaunchIntentForPackage(packageName);
            if (intent == null) {
                return false;
            }
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            startActivity(intent);
            return true;
        }
        else {
            return false;
        }
    }

    /**
     * Resolves the market URI and starts it only through a matching activity from the Play Store
     * app package; other handlers are ignored, and false comes back when none matches.
     */
    private boolean launchPlayStore(String packageName) {
        if (packageName != null && !packageName.isEmpty()) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
            List<ResolveInfo> matches = getPackageManager().queryIntentActivities(intent, 0);
            for (ResolveInfo info : matches) {
                if (info.activityInfo.applicationInfo.packageName.equals("com.android.vending")) {
                    ComponentName componentName = new ComponentName(info.activityInfo.applicationInfo.packageName, info.activityInfo.name);
                    // NEW_TASK opens the store in its own task rather than on top of this screen.
                    intent.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED | Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setComponent(componentName);
                    startActivity(intent);
                    return true;
                }
            }
            return false;
        }
        else {
            return false;
        }
    }

    /**
     * Last fallback: opens the store's web page through a VIEW intent, returning true for any
     * non-empty package name.
     */
    private boolean launchPlayStoreOnline(String packageName) {
        if (packageName != null && !packageName.isEmpty()) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName));
            startActivity(intent);
            return true;
        }
        else {
            return false;
        }
    }

    private void loadActiveGames() {
        Timber.d("Refreshing active games list");
        // Errors are only logged, so the list keeps its previous games.
        DataManager.getInstance(this).getGamesForChannel(channel.getChannelId(), true).subscribe(
            games -> { updateGames(games); },
            error -> { Timber.e(error.getMessage()); }
        );
    }

    private void showGame(Game game) {
        // Go to the game view activity
        Intent intent = new Intent(this, GameViewActivity.class);
        intent.putExtra(GameViewActivity.INTENT_EXTRA_GAME_ID, game.getId());
        startActivity(intent);
    }

    private void showOptInDialog() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

        // Either button saves the choice through saveGolfChannelProfile (true for yes, false for
        // no) and marks the opt-in as viewed locally right away, whatever the save outcome.
        alertDialogBuilder.setMessage(channel.getOptInMessage())
                .setTitle(channel.getOptInTitle())
                .setPositiveButton(channel.getOptInYesText(), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        DataManager.getInstance(getApplicationContext()).saveGolfChannelProfile(null, true).subscribe(
                            result -> {},
                            error -> { Timber.e(error.getMessage()); }
                        );

                        appData.setHasViewedOptInForChannel(channel.getChannelId());
                    }
                }).setNegativeButton(channel.getOptInNoText(), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                DataManager.getInstance(getApplicationContext()).saveGolfChannelProfile(null, false).subscribe(
                    result -> {},
                    error -> { Timber.e(error.getMessage()); }
                );

                appData.setHasViewedOptInForChannel(channel.getChannelId());
            }
        }).show();
    }

    /**
     * Only logs the outcome; no row or list is updated here.
     */
    private void updateGameState(Game selectedGame, boolean activeState) {
        DataManager.getInstance(this).setGameActiveState(selectedGame, activeState).subscribe(
            result -> { Timber.i("Game active state set to " + activeState); },
            error -> { Timber.e(error.getMessage()); }
        );
    }

    private void updateGames(List<Game> games) {
        // This stamp is what the timer compares against to decide when two hours have passed.
        lastActiveGamesUpdateTime = DateTimeNtp.getInstance().getTimeWithNtpOffset();
        // The first result creates the adapter and registers this activity as its listener; later
        // results go to the same adapter through updateGames.
        if (activeGamesListAdapter == null) {
            activeGamesListAdapter = new ActiveGamesListAdapter(this, games);
            activeGamesListAdapter.setListener(this);
            gameList.setAdapter(activeGamesListAdapter);
        } else {
            activeGamesListAdapter.updateGames(games);
        }
    }

    /**
     * Called by the adapter when a row's active toggle changes. The choice is stored in fields,
     * and the async callbacks below use this call's arguments.
     */
    @Override
    public void onActiveStateChange(Game game, boolean active) {
        selectedGame = game;
        activeState = active;

        // Switching a game on only opens its game screen; switching it off unsubscribes.
        if (active) {
            showGame(game);
        }
        else {
            // The toast shows at once, before the server answers.
            ToastManager.showToast(this, ToastManager.ToastType.Success,
                    getString(R.string.toast_stopped_playing_game));

            // Create a subscription
            UserSubscription subscription = new UserSubscription();
            subscription.setUser(appData.getUser());
            // The game's team id goes into the subscription's channel field.
            subscription.setChannel(game.getTeamId());
            subscription.setActiveGameId(game.getId());

            // Delete the subscription
            DataManager.getInstance(this).unsubscribe(subscription).subscribe(
                newSubscription -> {
                    // On success, the locally stored active game is cleared before the state is
                    // sent.
                    appData.removeActiveGame();
                    updateGameState(game, active);
                },
                error -> {
                    // Response failed, update view with previous state request
                    updateGameState(game, !active);
                }
            );
        }
    }

    @Override
    public void onBecameBackground() {
    }

    @Override
    public void onBecameForeground() {
        // Registered only for non-external channels, so only their lists reload when the app
        // returns to the foreground.
        loadActiveGames();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The channel is read from the launching intent's extra, which is kept when the activity
        // is recreated. The channel must be known before the theme and
        // layout.
        this.channel = Channel.fromBundle(getIntent().getBundleExtra(INTENT_EXTRA_CHANNEL));
        // The theme is applied before setContentView so the inflated layout picks up the channel's
        // theme.
        ThemeHelper.setTheme(this, channel.getTheme());

        setContentView(R.layout.active_games);

        ButterKnife.bind(this);

        topMenu.loadSidebar(this);
        topMenu.loadChannel(this, channel);

        // Inflate the header view
        View headerView = LayoutInflater.from(this).inflate(R.layout.active_games_header, null);

        // Add header to games list
        gameList.addHeaderView(headerView);

        // Get an instance we'll use to get an image loader
        RequestManager requestManager = RequestManager.getInstance(this);

        // Load header image
        NetworkImageView gameHeaderImageView = ButterKnife.findById(headerView, R.id.active_games_header_img);
        gameHeaderImageView.setImageUrl(channel.getChannelBannerImageUrl(3), requestManager.getImageLoader());

        if (channel.isExternalChannel()) {
            // External channels shrink the list to its content and show the description panel;
            // they load no games, start no timer and add no foreground listener.
            gameList.getLayoutParams().height = LinearLayout.LayoutParams.WRAP_CONTENT;
            externalChannelView.setVisibility(View.VISIBLE);
            externalChannelText.setText(channel.getExternalDescription());
            externalChannelButton.setText(channel.getExternalButtonText());
            if (channel.getExternalButtonColor() != null) {
                externalChannelButton.setBackgroundColor(Color.parseColor(channel.getExternalButtonColor()));
            }
        } else {
            // Start the update time timer
            updateTimesHandler.postDelayed(new UpdateTimesTimer(), 100);

            loadActiveGames();
            ForegroundHandler.get().addListener(this);
        }

        // The dialog appears only when the channel has an opt-in message and no view has been
        // recorded for this channel; either button records one.
        if (!StringUtil.isEmptyOrNull(channel.getOptInMessage()) && !appData.hasViewOptInForChannel(channel.getChannelId())) {
            showOptInDialog();
        }
    }

    @Override
    protected void onDestroy() {
        // Removes pending timer ticks, so the runnable stops reposting after the activity is
        // destroyed, and stops foreground refreshes.
        super.onDestroy();
        // Stop the update time timer
        updateTimesHandler.removeCallbacksAndMessages(null);
        // A destroyed screen no longer reloads its games when the app returns to the foreground.
        ForegroundHandler.get().removeListener(this);
    }

    @OnItemClick(R.id.active_game_list)
    public void onGameClicked(AdapterView<?> adapterView, View view, int i, long l) {
        // getItemAtPosition counts the header; the header was added without a data object, so it
        // yields null and header taps return early.
        Game game = (Game) adapterView.getItemAtPosition(i);
        if (game == null) {
            return;
        }

        showGame(game);
    }

    @OnClick(R.id.active_games_external_channel_button)
    public void onPlayNowClicked() {
        String packageName = channel.getExternalAndroidPackageId();
        if (packageName == null || packageName.isEmpty()) {
            return;
        }
        // Tries, in order, the installed app, the Play Store app, then the store's web page,
        // stopping at the first that starts.
        boolean launched = launchPackage(packageName);
        if (!launched) {
            launched = launchPlayStore(packageName);
        }
        if (!launched) {
            launchPlayStoreOnline(packageName);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Also runs on the first start right after onCreate, which has already called
        // loadActiveGames for regular channels.
        loadActiveGames();
    }

    protected class UpdateTimesTimer implements Runnable {

        @Override
        public void run() {
            // These are adapter positions including the header, while getChildAt takes an index
            // among visible children, hence subtracting the first position.
            int firstListItem = gameList.getFirstVisiblePosition();
            int lastListItem = gameList.getLastVisiblePosition();

            for (int i = firstListItem; i <= lastListItem; i++) {
                View child = gameList.getChildAt(i - firstListItem);
                // Only game rows get refreshed; the header and any other child views are skipped.
                if (child instanceof ActiveGamesRow) { ((ActiveGamesRow) child).updateStartTime(); }
            }

            if (lastActiveGamesUpdateTime != null) {
                long interval = DateTimeNtp.getInstance().getTimeWithNtpOffset().getTime() - lastActiveGamesUpdateTime.getTime();
                // For example, an interval of 7,210,000 ms is over 7,200,000, so the list reloads;
                // a successful reload resets the stamp through updateGames, while a failed one
                // leaves it, so the check fires again on the next tick.
                if (interval > GAMES_LIST_REFRESH_INTERVAL_SECS * 1000) {
                    loadActiveGames();
                }
            }
            // The chain only ends when onDestroy removes all callbacks and messages from this
            // handler.
            updateTimesHandler.postDelayed(this, 10000);
        }
    }
}
