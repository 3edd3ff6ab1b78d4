/*
 * Drives live and past questions through the running app with a signed-in session and a scripted
 * backend. The question modal moves through states such as countdown, answer, ad and distribution,
 * each shown as a fragment tagged with the state's name, and screen() waits for that tagged
 * fragment to resume. Tests post questions to the backend, open the active or the completed game,
 * answer through the real views, then read the stored answer back over HTTP through score() and
 * compare it as JSON text.
 */
package com.ralvatro.ingame.games;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ralvatro.ingame.R;
import com.ralvatro.ingame.common.activities.ModalActivity;
import com.ralvatro.ingame.common.data.AppData;
import com.ralvatro.ingame.common.models.Question;
import com.ralvatro.ingame.games.activities.GameViewActivity;
import com.ralvatro.ingame.games.fragments.HistoricalQuestionFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.host.Harness;

/** Live and past questions, from the app's start with a game open. */
@RunWith(RobolectricTestRunner.class)
public class QuestionJobsTest {

    @Before
    public void setUp() throws Exception {
        Harness.start();
        Harness.saveSession("fan@example.com", "password1");
        AppData.getInstance().setViewedTipsScreen();
    }

    @Test
    public void answersLiveMultipleChoiceWithDoubleDownThenAdAndLiveDistribution() throws Exception {
        FragmentActivity modal = openGameModal();
        screen(modal, "countdown", 5000);
        View answer = screen(modal, "answer", 8000);
        shows(modal, "Will the Hawks lead at half time?");
        View post = answer.findViewById(R.id.post_answer_button);
        // Posting stays disabled until an option is picked.
        assertFalse(post.isEnabled());

        ListView list = answer.findViewById(R.id.new_question_multichoice_list);
        // List position 3 is stored as answer 2, so each option sits one position below its index.
        tap(list, 3);
        shows(modal, "Tap again to double down");
        // A second tap on the same option doubles down, and the points shown go from 40 to 80.
        tap(list, 3);
        shows(modal, "Tap to remove");
        assertEquals("80", text(list.getChildAt(3), R.id.question_answer_row_points));
        post.performClick();

        screen(modal, "ad", 5000);
        shows(modal, "Stay tuned for the answer!");
        // The stored answer keeps the base 40 points and a double-down flag, not 80.
        assertTrue(score().contains("{\"questionid\":\"q-a4\",\"answer\":2,\"points\":40,\"isDoubleDown\":true}"));
        View distribution = screen(modal, "distribution", 10000);
        shows(modal, "50%");
        // The percentages are light on the dark modal, and the next question flag leaves the label free.
        assertTrue(Color.luminance(((TextView) distribution.findViewById(R.id.question_answer_row_results_pct)).getCurrentTextColor()) > 0.4f);
        Rect flag = new Rect(), label = new Rect();
        assertTrue(distribution.findViewById(R.id.historical_question_next_question_flag).getGlobalVisibleRect(flag));
        assertTrue(distribution.findViewById(R.id.question_header_number).getGlobalVisibleRect(label));
        // The on-screen rectangles of the flag and the label must not overlap.
        assertFalse(flag + " " + label, Rect.intersects(flag, label));

        // Another player answers: the live distribution follows on the next refreshes.
        Harness.backend.answer("u-ann", "q-a4", 2, false);
        // The modal is not reopened; the test expects the distribution to update on its own.
        shows(modal, "66%");

        Harness.backend.closeQuestion("q-a4", 2);
        // Once the question is closed, the reported score opens with a total of 150 points.
        assertTrue(score().startsWith("{\"points\":150,"));
    }

