/*
 * Drives the channel and games lists for a signed-in fan through Robolectric. It checks which
 * channels and games are listed and in what order, the external channel's opt-in prompt and
 * partner-app button, opening a game, and stopping play from the list or from the game's menu.
 * setUp stores a session and marks the tips as seen, so a launch goes straight to the channel
 * list. open taps a list row and returns the next screen, clearing earlier starts first. playing
 * checks both the app's active game and the team subscription on the backend's user record.
 */
package com.ralvatro.ingame.games;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupMenu;

import com.google.gson.JsonObject;
import com.ralvatro.ingame.R;
import com.ralvatro.ingame.common.data.AppData;
import com.ralvatro.ingame.common.models.Channel;
import com.ralvatro.ingame.games.activities.ActiveGamesActivity;
import com.ralvatro.ingame.games.fragments.GameViewFragment;
import com.ralvatro.ingame.games.views.ActiveChannelsRow;
import com.ralvatro.ingame.games.views.ActiveGamesRow;
import com.ralvatro.ingame.rewards.activities.RewardsActivity;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import standin.host.Harness;

/** The channel list, a channel's games, opening a game and stopping to play it. */
@RunWith(RobolectricTestRunner.class)
public class ChannelJobsTest {

    @Before
    public void setUp() throws Exception {
        Harness.start();
        Harness.saveSession("fan@example.com", "password1");
        AppData.getInstance().setViewedTipsScreen();
    }

    @Test
    public void channelListShowsTheFeedsChannelsAndTheExternalOneOpensItsPanel() {
        Harness.launch(null);
        Activity channels = Harness.next();
        ListView list = channels.findViewById(R.id.active_channel_list);
        // Three children: row 0, then ch-main and ch-golf at positions 1 and 2.
        assertTrue(Harness.waitFor(() -> list.getChildCount() == 3, 5000));
        assertEquals("ch-main", ((Channel) list.getItemAtPosition(1)).getChannelId());
        assertEquals("ch-golf", ((Channel) list.getItemAtPosition(2)).getChannelId());
        // The golf row uses the same channel row view as the others.
        assertTrue(list.getChildAt(2) instanceof ActiveChannelsRow);

        Activity golf = open(channels, 2);
        // The external channel shows its panel with text and a button, and its games list has only
        // one item.
        assertEquals(View.VISIBLE, golf.findViewById(R.id.active_games_external_channel_view).getVisibility());
        String text = Harness.screenText(golf);
        assertTrue(text, text.contains("Play Golf Live trivia in the Golf Live app.") && text.contains("Play now"));
        assertEquals(1, ((ListView) golf.findViewById(R.id.active_game_list)).getCount());
    }

    @Test
    public void channelGamesAreListedActivePregameFutureThenCompletedWithTheirTimes() {
        ListView list = games().findViewById(R.id.active_game_list);
        // Five children: row 0 plus four games, listed as active, pregame, future, then completed.
        assertTrue(Harness.waitFor(() -> list.getChildCount() == 5, 5000));
        String[] opponents = {"River Town Rapids", "Lake Port Pilots", "Bay City Bears", "River Town Rapids"};
        // Each row's start text begins with the string at its index. For the third game, that is
        // the month of the moment 603000000 ms ahead, computed at run time so the expected month
        // follows the clock the test runs on.
        String[] starts = {"Game in progress!", "Starts ",
                "Starts " + new SimpleDateFormat("MMMM").format(new Date(System.currentTimeMillis() + 603000000L)), "Ended "};
        for (int i = 0; i < 4; i++) {
            // getChildAt(i + 1) skips row 0.
            ActiveGamesRow row = (ActiveGamesRow) list.getChildAt(i + 1);
            assertEquals(opponents[i], row.gameVs.getText().toString());
            assertTrue(row.gameStart.getText().toString(), row.gameStart.getText().toString().startsWith(starts[i]));
        }
    }

