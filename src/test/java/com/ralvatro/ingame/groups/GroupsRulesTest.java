/*
 * Checks how UserGroup orders its season scoreboard and, on a live group screen signed in as the
 * manager, the manager's controls and the rank sentence. score and group build boards from JSON
 * strings, so each board holds exactly the entries given. names turns a board back into display
 * names for comparison. The rank loop pushes new boards straight into the screen's overview
 * fragment and reads the rendered text.
 */
package com.ralvatro.ingame.groups;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;

import com.google.gson.Gson;
import com.ralvatro.ingame.R;
import com.ralvatro.ingame.common.models.UserGroup;
import com.ralvatro.ingame.common.models.UserScore;
import com.ralvatro.ingame.groups.fragments.GroupOverviewFragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.host.Harness;

/** The rules the group screens rest on: the scoreboard order, the rank and the roles. */
@RunWith(RobolectricTestRunner.class)
public class GroupsRulesTest {

    @Test
    public void scoreboardPutsMostPointsFirstThenNamesIgnoringCase() {
        // Two users tie on 30 points and their names differ in case.
        UserGroup group = group(Arrays.asList(score("Bob", 30), score("zed", 50), score("al", 30)));
        // Most points first; in the tie "al" comes before "Bob" because case is ignored.
        assertEquals("[zed, al, Bob]", names(group.getSortedSeasonLeaderboard()));
        // The unsorted board keeps the order the entries were parsed in.
        assertEquals("[Bob, zed, al]", names(group.getSeasonLeaderboard()));
    }

    @Test
    public void managerGetsSettingsButCannotLeaveAndRanksByPlaceOnTheScoreboard() throws Exception {
        Harness.start();
        Activity channels = Harness.signedIn("ann@example.com", "password2", null);
        channels.findViewById(R.id.channels_switch_groups).performClick();
        Harness.idle(500);
        ListView list = channels.findViewById(R.id.my_groups_list);
        list.performItemClick(list.getChildAt(0), 0, 0);
        FragmentActivity group = (FragmentActivity) Harness.next();
        // The manager sees settings and the taunt button, and gets no invite prompt.
        assertTrue(group.findViewById(R.id.top_menu_icon_settings).isShown());
        assertTrue(group.findViewById(R.id.user_group_view_taunt_group).isShown());
        assertFalse(group.findViewById(R.id.user_group_view_response_to_invite).isShown());

        GroupOverviewFragment overview = null;
        // The overview fragment is found among those attached; if it is missing, overview stays
        // null and the loop fails.
        for (Fragment f : group.getSupportFragmentManager().getFragments()) {
            if (f instanceof GroupOverviewFragment) overview = (GroupOverviewFragment) f;
        }
        // Covers the 11th to 13th and 111th to 112th exceptions next to the usual st, nd and rd
        // endings.
        for (String rank : new String[] {"1st", "2nd", "3rd", "4th", "11th", "12th", "13th", "21st", "22nd", "23rd", "101st", "111th", "112th"}) {
            // Strips the suffix, so "101st" gives 101.
            int place = Integer.parseInt(rank.replaceAll("\\D", ""));
            List<String> board = new ArrayList<>(Collections.singletonList(score("ann", 0)));
            // Every other player has 1000 - i > 0 points, so the manager, with 0, is last; for
            // "3rd" the board is 0, 999 and 998, which puts the manager 3rd of 3.
            for (int i = 1; i < place; i++) board.add(score("p" + i, 1000 - i));
            overview.setUserGroup(group(board));
            String text = Harness.screenText(group);
            assertTrue(text, text.contains("Out of " + place + " people in the group, you currently rank " + rank + "."));
        }

        ListView menu = group.findViewById(R.id.user_group_view_menu);
        menu.performItemClick(menu.getChildAt(0), 0, 0);
        Harness.idle(500);
        // The manager gets no leave button on the details panel.
        assertEquals(View.GONE, group.findViewById(R.id.group_details_leave_group_button).getVisibility());
    }

    /** A scoreboard entry; the user id is "u-" and the name, as the seeded users have. */
    private static String score(String name, int points) {
        // The keys are unquoted; Gson accepts this because it parses leniently.
        return "{points: " + points + ", user: {id: 'u-" + name + "', displayUsername: '" + name + "'}}";
    }

    private static UserGroup group(List<String> scores) {
        // Wraps the entries as the group's season leaderboard and sets no other fields.
        return new Gson().fromJson("{seasonLeaderboard: [" + String.join(",", scores) + "]}", UserGroup.class);
    }

    private static String names(List<UserScore> scores) {
        List<String> names = new ArrayList<>();
        for (UserScore s : scores) names.add(s.getUser().getDisplayUsername());
        return names.toString();
    }
}
