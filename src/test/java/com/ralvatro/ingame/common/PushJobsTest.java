/*
 * Drives the app through Robolectric from its launch to check what each kind of push does. It
 * covers a sign-in that hands the device's registration id to the backend, question pushes that
 * start the modal in a given view state, promo pushes shown full screen or as a popup, and pushes
 * that reload the screen that is open. The static helpers openGames, openGame and push are shared
 * with PushRulesTest. openGames rebuilds the static screens list, which the pending-modal test
 * then pauses and resumes. The tests inspect started activities, notifications and the backend's
 * user record.
 */
package com.ralvatro.ingame.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Instrumentation;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.ralvatro.ingame.R;
import com.ralvatro.ingame.common.activities.ModalActivity;
import com.ralvatro.ingame.common.data.AppData;
import com.ralvatro.ingame.common.fragments.AdFragment;
import com.ralvatro.ingame.rewards.activities.RewardsActivity;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import standin.host.Harness;

/**
 * Push registration and the pushes GCM delivers, from the app's start. The instant-win push is
 * tested with its winner reveal in PrizesJobsTest.
 */
@RunWith(RobolectricTestRunner.class)
public class PushJobsTest {
    /**
     * Its shadow is where the tests read the activities the app started and the latest popup it
     * showed.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /** The screens opened so far; Robolectric leaves each of them resumed. */
    private static final List<Activity> screens = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        // Every test begins here; tests that need a signed-in user add the session themselves,
        // through openGames or the sign-in form.
        Harness.start();
    }

    @Test
    public void signingInRegistersTheGcmIdWithTheBackend() {
        // Signed out, the intro screen's sign-in button opens the auth form, which Harness.next
        // hands back as the screen started next.
        Harness.launch(null).findViewById(R.id.intro_sign_in).performClick();
        Activity auth = Harness.next();
        ((EditText) auth.findViewById(R.id.auth_email)).setText("fan@example.com");
        ((EditText) auth.findViewById(R.id.auth_password)).setText("password1");
        // Submitting the fan's credentials signs in, and the app is then expected to send its
        // registration id.
        auth.findViewById(R.id.auth_submit_button).performClick();

        // The check runs on the backend's record of the user with id u-fan, not on a request log.
        JsonObject fan = Harness.backend.user("id", "u-fan");
        // Registration happens asynchronously, so the test polls the record for up to five
        // seconds.
        assertTrue(Harness.waitFor(() -> fan.has("pushToken"), 5000));
        assertFalse(AppData.getInstance().getRegistrationId().isEmpty());
        // The stored id and the token on the server must be the same string, so a push sent to
        // that token reaches this install.
        assertEquals(AppData.getInstance().getRegistrationId(), fan.get("pushToken").getAsString());
    }

    @Test
    public void questionPostedOpensItsCountdownModalOnce() throws Exception {
        // The games list is opened first, because a push needs the app to already know game
        // g-active.
        openGames();
        // The question is created on the backend before the push that announces it, so the push
        // names a question the backend has.
        Harness.backend.postQuestion("q-a5", 60);
        // With the app in the foreground, the push starts the modal at once. Its intent carries
        // the question id and the countdown view state.
        push("question_posted", "{'gameid':'g-active','questionid':'q-a5'}", "Question 5 is live");
        FragmentActivity modal = (FragmentActivity) Harness.next();
        assertEquals("q-a5", modal.getIntent().getStringExtra(ModalActivity.INTENT_NEW_QUESTION_ID));
        assertEquals("countdown", modal.getIntent().getStringExtra(ModalActivity.INTENT_NEW_QUESTION_VIEW_STATE));
        // The fragment is added after the activity starts, so the test waits up to three seconds
        // for the countdown tag.
        assertTrue(Harness.waitFor(() -> modal.getSupportFragmentManager().findFragmentByTag("countdown") != null, 3000));

        // The same push again must start nothing, even after 700 ms of looper time.
        push("question_posted", "{'gameid':'g-active','questionid':'q-a5'}", "Question 5 is live");
        Harness.idle(700);
        assertNull(lastStarted());
    }

    @Test
    public void questionAnsweredOpensItsDistribution() throws Exception {
        // The game screen is open with q-a4 closed, so the answer push opens the distribution view
        // for it.
        openGame();
        push("question_answered", "{'gameid':'g-active','questionid':'q-a4','answer':1}", "Results are in");
        FragmentActivity modal = (FragmentActivity) Harness.next();
        assertEquals("distribution", modal.getIntent().getStringExtra(ModalActivity.INTENT_NEW_QUESTION_VIEW_STATE));
        // The fragment alone is not enough: the test also waits for the question's text, which
        // shows the data reached the screen.
        assertTrue(Harness.waitFor(() -> modal.getSupportFragmentManager().findFragmentByTag("distribution") != null
                && Harness.screenText(modal).contains("Will the Hawks lead at half time?"), 3000));
    }

    @Test
    public void showAdOpensTheFullScreenPromoThenTheToast() throws Exception {
        openGames();
        // A full promo carries an image path on the test server and a tap URL. No notification
        // text is passed.
        push("show_ad", "{'type':'full','path':'" + Harness.baseUrl + "/promo.png','tapUrl':'http://example.com/promo'}", null);
        FragmentActivity modal = (FragmentActivity) Harness.next();
        // The modal's first fragment is the ad itself.
        assertTrue(modal.getSupportFragmentManager().getFragments().get(0) instanceof AdFragment);
        // Tapping the ad starts an activity whose data is the tap URL, read back from the shadow's
        // queue of started activities.
        modal.findViewById(R.id.team_promo_ad).performClick();
        assertEquals("http://example.com/promo", shadowOf(app).getNextStartedActivity().getDataString());
        // Closing the promo finishes the modal.
        modal.findViewById(R.id.team_promo_close).performClick();
        assertTrue(modal.isFinishing());

        // A toast promo starts no screen. It is shown in a popup over the current screen, with the
        // message in the popup's text view.
        push("show_ad", "{'type':'toast','title':'Hot dogs','message':'Half price now','gameid':'g-active'}", null);
        PopupWindow toast = shadowOf(app).getLatestPopupWindow();
        assertTrue(toast.isShowing());
        assertEquals("Half price now", ((TextView) toast.getContentView().findViewById(R.id.team_promo_toast_message)).getText().toString());
    }

    @Test
    public void gameEndedQuestionRevokedAndNewRewardsReloadTheOpenScreen() throws Exception {
        Activity game = openGame();
        // Before the revocation the screen shows 50 directly above question 2. After it, the
        // screen shows 0, which proves the open screen was reloaded rather than left as it was.
        assertTrue(Harness.waitFor(() -> Harness.screenText(game).contains("50\n2. How many points"), 3000));
        push("question_revoked", "{'questionid':'q-a2'}", null);
        assertTrue(Harness.waitFor(() -> Harness.screenText(game).contains("0\n2. How many points"), 3000));
        // game_ended reloads the game, after which the notice that more questions are coming is
        // gone.
        push("game_ended", "{'gameid':'g-active'}", "Final whistle");
        assertTrue(Harness.waitFor(() -> !Harness.screenText(game).contains("More questions are coming"), 3000));

        // The footer button opens the rewards screen, which first shows the 150 coins held on the
        // backend.
        game.findViewById(R.id.game_footer_view_more_coins_button).performClick();
        Activity rewards = Harness.next();
        assertTrue(rewards instanceof RewardsActivity);
        assertTrue(Harness.waitFor(() -> Harness.screenText(rewards).contains("150"), 3000));
        // The coin count is raised on the server only. The new_user_rewards push must make the
        // open rewards screen fetch again before it can show 175.
        Harness.backend.user("id", "u-fan").addProperty("coins", 175);
        push("new_user_rewards", "{'transactionId':'t-new'}", null);
        assertTrue(Harness.waitFor(() -> Harness.screenText(rewards).contains("175"), 3000));
    }

    @Test
    public void pendingQuestionModalOpensOnEachResumeUntilShown() throws Exception {
        Activity games = openGames();
        Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
        // Every screen opened is paused, so the app counts as in the background when the push
        // arrives.
        for (Activity screen : screens) instrumentation.callActivityOnPause(screen);
        Harness.backend.postQuestion("q-a7", 60);
        push("question_posted", "{'gameid':'g-active','questionid':'q-a7'}", "Question 7 is live");
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // In the background, the push becomes a notification instead of a modal; exactly one
        // notification is awaited.
        assertTrue(Harness.waitFor(() -> shadowOf(notifications).size() == 1, 3000));
        // The notification's tap intent opens the question in the answer state, not the countdown
        // state.
        Intent tap = shadowOf(shadowOf(notifications).getAllNotifications().get(0).contentIntent).getSavedIntent();
        assertEquals("q-a7", tap.getStringExtra(ModalActivity.INTENT_NEW_QUESTION_ID));
        assertEquals("answer", tap.getStringExtra(ModalActivity.INTENT_NEW_QUESTION_VIEW_STATE));

        // Nothing was started while paused; the question is held as a pending modal instead.
        assertNull(lastStarted());

        // Resuming the games screen presents the pending modal.
        instrumentation.callActivityOnResume(games);
        assertEquals("q-a7", lastStarted().getStringExtra(ModalActivity.INTENT_NEW_QUESTION_ID));
        // lastStarted only read the first intent off the shadow's queue, so no modal ran and the
        // id stays pending. The next resume starts the modal again, and this time Harness.next
        // returns it as a running screen.
        instrumentation.callActivityOnPause(games);
        instrumentation.callActivityOnResume(games);
        assertEquals("q-a7", Harness.next().getIntent().getStringExtra(ModalActivity.INTENT_NEW_QUESTION_ID));
        instrumentation.callActivityOnPause(games);
        // Once a modal has run, the pending id is cleared and a further resume starts nothing.
        instrumentation.callActivityOnResume(games);
        assertNull(lastStarted());
    }

    /** The activity started last, after the main looper ran a while; null if none. */
    private Intent lastStarted() {
        // The looper runs for 300 ms first, so starts the app posted have happened before the
        // queue is read.
        Harness.idle(300);
        Intent last = null;
        // Drains the shadow's queue of started intents and keeps only the last one. The queue is
        // then empty, so a later call sees only newer starts.
        for (Intent next; (next = shadowOf(app).getNextStartedActivity()) != null; ) last = next;
        return last;
    }

    /** The channel's games list: the games are then known to the app, as pushes need them. */
    static Activity openGames() throws Exception {
        // screens is static and shared across tests, so it is emptied before this run's three
        // screens are added.
        screens.clear();
        // A stored session, together with the tips marked as seen, lets the launch skip sign-in
        // and the tutorial.
        Harness.saveSession("fan@example.com", "password1");
        AppData.getInstance().setViewedTipsScreen();
        // The launch screen and the channel list it opens are kept. Then item 1 of the channel
        // list, the main channel, is clicked.
        screens.add(Harness.launch(null));
        screens.add(Harness.next());
        shadowOf((ListView) screens.get(1).findViewById(R.id.active_channel_list)).performItemClick(1);
        Activity games = Harness.next();
        screens.add(games);
        ListView list = games.findViewById(R.id.active_game_list);
        // The wait's result is not asserted. Row 0 comes before the games, so more than one row
        // means the games have loaded.
        Harness.waitFor(() -> list.getCount() > 1, 3000);
        return games;
    }

    /** The game in progress with its questions, its last one closed (a live one opens by itself). */
    static Activity openGame() throws Exception {
        Harness.backend.closeQuestion("q-a4", 1);
        // Row 1 of the games list is the game in progress, g-active.
        shadowOf((ListView) openGames().findViewById(R.id.active_game_list)).performItemClick(1);
        return Harness.next();
    }

    /** A push as GCM carries it; the data's JSON is written with single quotes here. */
    static void push(String action, String data, String message) {
        // Single quotes are swapped for double ones, so the tests can write JSON inside Java
        // strings without escapes. An empty data string stays empty.
        Harness.push(action, data.replace('\'', '"'), message);
    }
}