    @Test
    public void optInAnswerGoesToTheServerAndThePromptIsNotShownAgain() {
        Harness.launch(null);
        Activity channels = Harness.next();
        open(channels, 2);
        // Opening the external channel asks for opt-in in an alert dialog.
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Get news and offers from Golf Live?", shadowOf(prompt).getMessage().toString());
        prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The yes answer reaches the server as optin true on the fan's record.
        assertTrue(Harness.waitFor(() -> fan().has("optin") && fan().get("optin").getAsBoolean(), 5000));

        open(channels, 2);
        // A second open shows no new dialog: the latest dialog is still the first one.
        assertSame(prompt, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void playNowOpensThePartnerAppWhenInstalledElseItsStorePage() {
        Harness.launch(null);
        Activity golf = open(Harness.next(), 2);
        // Declining sends optin false, and the channel's panel stays in use.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        assertTrue(Harness.waitFor(() -> fan().has("optin") && !fan().get("optin").getAsBoolean(), 5000));

        golf.findViewById(R.id.active_games_external_channel_button).performClick();
        // Without the partner app installed, the button opens the store page for its package.
        Intent store = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("https://play.google.com/store/apps/details?id=com.example.golflive", store.getDataString());

        ComponentName partner = new ComponentName("com.example.golflive", "com.example.golflive.Main");
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        // Registering a launcher activity for the partner package makes the app count as
        // installed, so the next tap starts that activity.
        shadowOf(golf.getPackageManager()).addActivityIfNotPresent(partner);
        shadowOf(golf.getPackageManager()).addIntentFilterForActivity(partner, launcher);
        Harness.idle(100);
        golf.findViewById(R.id.active_games_external_channel_button).performClick();
        assertEquals(partner, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent());
    }

    @Test
    public void openingAGameShowsItsHeaderAndPrizesOrQuestionsAndSubscribesToItsTeam() {
        Activity games = games();
        // Row 2 is the pregame game. Opening it makes it the game being played and subscribes the
        // fan to team-hawks for it.
        Activity pregame = open(games, 2);
        assertTrue(playing("g-pregame"));
        String text = Harness.screenText(pregame);
        assertTrue(text, text.contains("Harbor City") && text.contains("Lake Port Pilots") && text.contains("Game Prizes") && text.contains("Drink voucher"));
        // Before the game starts, the screen shows its prizes and hides the question list.
        assertEquals(View.GONE, gameView(pregame).getView().findViewById(R.id.game_view_question_list).getVisibility());

        Activity active = open(games, 1);
        assertTrue(playing("g-active"));
        text = Harness.screenText(active);
        assertTrue(text, text.contains("River Town Rapids") && text.contains("4. Will the Hawks lead at half time?"));
    }

    @Test
    public void stopPlayingFromTheGamesListAndFromTheGameMenu() {
        Harness.launch(null);
        Activity channels = Harness.next();
        open(open(channels, 1), 1);
        assertTrue(playing("g-active"));
        Activity games = open(channels, 1);
        ListView list = games.findViewById(R.id.active_game_list);
        assertTrue(Harness.waitFor(() -> list.getChildCount() == 5, 5000));
        ActiveGamesRow row = (ActiveGamesRow) list.getChildAt(1);
        // A game being played shows the pause icon. Tapping it stops play, clears the team
        // subscription and swaps the icon back to play.
        assertEquals(R.drawable.icon_game_pause, shadowOf(row.playPauseButton.getDrawable()).getCreatedFromResId());
        row.playPauseButton.performClick();
        assertTrue(Harness.waitFor(() -> !AppData.getInstance().isActiveGame("g-active"), 5000));
        assertFalse(fan().getAsJsonObject("subscriptions").has("team-hawks"));
        assertEquals(R.drawable.icon_game_play, shadowOf(row.playPauseButton.getDrawable()).getCreatedFromResId());

        Activity game = open(games, 1);
        assertTrue(playing("g-active"));
        // menu clears earlier starts, so each call returns only the screen its item opened. The
        // game screen is still used for the second item.
        assertTrue(menu(game, R.id.game_menu_rewards) instanceof RewardsActivity);
        // Stop playing returns to the games list and drops the team subscription again.
        Activity back = menu(game, R.id.game_menu_stop_playing);
        assertTrue(back instanceof ActiveGamesActivity);
        assertTrue(Harness.waitFor(() -> ((ListView) back.findViewById(R.id.active_game_list)).getChildCount() == 5, 5000));
        assertFalse(fan().getAsJsonObject("subscriptions").has("team-hawks"));
    }

    @Test
    public void aGameThatCannotBeFetchedSaysSoAndStopsTheSpinner() {
        Activity games = games();
        // With the backend stopped, the game fetch fails, so the spinner must go and the general
        // error text must appear.
        Harness.backend.stop();
        Activity game = open(games, 1);
        assertTrue(Harness.waitFor(() -> game.findViewById(R.id.progress_bar).getVisibility() == View.GONE, 5000));
        assertTrue(Harness.waitFor(() -> Harness.screenText(game).contains(game.getString(R.string.error_general)), 3000));
    }

    /** Launches the app and opens the main channel's games. */
    private static Activity games() {
        Harness.launch(null);
        return open(Harness.next(), 1);
    }

    /**
     * Taps a row of the channel or games list and returns the screen it opens. Screens started
     * before (a live question's prompt) are left aside.
     */
    private static Activity open(Activity activity, int position) {
        // The list id depends on the screen: a games screen holds the games list, and any other
        // screen the channel list.
        ListView list = activity.findViewById(activity instanceof ActiveGamesActivity ? R.id.active_game_list : R.id.active_channel_list);
        // Waits until the row exists, so a position past the loaded rows fails the test instead of
        // clicking nothing.
        assertTrue(Harness.waitFor(() -> list.getChildCount() > position, 5000));
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        list.performItemClick(list.getChildAt(position), position, position);
        return Harness.next();
    }

    private static GameViewFragment gameView(Activity game) {
        for (Fragment f : ((FragmentActivity) game).getSupportFragmentManager().getFragments()) {
            if (f instanceof GameViewFragment) return (GameViewFragment) f;
        }
        // The test fails here when the game screen holds no GameViewFragment.
        throw new AssertionError("no game view");
    }

    /** Picks an item of the game view's menu and returns the screen it opens. */
    private static Activity menu(Activity game, int item) {
        gameView(game).getView().findViewById(R.id.top_menu_ic_popupmenu).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        // The menu's click listener is called directly with the item, just as a tap on that item
        // would do.
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(item));
        return Harness.next();
    }

    private static JsonObject fan() {
        // The fan's record on the backend, found by username; changes the app sends appear on it.
        return Harness.backend.user("username", "fan");
    }

    /** Whether the app marks the game as the one played, once the server has the team subscription for it. */
    private static boolean playing(String gameId) {
        if (!Harness.waitFor(() -> AppData.getInstance().isActiveGame(gameId), 5000)) return false;
        JsonObject subscriptions = fan().getAsJsonObject("subscriptions");
        // The team-hawks subscription must exist and name this game. If that subscription is
        // missing, this line throws instead of returning false.
        return gameId.equals(subscriptions.getAsJsonObject("team-hawks").get("gameid").getAsString());
    }
}
