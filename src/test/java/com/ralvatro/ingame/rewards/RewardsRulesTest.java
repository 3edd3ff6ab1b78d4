/*
 * Tests the UserRewards model on its own. JSON built by tx is parsed with Gson and hydrated, then
 * read through its transactions' labels and signed coins and its per-game purchase counts. No
 * screen or harness is involved.
 */
package com.ralvatro.ingame.rewards;

import static org.junit.Assert.assertEquals;

import com.google.gson.Gson;
import com.ralvatro.ingame.common.models.UserRewardTransaction;
import com.ralvatro.ingame.common.models.UserRewards;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The rules the rewards overview and the game's coins rest on: transaction types, their signs and per-game counts. */
@RunWith(RobolectricTestRunner.class)
public class RewardsRulesTest {

    /**
     * The fixed coins of 5 is not asserted; hydrate() runs before the model is returned, so every
     * test reads it in its hydrated state.
     */
    private static UserRewards rewards(String transactions) {
        UserRewards rewards = new Gson().fromJson("{\"coins\":5,\"transactions\":[" + transactions + "]}", UserRewards.class);
        rewards.hydrate();
        return rewards;
    }

    /**
     * For example tx("sharedFanBeatLink", 10, null, "Twitter") gives
     * {"id":"sharedFanBeatLink10null","transactionType":"sharedFanBeatLink","coins":10,"shareNetwork":"Twitter"};
     * identical arguments give identical ids.
     */
    private static String tx(String type, int coins, String gameId, String network) {
        return "{\"id\":\"" + type + coins + gameId + "\",\"transactionType\":\"" + type + "\",\"coins\":" + coins
                + (gameId == null ? "" : ",\"gameId\":\"" + gameId + "\"")
                + (network == null ? "" : ",\"shareNetwork\":\"" + network + "\"") + "}";
    }

    @Test
    public void eachTypeHasItsLabelAndPurchasesAloneAreNegative() {
        List<String> shown = new ArrayList<>();
        // The stored signs vary: both purchase types come out negative whether stored as 20 or
        // -30, and invitationAccepted stored as -25 comes out as 25.
        for (UserRewardTransaction t : rewards(String.join(",", tx("coinsForDoubleDown", 20, "g1", null),
                tx("coinsForInstantWin", -30, "g1", null), tx("invitationAccepted", -25, null, null),
                tx("sharedFanBeatLink", 10, null, "Twitter"), tx("sharedFanBeatLink", 10, null, null),
                tx("joinedFromBranchLink", 50, null, null), tx("branchLink", 5, null, null),
                tx("somethingNew", 1, null, null))).getTransactions()) {
            shown.add(t + " " + t.getCoins());
        }
        // A share with a network is labelled by it, one without falls back to Social Media, and an
        // unknown type becomes Other.
        assertEquals("[Bought Double Down -20, Bought Instant Win -30, User Invitation Accepted 25, Shared to Twitter 10, "
                + "Shared to Social Media 10, Joined FanBeat 50, Referral from Shared Link 5, Other 1]", shown.toString());
    }

    @Test
    public void purchasesAreCountedPerGameAndPerKind() {
        // The two g1 instant-win purchases share one id, yet both count; a share tagged with g1
        // counts as neither kind, and a null game id gives 0.
        UserRewards rewards = rewards(String.join(",", tx("coinsForInstantWin", 30, "g1", null),
                tx("coinsForInstantWin", 30, "g1", null), tx("coinsForInstantWin", 30, "g2", null),
                tx("coinsForDoubleDown", 20, "g1", null), tx("sharedFanBeatLink", 10, "g1", null)));
        assertEquals(2, rewards.getGameChancesPurchased("g1"));
        assertEquals(1, rewards.getGameChancesPurchased("g2"));
        assertEquals(1, rewards.getGameDoubleDownsPurchased("g1"));
        assertEquals(0, rewards.getGameDoubleDownsPurchased("g2"));
        assertEquals(0, rewards.getGameChancesPurchased(null));
    }
}
