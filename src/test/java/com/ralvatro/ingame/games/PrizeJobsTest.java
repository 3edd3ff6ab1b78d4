/*
 * Drives the prizeboard, the prize detail and terms pages, and the game footer's coin purchases,
 * help and rewards links through the running app, with a signed-in session and a scripted backend
 * reached through Harness. Each test opens the active game as a user would through openGame, taps
 * real views and reads the screen back as text. The text helpers flatten a row into one string
 * with a newline after each visible TextView, so assertions compare that layout order exactly.
 * setUp records the session, the viewed tips screen and the live answer before any activity is
 * launched.
 */
package com.ralvatro.ingame.games;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ralvatro.ingame.R;
import com.ralvatro.ingame.common.activities.WebModalActivity;
import com.ralvatro.ingame.common.data.AppData;
import com.ralvatro.ingame.common.data.DataManager;
import com.ralvatro.ingame.games.activities.InstantWinDetailsActivity;
import com.ralvatro.ingame.games.fragments.PrizeboardFragment;
import com.ralvatro.ingame.rewards.activities.RewardsActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.host.Harness;

/** The prizeboard, prize pages and the game footer's coins, from a signed-in start. */
@RunWith(RobolectricTestRunner.class)
public class PrizeJobsTest {

    @Before
    public void setUp() throws Exception {
        Harness.start();
        Harness.saveSession("fan@example.com", "password1");
        // Recorded before launch, so the app starts with the tips screen already marked as viewed.
        AppData.getInstance().setViewedTipsScreen();
        // The live question is answered already, so no question modal opens over the game.
        Harness.backend.answer("u-fan", "q-a4", 2, false);
    }

    @Test
    public void prizeboardShowsGameAndSeasonListsTheUsersBannerAndTies() {
        // Fan reaches Bob's 100 points: both hold the one jersey.
        Harness.backend.postQuestion("q-a7", 60);
        // Answering and closing q-a7 before the board opens lets the board's scores include it.
        Harness.backend.answer("u-fan", "q-a7", 0, false);
        Harness.backend.closeQuestion("q-a7", 0);
        ListView list = prizeboard(openGame()).getListView();

        String game = text(list);
        String tie = list.getContext().getString(R.string.games_tie);
        // The game list opens with the user's score, the banner naming the prize in reach and the
        // tie notice, ahead of the list's own rows.
        assertTrue(game, game.startsWith("100\nYou're in the hunt to win a Signed jersey.\n" + tie + "\ngame"));
        // For a tied prize each tied winner reads "multiple users tied", and its footer says the
        // same once more.
        assertTrue(game, game.contains("Signed jersey\n100\nmultiple users tied\n100\nmultiple users tied\nmultiple users tied\n"));
        assertTrue(game, game.contains("Two courtside tickets\n90\nAnn\n"));

        // The season switch sits in the list's header and redraws the same ListView with the
        // season prizes.
        list.findViewById(R.id.prizeboard_switch_season).performClick();
        String season = text(list);
        // Unlike the game banner, the season banner has no tie line.
        assertTrue(season, season.startsWith("230\nBe in the lead at the end of the season to win!\ngame"));
        assertTrue(season, season.contains("Meet the team\n230\nFan\n"));
        assertTrue(season, season.contains("Hawks poster\n230\nFan\n110\nBob\n90\nAnn\n"));
    }

    @Test
    public void instantWinRowOpensThePrizeDetailsAfterSwitchingLists() {
        ListView list = prizeboard(openGame()).getListView();
        list.findViewById(R.id.prizeboard_switch_season).performClick();
        // Switching to season and back rebuilds the rows, and the instant-win row must still
        // answer a tap afterwards.
        list.findViewById(R.id.prizeboard_switch_game).performClick();

        // row() finds the instant-win footer by its text, and the tap goes to that row's message
        // view.
        row(list, "chances to win").findViewById(R.id.prizeboard_footer_row_message).performClick();
        Activity details = Harness.next();
        assertEquals(InstantWinDetailsActivity.class, details.getClass());
        String text = Harness.screenText(details);
        // The details page shows the prize type, a count of 1, the prize name and the user's
        // chances.
        assertTrue(text, text.contains("Instant Win\n1\nFree pizza\nYou have 4 chances to win the Free pizza."));
    }

    @Test
    public void prizeDetailsAndTermsPagesShowInTheWebModalOrLoadTheirUrl() {
        Activity game = openGame();
        // The last row is the footer; its button opens the prize details in the web modal, whose
        // HTML page() reads back.
        footer(prizeboard(game).getListView()).findViewById(R.id.prizeboard_footer_btn).performClick();
        assertTrue(page(Harness.next()).contains("<li>Signed jersey</li>"));

        game.findViewById(R.id.top_menu_drawer_icon).performClick();
        ListView menu = game.getWindow().getDecorView().findViewById(R.id.sidebar_menu);
        // With the backend stopped before the terms tap, the modal has nothing to fetch, and the
        // test expects it to load the terms URL into the WebView instead.
        Harness.backend.stop();
        // Position 4 of the sidebar menu is the terms item; no row view is passed.
        menu.performItemClick(null, 4, 4);
        WebModalActivity terms = (WebModalActivity) Harness.next();
        // The URL is loaded asynchronously, so the test waits for it before checking.
        Harness.waitFor(() -> shadowOf(webView(terms)).getLastLoadedUrl() != null, 5000);
        assertEquals("http://s3.amazonaws.com/example-bucket/terms.html", shadowOf(webView(terms)).getLastLoadedUrl());
        assertTrue(Harness.screenText(terms).contains("Terms and Conditions"));
    }

