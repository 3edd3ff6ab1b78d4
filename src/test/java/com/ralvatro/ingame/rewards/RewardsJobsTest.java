package com.ralvatro.ingame.rewards;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.ralvatro.ingame.R;
import com.ralvatro.ingame.common.data.DataManager;
import com.ralvatro.ingame.rewards.activities.RewardsActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import standin.host.Harness;

/** The rewards overview and inviting friends, reached from a game's "Get more coins". */
@Config(qualifiers = "h1000dp")
@RunWith(RobolectricTestRunner.class)
public class RewardsJobsTest {

    /**
     * Set anew by setUp before every test, so no test sees another's screen.
     */
    private Activity rewards;

    @Before
    public void setUp() throws Exception {
        Harness.start();
        Activity channels = Harness.signedIn("fan@example.com", "password1", null);
        shadowOf((ListView) channels.findViewById(R.id.active_channel_list)).performItemClick(1);
        Activity games = Harness.next();
        shadowOf((ListView) games.findViewById(R.id.active_game_list)).performItemClick(2);
        Harness.next().findViewById(R.id.game_footer_view_more_coins_button).performClick();
        rewards = Harness.next();
    }

    @Test
    public void overviewShowsCoinsInvitationsAndHistory() {
        assertTrue(rewards instanceof RewardsActivity);
        assertEquals("Rewards", ((TextView) rewards.findViewById(R.id.top_menu_label)).getText().toString());
        String text = Harness.screenText(rewards);
        // Each section shows its count above its entries: one pending invite, one accepted invite
        // and three history rows with their coin changes.
        assertTrue(text, text.contains("150\nYou have 150 coins to spend during upcoming games."));
        assertTrue(text, text.contains("Pending Invites\n1\nInvited pal@example.com"));
        assertTrue(text, text.contains("Accepted Invites\n1\nInvited bob@example.com"));
        assertTrue(text, text.contains("Rewards History\n3\n+50\nJoined FanBeat"));
        assertTrue(text, text.contains("+10\nShared to Twitter") && text.contains("+25\nUser Invitation Accepted"));
    }

    @Test
    public void sharingToAChannelEarnsCoinsAndRefreshesTheRewards() {
        // The invite button opens a dialog of share options whose last entry is Copy link; the 300
        // ms idle lets it appear before the screen text is read.
        rewards.findViewById(R.id.rewards_overview_invite_friends_button).performClick();
        Harness.idle(300);
        assertTrue(Harness.screenText(rewards).endsWith("Copy link"));
        // The dialog's list is found inside its window, and its last item is clicked.
        ListView options = find(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        shadowOf(options).performItemClick(options.getCount() - 1);

        // A one-slot array holds the value because the lambda can capture only effectively final
        // locals. Each poll subscribes afresh and checks the latest coins for up to 3000 ms: 150
        // before, so the share must add 10 to reach 160.
        int[] coins = {0};
        assertTrue(Harness.waitFor(() -> {
            DataManager.getInstance().getUserRewards(false).subscribe(r -> coins[0] = r.getCoins());
            return coins[0] == 160;
        }, 3000));
        // The newest backend transaction records the share, with the clicked option's label as its
        // network.
        JsonArray transactions = Harness.backend.user("id", "u-fan").getAsJsonArray("transactions");
        JsonObject share = transactions.get(transactions.size() - 1).getAsJsonObject();
        assertEquals("sharedFanBeatLink Copy link", share.get("transactionType").getAsString() + " " + share.get("shareNetwork").getAsString());
    }

    /**
     * Depth-first search for the first ListView: the view itself, then each child subtree in
     * order; a view that is not a ViewGroup ends the loop at once, and null means none was found.
     */
    private static ListView find(View view) {
        if (view instanceof ListView) return (ListView) view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ListView list = find(((ViewGroup) view).getChildAt(i));
            if (list != null) return list;
        }
        return null;
    }
}
