package com.ralvatro.ingame.prizes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.view.View;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.ralvatro.ingame.R;
import com.ralvatro.ingame.common.data.AppData;
import com.ralvatro.ingame.games.activities.InstantWinPrizeWinnerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.host.Harness;

/** P1 prize notifications (grouped by team) and P2 the instant-win winner reveal. */
@RunWith(RobolectricTestRunner.class)
public class PrizesJobsTest {

    @Before
    public void setUp() throws Exception {
        Harness.start();
    }

    private static Activity signedIn(String email, String password) throws Exception {
        Harness.saveSession(email, password);
        AppData.getInstance().setViewedTipsScreen();
        Harness.launch(null);
        return Harness.next();
    }

    /** Opens the side menu's "Prize notifications" item. */
    private static Activity prizeNotifications(Activity channels) {
        channels.findViewById(R.id.top_menu_drawer_icon).performClick();
        shadowOf((ListView) channels.findViewById(R.id.sidebar_menu)).performItemClick(2);
        return Harness.next();
    }

    private static void addPrize(String id, String team, String redemptionText) {
        JsonObject prize = new JsonObject();
        prize.addProperty("id", id);
        prize.addProperty("name", "Prize " + id);
        prize.addProperty("team", team);
        if (redemptionText != null) prize.addProperty("teamRedemptionText", redemptionText);
        Harness.backend.user("id", "u-fan").getAsJsonArray("prizes").add(prize);
    }

    @Test
    public void prizeNotificationsListTheWonPrizesUnderTheirTeam() throws Exception {
        Activity prizes = prizeNotifications(signedIn("fan@example.com", "password1"));
        assertEquals("Prizes you have won\nHarbor City Hawks\nShow this code at the Hawks team shop.\n"
                + "Hawks scarf\nAvailable\nHawks vs Rapids\nHWK-4821", Harness.screenText(prizes).replaceFirst("(?s).*?Prizes you", "Prizes you"));
    }

    @Test
    public void prizesAreGroupedByTeamWithTheFirstRedemptionTextOfTheGroup() throws Exception {
        addPrize("RPD-1", "River Town Rapids", null);
        addPrize("HWK-2", "Harbor City Hawks", null);
        addPrize("RPD-2", "River Town Rapids", "Ask at the Rapids box office.");
        String text = Harness.screenText(prizeNotifications(signedIn("fan@example.com", "password1")));

        int hawks = text.indexOf("Harbor City Hawks"), rapids = text.indexOf("River Town Rapids");
        assertEquals(text, hawks, text.lastIndexOf("Harbor City Hawks"));
        assertEquals(text, rapids, text.lastIndexOf("River Town Rapids"));
        String first = hawks < rapids ? "HWK" : "RPD", second = hawks < rapids ? "RPD" : "HWK";
        String[] sections = text.split("Harbor City Hawks|River Town Rapids");
        assertTrue(text, sections[1].contains(first + "-") && !sections[1].contains(second + "-"));
        assertTrue(text, sections[2].contains(second + "-") && !sections[2].contains(first + "-"));
        assertTrue(text, text.contains("River Town Rapids\nAsk at the Rapids box office.\nPrize RPD-1"));
        assertTrue(text, text.contains("Harbor City Hawks\nShow this code at the Hawks team shop.\nHawks scarf"));
    }

    @Test
    public void noPrizesShowsTheEmptyMessage() throws Exception {
        Activity prizes = prizeNotifications(signedIn("ann@example.com", "password2"));
        assertTrue(Harness.screenText(prizes).endsWith(prizes.getString(R.string.prize_notitifications_no_prizes)));
    }

    /** Opens the channel's games, as a player does, then the instant-win push arrives. */
    private static Activity instantWin(Activity channels) {
        shadowOf((ListView) channels.findViewById(R.id.active_channel_list)).performItemClick(1);
        Harness.next();
        Harness.push("instant_win", "{\"gameid\":\"g-active\",\"prizeid\":\"iw-a1\"}", "Instant win!");
        return Harness.next();
    }

    @Test
    public void winnerRevealScrollsTheEntrantsThenShowsTheWinner() throws Exception {
        Activity reveal = instantWin(signedIn("fan@example.com", "password1"));
        assertTrue(reveal instanceof InstantWinPrizeWinnerActivity);
        String text = Harness.screenText(reveal);
        assertTrue(text, text.contains("You have 3 chances to win the Free pizza."));
        assertTrue(text, text.contains("Fan") && text.contains("Ann") && text.contains("Bob"));
        assertFalse(reveal.findViewById(R.id.instant_win_prize_winner_congrat).isShown());

        assertTrue(Harness.waitFor(() -> reveal.findViewById(R.id.instant_win_prize_winner_list_container).getVisibility() == View.GONE, 6000));
        text = Harness.screenText(reveal);
        assertTrue(text, text.contains("Bob\nFree pizza") && text.contains(reveal.getString(R.string.instant_win_prize_thanks_message)));
    }

    @Test
    public void theWinnerIsCongratulatedAndALaterVisitGoesStraightToThePanel() throws Exception {
        Activity reveal = instantWin(signedIn("bob@example.com", "password3"));
        Harness.idle(2500);
        assertTrue(Harness.screenText(reveal).contains("Congratulations! You won the Free pizza!"));

        NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        shadowOf(notifications).getAllNotifications().get(0).contentIntent.send();
        Activity again = Harness.next();
        assertTrue(again instanceof InstantWinPrizeWinnerActivity);
        assertEquals(View.GONE, again.findViewById(R.id.instant_win_prize_winner_list_container).getVisibility());
        assertTrue(Harness.screenText(again).contains("Bob\nFree pizza"));
    }
}
