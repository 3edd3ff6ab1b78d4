/*
 * Checks the question model's timing, point and correctness rules, the answer list's double-down
 * toggle and the next-question flag's countdown. The tests build each question from feed-style
 * JSON whose start and expiry times are seconds from now, and hydrate it before use. Answers are
 * attached for one shared user, and the rule methods then read them back. The flag test runs on
 * Robolectric's main looper, and idle moves its clock forward so delayed work runs on a known
 * schedule.
 */
package com.ralvatro.ingame.games;

import static com.ralvatro.ingame.common.models.QuestionStatus.Correct;
import static com.ralvatro.ingame.common.models.QuestionStatus.InvalidIncorrect;
import static com.ralvatro.ingame.common.models.QuestionStatus.Pending;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;

import android.view.ContextThemeWrapper;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.ralvatro.ingame.R;
import com.ralvatro.ingame.common.models.Game;
import com.ralvatro.ingame.common.models.Question;
import com.ralvatro.ingame.common.models.User;
import com.ralvatro.ingame.common.models.UserAnswer;
import com.ralvatro.ingame.common.views.NextQuestionFlag;
import com.ralvatro.ingame.games.adapters.QuestionAnswerListAdapter;

import java.time.Duration;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rules the question jobs rest on: timing, points, correctness and the double-down state. */
@RunWith(RobolectricTestRunner.class)
public class QuestionRulesTest {
    /**
     * Start and end point values spliced into the question JSON; a question carrying them is
     * treated as a countdown, whatever type it was given.
     */
    private static final String COUNTDOWN = ",'startPointValue':100,'endPointValue':10";
    /**
     * The one user every answer is posted as and every rule is asked about; only its id is set.
     */
    private final User user = new Gson().fromJson("{'id':'u-fan'}", User.class);

    @Test
    public void anytimeWindowCountdownPointsAndWhoCanStillAnswer() {
        // Anytime needs more than secsToAnswer (20) + 10 s left.
        assertTrue(question("MC", -10, 31, "").canAnswerAnytime());
        // 29 s to expiry is under the 30 s the rule needs, so the same question no longer
        // qualifies.
        assertFalse(question("MC", -10, 29, "").canAnswerAnytime());

        // 100 -> 10 over 40 s, a quarter left: 90 * 0.25 = 22.5, ceiled to 23, plus 10; clamped to the range.
        Question countdown = question("MC", -30, 10, COUNTDOWN);
        // The "MC" given in the JSON is replaced by the type the countdown points imply.
        assertEquals("COUNTDOWN", countdown.getQuestionType());
        assertEquals(33, countdown.getCountdownPointValue());
        // Expired 5 s ago, past the end of the countdown, so the value clamps to the end value of
        // 10.
        assertEquals(10, question("MC", -30, -5, COUNTDOWN).getCountdownPointValue());
        // Not started for another 5 s, so the value clamps to the start value of 100.
        assertEquals(100, question("MC", 5, 30, COUNTDOWN).getCountdownPointValue());
        // A feed question without a type is a countdown by its points, and its answers are indexes.
        assertEquals("COUNTDOWN", question("", -30, 10, COUNTDOWN).getQuestionType());

        // A 15 s ad runs after the question ends; the anytime question's next one waits for it too.
        assertFalse(question("MC", -30, -5, ",'adDisplayTimeSecs':15").hasQuestionAndAdExpired());
        // It ended 20 s ago, so the 15 s ad finished 5 s ago; the one before ended 5 s ago with 10
        // s of ad still to run.
        assertTrue(question("MC", -30, -20, ",'adDisplayTimeSecs':15").hasQuestionAndAdExpired());
        // The question has 60 s left, which makes it an anytime question, and it has a 15 s ad;
        // for it the next question is due in 20000 ms.
        assertEquals(20000, question("MC", -10, 60, ",'adDisplayTimeSecs':15").getNextQuestionMillisec());

        Question live = question("MC", -10, 30, "");
        // It started 10 s ago and has 30 s to go, so it is open.
        assertTrue(live.canUserStillAnswer(user));
        assertFalse(question("MC", -30, -1, "").canUserStillAnswer(user));
        // A revoke time set on the question stops answers even while it is open.
        live.setRevokedDateTime(new Date());
        assertFalse(live.canUserStillAnswer(user));
        // With the revoke time cleared, the false below comes from the answer alone.
        live.setRevokedDateTime(null);
        answer(live, 1, false, 0);
        assertFalse(live.canUserStillAnswer(user));
    }

