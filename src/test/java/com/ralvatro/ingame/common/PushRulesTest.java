/*
 * Checks the rules of push handling through the app's singletons and Robolectric. It covers which
 * pushes are dropped before any notification, how a stored pending-modal id is turned back into a
 * modal intent, how a promo push stacks beneath an open question modal, and how the modal keeps
 * its theme when recreated. It reuses PushJobsTest's push and openGame. The reopen helper stores a
 * pending-modal id in AppData, asks ModalManager to present it, and returns the intent that was
 * started, if any.
 */
package com.ralvatro.ingame.common;

import static com.ralvatro.ingame.common.PushJobsTest.push;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.TypedValue;

import androidx.test.platform.app.InstrumentationRegistry;

import com.ralvatro.ingame.R;
import com.ralvatro.ingame.common.activities.ModalActivity;
import com.ralvatro.ingame.common.data.AppData;
import com.ralvatro.ingame.common.fragments.AdFragment;
import com.ralvatro.ingame.core.ModalManager;
import com.ralvatro.ingame.games.activities.GameViewActivity;
import com.ralvatro.ingame.games.activities.NewQuestionActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.host.Harness;

/** PubManager's message checks (its de-duplication: PushJobsTest); ModalManager's modal ids and priorities. */
@RunWith(RobolectricTestRunner.class)
public class PushRulesTest {
    /**
     * Its shadow supplies the started activities that reopen and the promo test read.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        Harness.start();
    }

    @Test
    public void pushesNeedASessionAnActionAndData() throws Exception {
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // This push is sent before any session exists, so it must be dropped.
        push("news", "{'gameid':'g-active'}", "Doors open at six");
        Harness.saveSession("fan@example.com", "password1");
        // With a session, an empty action and then empty data are each dropped, so none of the
        // three pushes so far reaches the notification manager.
        push("", "{'gameid':'g-active'}", "Doors open at six");
        push("news", "", "Doors open at six");
        assertEquals(0, shadowOf(notifications).size());

        // The complete push becomes a notification whose text is the message and whose tap opens
        // the game named in the data.
        push("news", "{'gameid':'g-active'}", "Doors open at six");
        Notification shown = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals("Doors open at six", shadowOf(shown).getContentText());
        assertEquals("g-active", shadowOf(shown.contentIntent).getSavedIntent().getStringExtra(GameViewActivity.INTENT_EXTRA_GAME_ID));
    }

    @Test
    public void pendingModalIdsReopenTheirModalAndPromosOnlyWhenAsked() {
        // The id is a list of keys and values joined by |||. Here q names the question and g names
        // the game; with no vs key, the intent carries no view state.
        Intent question = reopen("q|||q-a4|||g|||g-active", false);
        assertEquals("q-a4", question.getStringExtra(ModalActivity.INTENT_NEW_QUESTION_ID));
        assertNull(question.getStringExtra(ModalActivity.INTENT_NEW_QUESTION_VIEW_STATE));
        assertEquals("distribution", reopen("q|||q-a4|||g|||g-active|||vs|||distribution", false)
                .getStringExtra(ModalActivity.INTENT_NEW_QUESTION_VIEW_STATE));
        // A promo id, with p for the image and t for the tap URL, is reopened only when promos is
        // true.
        assertNull(reopen("p|||http://example.com/ad.png|||t|||http://example.com/tap", false));
        assertEquals("http://example.com/tap", reopen("p|||http://example.com/ad.png|||t|||http://example.com/tap", true)
                .getStringExtra(ModalActivity.INTENT_AD_TAP_URL));
        // A question id without its game starts nothing, even with promos allowed.
        assertNull(reopen("q|||q-a4", true));
    }

    @Test
    public void aPromoWaitsBeneathTheQuestionOnShow() throws Exception {
        PushJobsTest.openGame();
        // The distribution of a past, answered question is open when the promo arrives.
        push("question_answered", "{'gameid':'g-active','questionid':'q-a1','answer':0}", "Results are in");
        FragmentActivity modal = (FragmentActivity) Harness.next();
        assertTrue(Harness.waitFor(() -> modal.getSupportFragmentManager().findFragmentByTag("distribution") != null, 3000));

        push("show_ad", "{'type':'full','path':'" + Harness.baseUrl + "/promo.png'}", null);
        Intent[] promo = new Intent[1];
        // The promo push starts the modal again, and the test captures that intent from the
        // shadow's queue.
        assertTrue(Harness.waitFor(() -> (promo[0] = shadowOf(app).getNextStartedActivity()) != null, 3000));
        // The captured intent is delivered to the modal that is already running, rather than
        // starting a second one.
        InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(modal, promo[0]); // ModalActivity is singleTop
        Harness.idle(300);
        // The promo does not cover the question: the top fragment in the container is still the
        // NewQuestionActivity.
        assertTrue(top(modal) instanceof NewQuestionActivity);
        // Back pops the question to reveal the ad beneath it; a second back finishes the modal.
        modal.onBackPressed();
        Harness.idle(300);
        assertTrue(top(modal) instanceof AdFragment);
        modal.onBackPressed();
        assertTrue(modal.isFinishing());
    }

    @Test
    public void theModalKeepsItsThemeWhenTheSystemRecreatesIt() {
        // A promo intent with a channel theme; the themed attribute is read after the modal is
        // recreated.
        Intent promo = new Intent(app, ModalActivity.class).putExtra(ModalActivity.INTENT_THEME, "golfchannel")
                .putExtra(ModalActivity.INTENT_AD_IMAGE_URL, Harness.baseUrl + "/promo.png");
        Bundle saved = new Bundle();
        // A first instance saves its state and is torn down, as the system does when it reclaims
        // the activity.
        Robolectric.buildActivity(ModalActivity.class, promo).setup().saveInstanceState(saved).pause().stop().destroy();
        // A new instance is set up from the same intent and the saved state.
        ModalActivity modal = Robolectric.buildActivity(ModalActivity.class, promo).setup(saved).get();
        TypedValue color = new TypedValue();
        // The countdown background color is resolved from the theme in effect, so it matches only
        // if the golfchannel theme was applied again.
        modal.getTheme().resolveAttribute(R.attr.questionCountdownBackgroundColor, color, true);
        assertEquals(Color.parseColor("#1E5C32"), color.data);
    }

    private Intent reopen(String modalId, boolean promos) {
        // AppData holds a single pending-modal id; this sets it and ModalManager reads it.
        AppData.getInstance().setPendingModal(modalId);
        ModalManager.getInstance().presentPendingModalIfNeeded(app, promos);
        // 50 ms of looper time lets a posted start run. The result is null when no modal was
        // started.
        Harness.idle(50);
        return shadowOf(app).getNextStartedActivity();
    }

    private static Fragment top(FragmentActivity modal) {
        // The fragment currently in the modal container, which is the one the user sees.
        return modal.getSupportFragmentManager().findFragmentById(R.id.modal_container);
    }
}
