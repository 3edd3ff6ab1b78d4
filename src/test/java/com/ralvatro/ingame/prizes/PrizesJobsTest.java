package com.ralvatro.ingame.prizes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.ralvatro.ingame.R;
import com.ralvatro.ingame.common.models.PrizeEntry;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Set;
import java.util.TreeSet;

import standin.host.Harness;

/** Prize notifications (grouped by team) and the instant-win push and its winner reveal. */
@RunWith(RobolectricTestRunner.class)
public class PrizesJobsTest {

    @Before
    public void setUp() throws Exception {
        Harness.start();
    }

    /** Opens the side menu's "Prize notifications" item. */
    private static Activity prizeNotifications(Activity channels) {
        // The drawer is opened by its icon first, and position 2 of the sidebar list is the prize
        // notifications item; Harness.next() returns the screen that click started.
        channels.findViewById(R.id.top_menu_drawer_icon).performClick();
        shadowOf((ListView) channels.findViewById(R.id.sidebar_menu)).performItemClick(2);
        return Harness.next();
    }

    /**
     * Each added prize is named "Prize " plus its id, so assertions can find it by id;
     * teamRedemptionText is left out when null, which lets one group mix prizes with and without
     * that text.
     */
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
        Activity prizes = prizeNotifications(Harness.signedIn("fan@example.com", "password1", null));
        // The title label reads "Prizes", and the list ends with the seeded Hawks group: team
        // header, redemption text, then the prize's own lines.
        assertEquals("Prizes", ((TextView) prizes.findViewById(R.id.top_menu_label)).getText().toString());
        String text = Harness.screenText(prizes);
        assertTrue(text, text.endsWith("Prizes you have won\nHarbor City Hawks\nShow this code at the Hawks team shop.\n"
                + "Hawks scarf\nAvailable\nHawks vs Rapids\nHWK-4821"));
    }

    /**
     * A ListView lays out only the rows that fit, so the 1000dp height keeps every prize's rows on
     * screen for screenText.
     */
    @Test
    @Config(qualifiers = "h1000dp")
    public void prizesAreGroupedByTeamWithTheFirstRedemptionTextOfTheGroup() throws Exception {
        // RPD-1 comes first without redemption text, so the Rapids header must take its text from
        // RPD-2; HWK-2 joins the seeded HWK-4821 group.
        addPrize("RPD-1", "River Town Rapids", null);
        addPrize("HWK-2", "Harbor City Hawks", null);
        addPrize("RPD-2", "River Town Rapids", "Ask at the Rapids box office.");
        String text = Harness.screenText(prizeNotifications(Harness.signedIn("fan@example.com", "password1", null)));

        // The lookahead splits before each team header and keeps it in its section, so a text
        // where each team heads once gives three parts: the lead-in up to "Prizes you have won",
        // then one per team; a second Hawks header would make four.
        String[] sections = text.split("(?=Harbor City Hawks\n|River Town Rapids\n)");
        assertEquals(text, 3, sections.length);
        // Whatever the group order, each section must hold only its own team's codes.
        for (String section : sections) {
            if (section.startsWith("Harbor")) assertTrue(section, section.contains("HWK-4821") && section.contains("HWK-2") && !section.contains("RPD-"));
            if (section.startsWith("River")) assertTrue(section, section.contains("RPD-1") && section.contains("RPD-2") && !section.contains("HWK-"));
        }
        // Within a group the prizes keep their added order: Prize RPD-1 directly follows the
        // header text taken from RPD-2.
        assertTrue(text, text.contains("River Town Rapids\nAsk at the Rapids box office.\nPrize RPD-1"));
        assertTrue(text, text.contains("Harbor City Hawks\nShow this code at the Hawks team shop.\nHawks scarf"));
    }

    @Test
    public void noPrizesShowsTheEmptyMessage() throws Exception {
        Activity prizes = prizeNotifications(Harness.signedIn("ann@example.com", "password2", null));
        assertTrue(Harness.screenText(prizes).endsWith(prizes.getString(R.string.prize_notitifications_no_prizes)));
    }

    /** Opens the channel's games, as a player does, then the instant-win push arrives. */
    private static Activity instantWin(Activity channels) {
        // Position 1 of the channel list opens the games; taking that screen with next() means the
        // next() after the push returns the screen the push opened.
        shadowOf((ListView) channels.findViewById(R.id.active_channel_list)).performItemClick(1);
        Harness.next();
        Harness.push("instant_win", "{\"gameid\":\"g-active\",\"prizeid\":\"iw-a1\"}", "Instant win!");
        return Harness.next();
    }

    @Test
    public void winnerRevealScrollsTheEntrantsThenShowsTheWinner() throws Exception {
        Activity reveal = instantWin(Harness.signedIn("fan@example.com", "password1", null));
        assertTrue(Harness.screenText(reveal).contains("You have 3 chances to win the Free pizza."));
        ListView list = reveal.findViewById(R.id.instant_win_prize_winner_list_view);
        Set<String> entrants = new TreeSet<>();
        for (int i = 0; i < list.getCount(); i++) entrants.add(((PrizeEntry) list.getItemAtPosition(i)).getUserName());
        assertEquals("[Ann, Bob, Fan]", entrants.toString());

        // The scroll is over once the entrants container goes GONE, polled for up to 8000 ms; Fan
        // did not win, so the panel ends with the thanks message rather than congratulations.
        assertTrue(Harness.waitFor(() -> reveal.findViewById(R.id.instant_win_prize_winner_list_container).getVisibility() == View.GONE, 8000));
        String text = Harness.screenText(reveal);
        assertTrue(text, text.endsWith("The winner is\nBob\n" + reveal.getString(R.string.instant_win_prize_thanks_message)));
    }

    @Test
    public void theWinnerIsCongratulatedAndALaterVisitGoesStraightToThePanel() throws Exception {
        Activity reveal = instantWin(Harness.signedIn("bob@example.com", "password3", null));
        // Bob is the winner, so his reveal ends in the congratulations line.
        assertTrue(Harness.waitFor(() -> Harness.screenText(reveal).endsWith("Congratulations! You won the Free pizza!"), 8000));

        // Starting the same intent again gives a new activity whose entrants container is already
        // GONE: the result is shown at once, without replaying the scroll.
        reveal.startActivity(reveal.getIntent());
        Activity again = Harness.next();
        assertEquals(View.GONE, again.findViewById(R.id.instant_win_prize_winner_list_container).getVisibility());
        assertTrue(Harness.screenText(again).endsWith("The winner is\nBob\nCongratulations! You won the Free pizza!"));
    }
}