    @Test
    public void freeFormAnswerRefusesTextThatIsNotANumber() throws Exception {
        Harness.backend.postQuestion("q-a6", 60);
        FragmentActivity modal = openGameModal();
        View answer = screen(modal, "answer", 8000);
        shows(modal, "Get within 2 of the answer to win 40 points");
        EditText field = answer.findViewById(R.id.new_question_free_field);
        View post = answer.findViewById(R.id.post_answer_button);

        // Text that does not parse as a number shows the error and keeps posting disabled.
        field.setText("4x");
        shows(modal, "Please provide a valid numeric answer");
        assertFalse(post.isEnabled());
        field.setText("1");
        // The range is the answer minus and plus 2, and for 1 the bottom stops at 0 rather than
        // -1.
        assertEquals("0", text(answer, R.id.new_question_range_bottom));
        field.setText("41");
        assertTrue(post.isEnabled());
        // For 41 the range runs from 39 to 43.
        assertEquals("39", text(answer, R.id.new_question_range_bottom));
        assertEquals("43", text(answer, R.id.new_question_range_top));

        // Tapping the answer doubles down.
        answer.findViewById(R.id.freeform_input_view).performClick();
        shows(modal, "Tap to remove");
        // Doubling down shows 80, twice the 40 points on offer.
        assertEquals("80", text(answer, R.id.new_question_free_points));
        post.performClick();

        screen(modal, "ad", 5000);
        // The stored answer is the parsed number 41 with the base 40 points.
        assertTrue(score().contains("{\"questionid\":\"q-a6\",\"answer\":41,\"points\":40,\"isDoubleDown\":true}"));
    }

    @Test
    public void countdownQuestionPointsShownAndPostedFallWithTime() throws Exception {
        // A 30-second question, so its points fall visibly over the 2-second idle.
        Harness.backend.postQuestion("q-a5", 30);
        FragmentActivity modal = openGameModal();
        View answer = screen(modal, "answer", 8000);
        ListView list = answer.findViewById(R.id.new_question_multichoice_list);
        int first = Integer.parseInt(text(list.getChildAt(1), R.id.question_answer_row_points));
        Harness.idle(2000);
        int later = Integer.parseInt(text(list.getChildAt(1), R.id.question_answer_row_points));
        // Points start at no more than 100 and must drop within 2 seconds.
        assertTrue(first + " then " + later, first <= 100 && later < first);

        tap(list, 1);
        answer.findViewById(R.id.post_answer_button).performClick();
        screen(modal, "ad", 5000);
        // The regex keeps only the points of the q-a5 answer 0, which is the answer position 1
        // gives.
        int posted = Integer.parseInt(score().replaceAll(".*\"questionid\":\"q-a5\",\"answer\":0,\"points\":(\\d+).*", "$1"));
        // The points posted are no higher than the last ones shown and stay above 10.
        assertTrue(later + " then " + posted, posted <= later && posted > 10);
    }

    @Test
    public void pastQuestionShowsItsDistributionCorrectAnswerAndPointsThenNextAndPrevious() {
        FragmentActivity modal = openQuestion(openGame("g-completed"), "q-c1");
        shows(modal, "Who wins the opening tip?");
        String text = Harness.screenText(modal);
        // The past question shows its distribution, the points won and a verdict.
        assertTrue(text, text.contains("33%") && text.contains("66%") && text.contains("+10") && text.contains("You got it right!"));

        // Next moves on to the following past question, and previous returns to the first.
        click(modal, R.id.historical_question_next);
        shows(modal, "Final margin of victory?");
        text = Harness.screenText(modal);
        assertTrue(text, text.contains("+120") && text.contains("You were within 2 units of the answer!"));
        click(modal, R.id.historical_question_prev);
        shows(modal, "Who wins the opening tip?");
    }

    @Test
    public void nextAnytimeQuestionOpensWhenItsTimerEnds() throws Exception {
        // Two anytime questions with ten minutes each; once the first is answered, the modal
        // counts down to the second.
        Harness.backend.postQuestion("q-a5", 600);
        Harness.backend.postQuestion("q-a6", 600);
        // openQuestion returns the modal for q-a5 even if the game has opened its own.
        FragmentActivity modal = openQuestion(openGame("g-active"), "q-a5");
        ListView list = screen(modal, "answer", 8000).findViewById(R.id.new_question_multichoice_list);
        shows(modal, "Who wins the next jump ball?");
        tap(list, 1);
        modal.findViewById(R.id.post_answer_button).performClick();

        // The distribution screen carries the timer to the next question.
        screen(modal, "distribution", 12000);
        shows(modal, "Next question in");
        screen(modal, "countdown", 12000);
        screen(modal, "answer", 12000);
        shows(modal, "How many fans are in the arena (thousands)?");
    }

