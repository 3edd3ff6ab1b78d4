/*
 * Follows the app from Harness.launch. Signed out, it shows the intro pager, whose buttons jump to
 * its last page or open sign-in. With a saved session, it goes to the player tutorial until the
 * tips are marked viewed, then to the active channels. The tutorial test pages through the tips
 * with click, which finds each page's fragment by its FragmentPagerAdapter tag, and checks that
 * the viewed flag in AppData flips only on the last tip's button.
 */
package com.ralvatro.ingame.tutorial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.ralvatro.ingame.R;
import com.ralvatro.ingame.auth.activities.AuthViewActivity;
import com.ralvatro.ingame.auth.fragments.AuthViewFragment;
import com.ralvatro.ingame.common.data.AppData;
import com.ralvatro.ingame.games.activities.ActiveChannelsActivity;
import com.ralvatro.ingame.tutorial.activities.PlayerTutorialActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.host.Harness;

/** The launch jobs, from the launcher activity on. */
@RunWith(RobolectricTestRunner.class)
public class StartJobsTest {

    @Before
    public void setUp() throws Exception {
        Harness.start();
    }

    @Test
    public void signedOutLaunchShowsTheIntroPagerAndItsButtons() {
        Activity intro = Harness.launch(null);
        String text = Harness.screenText(intro);
        assertTrue(text, text.contains(intro.getString(R.string.intro_1)));
        assertTrue(text, text.contains("Sign In"));

        ViewPager pager = intro.findViewById(R.id.intro_pager);
        // Sign up moves the pager straight to its last page, where the sign-up button is INVISIBLE
        // after 200 ms.
        intro.findViewById(R.id.intro_sign_up).performClick();
        assertEquals(pager.getAdapter().getCount() - 1, pager.getCurrentItem());
        Harness.idle(200);
        assertEquals(View.INVISIBLE, intro.findViewById(R.id.intro_sign_up).getVisibility());

        intro.findViewById(R.id.intro_sign_in).performClick();
        Activity auth = Harness.next();
        assertTrue(auth instanceof AuthViewActivity);
        // -1 is no ordinal, so a missing AUTH_VIEW extra fails the check.
        assertEquals(AuthViewFragment.AuthView.Login.ordinal(), auth.getIntent().getIntExtra(AuthViewActivity.AUTH_VIEW, -1));
        assertTrue(auth.findViewById(R.id.auth_submit_button).isShown());
    }

    @Test
    public void savedSessionGoesToTheTutorialFirstThenToTheChannels() throws Exception {
        Harness.saveSession("fan@example.com", "password1");
        // The launch result itself is not checked; next() returns the screen the launcher went on
        // to.
        Harness.launch(null);
        assertTrue(Harness.next() instanceof PlayerTutorialActivity);

        // Marking the tips viewed changes the second launch's target from the tutorial to the
        // channels.
        AppData.getInstance().setViewedTipsScreen();
        Harness.launch(null);
        assertTrue(Harness.next() instanceof ActiveChannelsActivity);
    }

    @Test
    public void tutorialMovesBetweenTipsAndTheLastTipMarksThemSeen() throws Exception {
        Harness.saveSession("fan@example.com", "password1");
        Harness.launch(null);
        Activity tutorial = Harness.next();
        ViewPager pager = tutorial.findViewById(R.id.ingame_pager);
        // Index of the last tip, the page that holds the lets-play button.
        int last = pager.getAdapter().getCount() - 1;

        click(pager, R.id.tutorial_next);
        assertEquals(1, pager.getCurrentItem());
        click(pager, R.id.tutorial_prev);
        assertEquals(0, pager.getCurrentItem());
        while (pager.getCurrentItem() < last) click(pager, R.id.tutorial_next);

        // Reaching the last tip does not set the flag; only the lets-play click does, and that
        // click then opens the channels.
        assertFalse(AppData.getInstance().hasViewedTipsScreen());
        click(pager, R.id.tutorial_lets_play);
        assertTrue(AppData.getInstance().hasViewedTipsScreen());
        assertTrue(Harness.next() instanceof ActiveChannelsActivity);
    }

    /** Clicks the button of the tip on show. */
    private static void click(ViewPager pager, int id) {
        // FragmentPagerAdapter tags each page's fragment "android:switcher:" plus the pager id and
        // the item id, which is the position by default, so this finds the fragment on show.
        String tag = "android:switcher:" + pager.getId() + ":" + pager.getCurrentItem();
        View button = ((FragmentActivity) pager.getContext()).getSupportFragmentManager().findFragmentByTag(tag).getView().findViewById(id);
        // performClick also works on hidden views, so the VISIBLE check stops a test from pressing
        // a button the user could not see; the 100 ms idle lets the page change settle.
        assertEquals(View.VISIBLE, button.getVisibility());
        button.performClick();
        Harness.idle(100);
    }
}