    @Test
    public void pointsOfAnswersAndWagers() {
        Question mc = question("MC", -10, 30, "");
        // The three answers carry 10, 20 and 30 points, so index 1 is worth 20.
        assertEquals(20, mc.getPointValueOfAnswer(1, user));
        // Index 3 is past the three answers and is worth nothing.
        assertEquals(0, mc.getPointValueOfAnswer(3, user));
        answer(mc, 2, true, 0);
        // A double-down on the 30-point answer puts 60 points at stake, twice its value.
        assertEquals(60, mc.getWageredPoints(user));
        // A free-form question has a single 50-point value, whatever number is answered.
        assertEquals(50, question("FREE", -10, 30, "").getPointValueOfAnswer(99, user));

        // A countdown answer keeps the points it was posted with.
        Question countdown = question("MC", -30, 10, COUNTDOWN);
        answer(countdown, 0, false, 77);
        // 77 comes from the posted answer, not from the countdown's live value.
        assertEquals(77, countdown.getPointValueOfAnswer(0, user));
    }

    @Test
    public void userAnswerIsCorrectByValueOrWithinTheFreeFormRange() {
        Question mc = question("MC", -30, -1, "");
        // The question has ended but no correct value is set, so the answer stays pending.
        assertEquals(Pending, answer(mc, 1, false, 0).isCorrect());
        mc.setCorrectAnswerValue(1L);
        assertEquals(Correct, answer(mc, 1, false, 0).isCorrect());
        // Once index 1 is known to be correct, any other index is incorrect.
        assertEquals(InvalidIncorrect, answer(mc, 2, false, 0).isCorrect());

        // Free form: correct 42, range 3 (the first answer's value), both ends included.
        Question free = question("FREE", -30, -1, "");
        free.setCorrectAnswerValue(42L);
        // 42 - 3 = 39 and 42 + 3 = 45 are the ends of the range, and both count.
        assertEquals(Correct, answer(free, 39, false, 0).isCorrect());
        assertEquals(Correct, answer(free, 45, false, 0).isCorrect());
        assertEquals(InvalidIncorrect, answer(free, 38, false, 0).isCorrect());
        assertEquals(InvalidIncorrect, answer(free, 46, false, 0).isCorrect());
    }

    @Test
    public void tappingTheSameAnswerAgainTogglesDoubleDownExceptOnCountdownOrWithNoneLeft() {
        QuestionAnswerListAdapter adapter = adapter(question("MC", -10, 30, ""), 2);
        // A first tap only selects the answer.
        adapter.setUserSelectedAnswerValue(0);
        assertFalse(adapter.isDoubleDown());
        adapter.setUserSelectedAnswerValue(0);
        assertTrue(adapter.isDoubleDown());
        adapter.setUserSelectedAnswerValue(0);
        assertFalse(adapter.isDoubleDown());
        // Double-down is on again, and moving to another answer turns it off.
        adapter.setUserSelectedAnswerValue(0);
        adapter.setUserSelectedAnswerValue(2);
        assertFalse(adapter.isDoubleDown());

        // The same question, but with no double-downs left.
        QuestionAnswerListAdapter none = adapter(question("MC", -10, 30, ""), 0);
        none.setUserSelectedAnswerValue(0);
        // The row view is built inside a parent themed with the app's theme, and its double-down
        // label tells the user none are left.
        TextView label = none.getView(0, null, new FrameLayout(new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme))).findViewById(R.id.question_double_down_label);
        assertEquals("Sorry, you are out of double-downs", label.getText().toString());

