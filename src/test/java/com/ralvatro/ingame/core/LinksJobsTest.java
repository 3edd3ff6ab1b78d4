/*
 * Runs the app from its launch to check deep links, NTP time and analytics hits. The link tests
 * start from a link URI, signed in or out, and read which screen and extras the app started. The
 * clock test answers the app's SNTP client from a local UDP socket. It then swaps that client into
 * the DateTimeNtp singleton by reflection and puts the old client back afterwards. The analytics
 * test reads the hits recorded in Tracker.HITS in order, turned into text lines by events.
 */
package com.ralvatro.ingame.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import com.google.android.gms.analytics.Tracker;
import com.ralvatro.ingame.R;
import com.ralvatro.ingame.common.data.AppData;
import com.ralvatro.ingame.common.helpers.time.DateTimeNtp;
import com.ralvatro.ingame.common.helpers.time.SntpClient;
import com.ralvatro.ingame.common.models.Channel;
import com.ralvatro.ingame.common.models.Question;
import com.ralvatro.ingame.games.activities.ActiveGamesActivity;
import com.ralvatro.ingame.games.activities.GameViewActivity;

import java.lang.reflect.Field;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.time.Duration;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.host.Harness;

/** Deep links, NTP clock sync and analytics hits, from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class LinksJobsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        Harness.start();
    }

    @Test
    public void channelLinkOpensTheChannelsGames() throws Exception {
        // Harness.signedIn signs in with the link and returns the screen the link leads to.
        Activity games = Harness.signedIn("fan@example.com", "password1", "ingame://channel/ch-main");
        assertTrue(games instanceof ActiveGamesActivity);
        // The channel travels as a bundle extra and is rebuilt through Channel.fromBundle.
        assertEquals("ch-main", Channel.fromBundle(games.getIntent().getBundleExtra(ActiveGamesActivity.INTENT_EXTRA_CHANNEL)).getChannelId());
        // Rapids appears among the channel's games, so finding it means the list has loaded.
        assertTrue(Harness.waitFor(() -> Harness.screenText(games).contains("Rapids"), 5000));
    }

    @Test
    public void signedOutTheLinkWaitsForSignIn() {
        Activity intro = Harness.launch("ingame://game/ch-main/g-active");
        // Signed out, the link is only stored as the origin URL, and no screen is started for it.
        assertTrue(Harness.waitFor(() -> AppData.getInstance().getOriginUrl() != null, 5000));
        assertNull(shadowOf(app).getNextStartedActivity());

        intro.findViewById(R.id.intro_sign_in).performClick();
        Activity auth = Harness.next();
        // Marking the tips as seen before sign-in keeps the tutorial from taking the link first.
        AppData.getInstance().setViewedTipsScreen();
        ((EditText) auth.findViewById(R.id.auth_email)).setText("fan@example.com");
        ((EditText) auth.findViewById(R.id.auth_password)).setText("password1");
        auth.findViewById(R.id.auth_submit_button).performClick();

        // The game screen is the only one started: no channel list after the stored link.
        Intent[] started = new Intent[1];
        assertTrue(Harness.waitFor(() -> (started[0] = shadowOf(app).getNextStartedActivity()) != null, 5000));
        assertEquals(GameViewActivity.class.getName(), started[0].getComponent().getClassName());
        assertEquals("g-active", started[0].getStringExtra(GameViewActivity.INTENT_EXTRA_GAME_ID));
        // A further second of looper time must start nothing, so no other screen follows the game.
        Harness.idle(1000);
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void clockSyncsWithAnSntpServerElseUsesTheDeviceClock() throws Exception {
        DateTimeNtp ntp = DateTimeNtp.getInstance();
        // Before any sync, the app's time equals the device clock within one second.
        assertEquals(System.currentTimeMillis(), ntp.getTimeWithNtpOffset().getTime(), 1000);

        long serverTime = 1893456000000L; // 2030-01-01
        SntpClient client = new SntpClient();
        // A stratum 1 reply is a normal server answer, so the client accepts it and reports the
        // server's time.
        assertTrue(sntp(client, serverTime, 1));
        assertEquals(serverTime, client.getNtpTime(), 1000);
        // A kiss-o'-death reply (stratum 0) is refused and the time kept.
        assertFalse(sntp(client, serverTime + 3600000, 0));
        assertEquals(serverTime, client.getNtpTime(), 1000);

        // Synced, the app's time is the server's, moving on with the device's elapsed time.
        Field field = DateTimeNtp.class.getDeclaredField("_sntpClient");
        // The singleton's client is private, so it is replaced by reflection. The finally block
        // puts the unsynced client back, so later tests use the device clock again.
        field.setAccessible(true);
        Object unsynced = field.get(ntp);
        field.set(ntp, client);
        try {
            long synced = ntp.getTimeWithNtpOffset().getTime();
            assertEquals(serverTime, synced, 1000);
            // Ten seconds of looper time advance Robolectric's clocks. The synced time must move
            // by exactly 10000 ms, so it follows elapsed device time rather than asking the server
            // again.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
            assertEquals(synced + 10000, ntp.getTimeWithNtpOffset().getTime());
        } finally {
            field.set(ntp, unsynced);
        }
    }

    @Test
    public void trackerGetsTheGameScreenAndQuestionEvents() throws Exception {
        // HITS is static and keeps hits across tests, so it is cleared first; index 0 is then this
        // run's first hit.
        Tracker.HITS.clear();
        Activity game = Harness.signedIn("fan@example.com", "password1", "ingame://game/ch-main/g-active");
        assertTrue(game instanceof GameViewActivity);
        assertTrue(Harness.waitFor(() -> !Tracker.HITS.isEmpty(), 5000));
        Map<String, String> screen = Tracker.HITS.get(0);
        // In the hit, &cd is the screen name, &ea the event action and &cd1 the first custom
        // dimension, which here holds the game id.
        assertEquals("Game Game Viewed g-active", String.join(" ", screen.get("&cd"), screen.get("&ea"), screen.get("&cd1")));

        Harness.backend.postQuestion("q-a5", 60);
        Harness.push("question_posted", "{'gameid':'g-active','questionid':'q-a5'}", "Question 5 is live");
        // Hit 0 is the screen view. The question push adds two events for g-active and q-a5: one
        // for a question received while the app is open, and one plain.
        assertEquals("Question Received with App Open g-active q-a5\nQuestion Received g-active q-a5\n", events(1));

        // A past question opened from the game's list is tracked with its game and question. The
        // live questions' modals, started meanwhile, are dropped first.
        shadowOf(game.getApplication()).clearNextStartedActivities();
        ListView list = game.findViewById(R.id.game_view_question_list);
        // The list mixes questions with other rows, so each position is checked for a Question
        // with id q-a1 before it is clicked.
        for (int i = 0; i < list.getCount(); i++) {
            if (list.getItemAtPosition(i) instanceof Question && ((Question) list.getItemAtPosition(i)).getId().equals("q-a1")) list.performItemClick(null, i, i);
        }
        Harness.next();
        // The events from index 3 on, after the two question events, must include the
        // prior-question view.
        String events = events(3);
        assertTrue(events, events.contains("Prior Question Viewed g-active q-a1\n"));
    }

    /** The tracker's hits from this one on: action, game and label, a line each. */
    private static String events(int from) {
        // Each hit becomes its action, first custom dimension and label, separated by spaces. A
        // missing key appends null.
        StringBuilder events = new StringBuilder();
        for (Map<String, String> hit : Tracker.HITS.subList(from, Tracker.HITS.size())) {
            events.append(hit.get("&ea")).append(' ').append(hit.get("&cd1")).append(' ').append(hit.get("&el")).append('\n');
        }
        return events.toString();
    }

    /** Asks the client for the time, answered once by an SNTP server on this machine. */
    private static boolean sntp(SntpClient client, long serverTime, int stratum) throws Exception {
        // The server binds port 123, the NTP port, before the client asks, so the request is not
        // lost. The try-with-resources block closes the socket afterwards.
        try (DatagramSocket server = new DatagramSocket(123)) {
            Thread answer = new Thread(() -> {
                try {
                    // An SNTP message is 48 bytes, and the reply reuses the request's buffer.
                    byte[] b = new byte[48];
                    DatagramPacket packet = new DatagramPacket(b, 48);
                    server.receive(packet);
                    // First byte: leap indicator 0, version 3, mode 4 (server).
                    b[0] = 3 << 3 | 4;
                    // Stratum 0 is the kiss-o'-death case; the tests pass 1 for a normal server.
                    b[1] = (byte) stratum;
                    // The request's transmit timestamp at offset 40 is echoed as the originate
                    // timestamp at offset 24, which the client checks against what it sent.
                    System.arraycopy(b, 40, b, 24, 8);
                    // NTP counts seconds from 1900, so the Unix seconds get the 2208988800 seconds
                    // between 1900 and 1970 added.
                    long seconds = serverTime / 1000 + 2208988800L;
                    // The seconds fill the high four bytes of both the receive timestamp (offset
                    // 32) and the transmit timestamp (offset 40), big-endian. For example, i = 0
                    // takes bits 31 to 24.
                    for (int i = 0; i < 4; i++) b[32 + i] = b[40 + i] = (byte) (seconds >> 24 - 8 * i);
                    // Both fraction parts are zeroed, so the two timestamps are whole seconds.
                    for (int i = 36; i < 40; i++) b[i] = b[i + 8] = 0;
                    server.send(packet);
                } catch (Exception e) {
                    throw new IllegalStateException(e);
                }
            });
            answer.start();
            // The client waits up to 5000 ms for the answer; the result says whether it accepted
            // the reply.
            boolean synced = client.requestTime("127.0.0.1", 5000);
            // join waits for the server thread to finish before the socket is closed.
            answer.join();
            return synced;
        }
    }
}
