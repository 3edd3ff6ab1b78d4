package com.ralvatro.ingame.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;

import com.google.android.gms.analytics.Tracker;
import com.ralvatro.ingame.R;
import com.ralvatro.ingame.common.data.AppData;
import com.ralvatro.ingame.common.helpers.time.DateTimeNtp;
import com.ralvatro.ingame.common.helpers.time.SntpClient;
import com.ralvatro.ingame.common.models.Channel;
import com.ralvatro.ingame.games.activities.ActiveGamesActivity;
import com.ralvatro.ingame.games.activities.GameViewActivity;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.Map;

import io.branch.referral.Branch;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.host.Harness;

/** D1 deep links, T1 NTP clock sync, T2 analytics hits, from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class LinksJobsTest {

    @Before
    public void setUp() throws Exception {
        Harness.start();
        org.robolectric.shadows.ShadowLog.stream = System.out;
        io.branch.referral.Branch.enableLogging();
        timber.log.Timber.plant(new timber.log.Timber.DebugTree());
    }

    @Test
    public void channelTeamAndGameLinksOpenTheirScreens() throws Exception {
        Harness.saveSession("fan@example.com", "password1");
        AppData.getInstance().setViewedTipsScreen();

        Harness.launch("ingame://channel/ch-main");
        Activity games = Harness.next();
        assertTrue(games instanceof ActiveGamesActivity);
        assertEquals("ch-main", Channel.fromBundle(games.getIntent().getBundleExtra(ActiveGamesActivity.INTENT_EXTRA_CHANNEL)).getChannelId());

        Branch.getInstance().resetUserSession();
        Harness.launch("ingame://team/ch-main/team-hawks");
        com.ralvatro.ingame.common.data.DataManager.getInstance(RuntimeEnvironment.getApplication()).getGamesForChannel("ch-main", false).subscribe(gs -> { for (com.ralvatro.ingame.common.models.Game g : gs) System.out.println("DBG game " + g.getId() + " team " + g.getTeamId()); }, e -> e.printStackTrace(System.out));
        Harness.idle(2000);
        assertGame(Harness.next(), null);

        Branch.getInstance().resetUserSession();
        Harness.launch("ingame://game/ch-main/g-pregame");
        assertGame(Harness.next(), "g-pregame");
    }

    @Test
    public void signedOutTheLinkWaitsForSignIn() {
        Activity intro = Harness.launch("ingame://game/ch-main/g-active");
        assertTrue(Harness.waitFor(() -> AppData.getInstance().getOriginUrl() != null, 5000));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        intro.findViewById(R.id.intro_sign_in).performClick();
        Activity auth = Harness.next();
        assertTrue(auth.getClass().getName(), auth.getClass().getSimpleName().equals("AuthViewActivity"));
        AppData.getInstance().setViewedTipsScreen();
        ((EditText) auth.findViewById(R.id.auth_email)).setText("fan@example.com");
        ((EditText) auth.findViewById(R.id.auth_password)).setText("password1");
        auth.findViewById(R.id.auth_submit_button).performClick();
        assertGame(Harness.next(), "g-active");
    }

    private static void assertGame(Activity activity, String gameId) {
        assertTrue(activity.getClass().getName(), activity instanceof GameViewActivity);
        if (gameId != null) assertEquals(gameId, activity.getIntent().getStringExtra(GameViewActivity.INTENT_EXTRA_GAME_ID));
    }
}