    /** Opens the game the way the app does from its games list; the live question's modal follows. */
    private static FragmentActivity openGameModal() {
        // The activity after the game is its question modal.
        openGame("g-active");
        return (FragmentActivity) Harness.next();
    }

    private static Activity openGame(String gameId) {
        Harness.launch(null);
        Activity channels = Harness.next();
        // The game is started straight from the channel screen with its id, not by tapping a row.
        channels.startActivity(new Intent(channels, GameViewActivity.class).putExtra(GameViewActivity.INTENT_EXTRA_GAME_ID, gameId));
        return Harness.next();
    }

    /**
     * Taps the question's row in the game's question list; returns the question modal that opens
     * (not the one the game may open on its own for an anytime question).
     */
    private static FragmentActivity openQuestion(Activity game, String id) {
        int[] row = {-1};
        // The wait scans the list, where not every item is a Question, for the question with this
        // id; if several match, the last one wins.
        assertTrue(Harness.waitFor(() -> {
            ListView list = game.findViewById(R.id.game_view_question_list);
            for (int i = 0; list != null && i < list.getCount(); i++) {
                if (list.getItemAtPosition(i) instanceof Question && ((Question) list.getItemAtPosition(i)).getId().equals(id)) row[0] = i;
            }
            return row[0] >= 0;
        }, 5000));
        ((ListView) game.findViewById(R.id.game_view_question_list)).performItemClick(null, row[0], row[0]);
        Intent[] tapped = {null};
        assertTrue(Harness.waitFor(() -> {
            // Every started intent is drained, and only one whose extras mention the id is kept,
            // skipping any the game started for another question.
            for (Intent i; (i = shadowOf(game.getApplication()).getNextStartedActivity()) != null; ) {
                if (i.getExtras().toString().contains(id)) tapped[0] = i;
            }
            return tapped[0] != null;
        }, 5000));
        // Robolectric records started intents without launching them, so the modal is built and
        // set up here from the tapped intent.
        FragmentActivity modal = Robolectric.buildActivity(ModalActivity.class, tapped[0]).setup().get();
        Harness.idle(300);
        return modal;
    }

    /** Clicks the button on the historical question page on show. */
    private static void click(FragmentActivity modal, int id) {
        for (Fragment f : modal.getSupportFragmentManager().getFragments()) {
            // Only the page whose menu is visible gets the click, so the other pages that are
            // loaded are left alone.
            if (f instanceof HistoricalQuestionFragment && f.isMenuVisible()) f.getView().findViewById(id).performClick();
        }
        Harness.idle(300);
    }

    /** Waits for the question modal to show the screen of this state and returns its view. */
    private static View screen(FragmentActivity modal, String state, long ms) {
        Fragment[] f = new Fragment[1];
        // The one-slot array carries the found fragment out of the lambda, and the fragment must
        // be resumed, not just added.
        assertTrue(state, Harness.waitFor(() -> (f[0] = modal.getSupportFragmentManager().findFragmentByTag(state)) != null
                && f[0].isResumed(), ms));
        Harness.idle(100);
        return f[0].getView();
    }

    private static void tap(ListView list, int position) {
        // Passes the laid-out row at that position as the clicked view.
        list.performItemClick(list.getChildAt(position), position, position);
        Harness.idle(100);
    }

    private static void shows(Activity activity, String text) {
        // The screen text is the failure message, so a timeout shows what the screen held.
        assertTrue(Harness.screenText(activity), Harness.waitFor(() -> Harness.screenText(activity).contains(text), 8000));
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** The fan's score in g-active as the backend reports it, with the stored answers. */
    private static String score() throws Exception {
        // Read from the backend over HTTP, so it reflects the stored answers rather than what the
        // screen shows.
        return Harness.http("GET", Harness.baseUrl + "/example-bucket/users/u-fan/games/g-active/score.json", null, null);
    }
}
