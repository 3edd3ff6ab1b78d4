/*
 * Checks where DeepLinker sends each link path by calling it directly with an http URL on host
 * ingame and reading the single screen that was started. started turns that intent into the
 * screen's simple class name plus its channel or game id, so each case is one string comparison.
 * The first case also shows a link held back for the tutorial being replayed later through
 * handleOriginUrl, which clears the stored URL.
 */
package com.ralvatro.ingame.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import com.ralvatro.ingame.common.data.AppData;
import com.ralvatro.ingame.common.models.Channel;
import com.ralvatro.ingame.games.activities.ActiveGamesActivity;
import com.ralvatro.ingame.games.activities.GameViewActivity;

import java.net.URL;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.host.Harness;

/** DeepLinker's routing of link paths, as Branch's answer hands them over. */
@RunWith(RobolectricTestRunner.class)
public class LinksRulesTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void linkPathsOpenTheirScreensOrFallBack() throws Exception {
        Harness.start();
        Harness.saveSession("fan@example.com", "password1");

        // Before the tips were seen the link waits for the tutorial, which hands it back.
        assertEquals("PlayerTutorialActivity null", open("/game/ch-main/g-pregame"));
        AppData.getInstance().setViewedTipsScreen();
        DeepLinker.getInstance().handleOriginUrl(app);
        assertEquals("GameViewActivity g-pregame", started());
        assertNull(AppData.getInstance().getOriginUrl());

        // A team link opens the game that team is playing, g-active for team-hawks. A team with no
        // game falls back to its channel's games.
        assertEquals("GameViewActivity g-active", open("/team/ch-main/team-hawks"));
        assertEquals("ActiveGamesActivity ch-main", open("/team/ch-main/team-none"));
        // A game link under ch-golf opens ch-golf's games list rather than the game.
        assertEquals("ActiveGamesActivity ch-golf", open("/game/ch-golf/g-active"));
        // An unknown channel, a prizes link and an empty path all land on the channel list.
        assertEquals("ActiveChannelsActivity null", open("/channel/ch-none"));
        assertEquals("ActiveChannelsActivity null", open("/prizes/p-1"));
        assertEquals("ActiveChannelsActivity null", open(""));
        // A path without the segments its type needs also falls back to the channel list.
        assertEquals("ActiveChannelsActivity null", open("/"));
        assertEquals("ActiveChannelsActivity null", open("/game/ch-main"));
    }

    private String open(String path) throws Exception {
        // Only the path varies between cases; the scheme and host stay fixed.
        DeepLinker.getInstance().handleUrl(new URL("http", "ingame", path), app);
        return started();
    }

    /** The one screen started: its name and the game or channel it shows. */
    private String started() {
        Intent[] intent = new Intent[1];
        // Waits for the first started screen, then lets 300 ms pass and requires that no second
        // screen was started.
        assertTrue(Harness.waitFor(() -> (intent[0] = shadowOf(app).getNextStartedActivity()) != null, 5000));
        Harness.idle(300);
        assertNull(shadowOf(app).getNextStartedActivity());
        Bundle channel = intent[0].getBundleExtra(ActiveGamesActivity.INTENT_EXTRA_CHANNEL);
        // replaceFirst strips the package, so
        // com.ralvatro.ingame.games.activities.GameViewActivity becomes GameViewActivity. The
        // channel extra wins over the game id when both are present.
        return intent[0].getComponent().getClassName().replaceFirst(".*\\.", "") + " "
                + (channel != null ? Channel.fromBundle(channel).getChannelId() : intent[0].getStringExtra(GameViewActivity.INTENT_EXTRA_GAME_ID));
    }
}