        QuestionAnswerListAdapter countdown = adapter(question("MC", -10, 30, COUNTDOWN), 2);
        // On a countdown question a second tap on the same answer never turns on double-down.
        countdown.setUserSelectedAnswerValue(0);
        countdown.setUserSelectedAnswerValue(0);
        assertFalse(countdown.isDoubleDown());
        countdown.dispose();
    }

    @Test
    public void theNextQuestionFlagCountsDownOnceForAQuestionAndShowsAgainForTheNext() {
        // Each question is tied to this game, and the game holds all three questions.
        Game game = new Gson().fromJson("{'id':'g','headerColor':'#1B4F8C'}", Game.class);
        List<Question> questions = new ArrayList<>();
        for (int n = 1; n <= 3; n++) {
            // Each question gets its own id and number, has 600 s left, and so stays open for the
            // whole test.
            Question q = question("MC", -10, 600, ",'id':'q" + n + "','questionNumber':'" + n + "'");
            q.setGame(game);
            questions.add(q);
        }
        game.setQuestions(questions);
        NextQuestionFlag flag = (NextQuestionFlag) LayoutInflater.from(new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme))
                .inflate(R.layout.include_next_question_flag, null);
        // A one-element array lets the lambda count calls, since it can only capture an
        // effectively final local.
        int[] finished = {0};
        flag.setListener(() -> finished[0]++);

        // Its data loaded again halfway (every distribution fetch does), the 5 s countdown of the
        // first question ends once, on time.
        flag.loadQuestion(questions.get(0), game);
        idle(3);
        // Loading the same question again in mid-countdown must not restart it; 3 + 3 s then
        // passes the 5 s mark exactly once.
        flag.loadQuestion(questions.get(0), game);
        idle(3);
        assertEquals(1, finished[0]);
        // The flag still holds its animation after the countdown has ended.
        assertNotNull(flag.getAnimation());
        // Six more seconds pass and there is no second call.
        idle(6);
        assertEquals(1, finished[0]);

        // The next question shows the flag again, and a later one stops its countdown.
        flag.loadQuestion(questions.get(1), game);
        // Moving on to another question clears the animation and shows the flag again.
        assertNull(flag.getAnimation());
        assertEquals(View.VISIBLE, flag.getVisibility());
        flag.loadQuestion(questions.get(2), game);
        idle(6);
        // The third question arrives before the second question's countdown ends, and 6 s later
        // there has still been only the one call.
        assertEquals(1, finished[0]);
    }

    private static void idle(int seconds) {
        // Moves the paused main looper's clock forward, running every delayed post that falls due
        // within that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /** A question as the feed gives it (times in seconds from now), hydrated as the app does. */
    private static Question question(String type, int startSecs, int expirySecs, String extra) {
        // The clock is read once, so start and expiry share one base time.
        long now = System.currentTimeMillis();
        // A free-form question's only answer, "3", is what sets its correctness range.
        String answers = type.equals("FREE") ? "['3'],'answerPoints':[50]" : "['A','B','C'],'answerPoints':[10,20,30]";
        // Instant.toString writes ISO-8601 times, the form the feed's date fields are parsed from.
        Question q = new Gson().fromJson("{'id':'q','gameid':'g','questionNumber':'1','questionType':'" + type
                + "','secsToAnswer':20,'answers':" + answers + ",'startTime':'" + Instant.ofEpochMilli(now + startSecs * 1000L)
                + "','expirationTime':'" + Instant.ofEpochMilli(now + expirySecs * 1000L) + "'" + extra + "}", Question.class);
        q.hydrate();
        return q;
    }

    private UserAnswer answer(Question question, long value, boolean doubleDown, int points) {
        UserAnswer answer = new UserAnswer();
        answer.setUser(user);
        answer.setQuestion(question);
        answer.setAnswerValue(value);
        answer.setDoubleDown(doubleDown);
        answer.setPoints(points);
        // Attached to the question, the answer is what canUserStillAnswer, the point rules and the
        // returned answer's isCorrect all read.
        question.setUserAnswer(answer);
        return answer;
    }

    private static QuestionAnswerListAdapter adapter(Question question, long doubleDowns) {
        Game game = new Gson().fromJson("{'id':'g','headerColor':'#1B4F8C'}", Game.class);
        // The adapter is handed how many double-downs the user has left.
        return new QuestionAnswerListAdapter(RuntimeEnvironment.getApplication(), true, question, game, doubleDowns);
    }
}