    @Test
    public void buyingDoubleDownsAndInstantWinsSpendsCoinsAndUpdatesTheFooter() {
        Activity game = openGame();
        game.findViewById(R.id.game_footer_view_get_dd_button).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Buy double-downs?", shadowOf(confirm).getTitle().toString());
        // Confirming spends coins, and the count is polled because the purchase answers
        // asynchronously.
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(Harness.waitFor(() -> footerText(game, R.id.game_view_footer_coins_count).equals("130"), 5000));
        assertEquals("3", footerText(game, R.id.game_view_footer_double_downs_count));

        game.findViewById(R.id.game_footer_view_get_iw_button).performClick();
        // Coins fall from 130 to 100, so an instant-win purchase costs 30 here, and this tap goes
        // through no confirmation dialog.
        assertTrue(Harness.waitFor(() -> footerText(game, R.id.game_view_footer_coins_count).equals("100"), 5000));
        assertEquals("5", footerText(game, R.id.game_view_footer_instant_wins_count));
        assertEquals("You have 100", footerText(game, R.id.game_footer_view_coins_remaining));
        // The backend's stored balance must agree with what the footer shows.
        assertEquals(100, Harness.backend.user("id", "u-fan").get("coins").getAsInt());

        // With the stored balance set to zero, the direct DataManager call must reach its error
        // callback; the one-slot array lets the lambda record the error.
        Harness.backend.user("id", "u-fan").addProperty("coins", 0);
        Throwable[] refused = new Throwable[1];
        DataManager.getInstance(game).redeemCoinsForDoubleDowns("g-active").subscribe(rewards -> { }, error -> refused[0] = error);
        assertTrue("a refused purchase reaches its caller as an error", Harness.waitFor(() -> refused[0] != null, 5000));
    }

    @Test
    public void footerHelpExplainsCoinsAndMoreCoinsOpensRewards() {
        Activity game = openGame();
        game.findViewById(R.id.game_footer_view_help).performClick();
        AlertDialog help = ShadowAlertDialog.getLatestAlertDialog();
        // The dialog text must be exactly the footer help string resource.
        assertEquals(game.getString(R.string.game_footer_help_message), shadowOf(help).getMessage().toString());
        Harness.idle(100);

        game.findViewById(R.id.game_footer_view_more_coins_button).performClick();
        assertTrue(Harness.next() instanceof RewardsActivity);
    }

    /** Opens g-active as a user does: the main channel, then the game. */
    private static Activity openGame() {
        // Launching with no intent leads to the channel list as the next screen.
        Harness.launch(null);
        // Taps position 1 of the channel list, then position 1 of that channel's game list.
        Activity game = tapFirstRow(tapFirstRow(Harness.next(), R.id.active_channel_list), R.id.active_game_list);
        Harness.idle(500);
        return game;
    }

    private static Activity tapFirstRow(Activity activity, int listId) {
        ListView list = activity.findViewById(listId);
        // Tapping position 1 needs at least two children laid out, hence the wait for more than
        // one.
        Harness.waitFor(() -> list.getChildCount() > 1, 5000);
        list.performItemClick(list.getChildAt(1), 1, 1);
        return Harness.next();
    }

    /** Taps the game screen's prizeboard button and returns the prizeboard page. */
    private static PrizeboardFragment prizeboard(Activity game) {
        game.findViewById(R.id.prizeboard_button).performClick();
        Harness.idle(300);
        // The prizeboard is a support fragment of the game activity; if there is none, the test
        // fails with an AssertionError.
        for (Fragment f : ((FragmentActivity) game).getSupportFragmentManager().getFragments()) {
            if (f instanceof PrizeboardFragment) return (PrizeboardFragment) f;
        }
        throw new AssertionError("no prizeboard");
    }

    private static String footerText(Activity game, int id) {
        return ((TextView) game.findViewById(id)).getText().toString();
    }

    private static WebView webView(Activity modal) {
        return modal.findViewById(R.id.web_modal_webview);
    }

    /** The HTML the web modal shows once its fetch answers. */
    private static String page(Activity modal) {
        // getLastLoadData stays null until the modal's fetch answers and the page is passed to the
        // WebView.
        Harness.waitFor(() -> shadowOf(webView(modal)).getLastLoadData() != null, 5000);
        return shadowOf(webView(modal)).getLastLoadData().data;
    }

    /** The text of every row of the list, headers and footers included, row by row. */
    private static String text(ListView list) {
        StringBuilder out = new StringBuilder();
        // Each row is inflated afresh with no view to recycle, so the text reflects the adapter's
        // data rather than the ListView's laid-out children.
        for (int i = 0; i < list.getAdapter().getCount(); i++) out.append(text(list.getAdapter().getView(i, null, list)));
        return out.toString();
    }

    private static String text(View view) {
        // Both invisible and gone views add nothing, so hidden text never reaches the string.
        if (view.getVisibility() != View.VISIBLE) return "";
        // Any TextView, buttons included, yields its text followed by a newline.
        if (view instanceof TextView) return ((TextView) view).getText() + "\n";
        StringBuilder out = new StringBuilder();
        // ViewGroups are walked depth first in child order; any other view type yields an empty
        // string.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            out.append(text(((ViewGroup) view).getChildAt(i)));
        }
        return out.toString();
    }

    /**
     * Returns the first row whose flattened text contains part, each built afresh the same way as
     * in text(ListView).
     */
    private static View row(ListView list, String part) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (text(row).contains(part)) return row;
        }
        throw new AssertionError("no row with " + part);
    }

    private static View footer(ListView list) {
        ListAdapter adapter = list.getAdapter();
        // The footer is the adapter's last item, built as a fresh view.
        return adapter.getView(adapter.getCount() - 1, null, list);
    }
}
