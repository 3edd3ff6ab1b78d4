/*
 * Checks three model rules against Robolectric's application and the shared AppData instance: how
 * Game.getGameState picks Pregame, Active or Complete from the game's questions, answers, start
 * time and completed set; the order ActiveGamesListAdapter gives a list of games; and exact
 * channel matching in Game. The helpers set each game's start time as an offset from now in
 * milliseconds and each question's expiry as an offset in seconds, so every case rests on relative
 * time rather than fixed dates.
 */
package com.ralvatro.ingame.games;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;
import com.ralvatro.ingame.common.data.AppData;
import com.ralvatro.ingame.common.models.Game;
import com.ralvatro.ingame.common.models.Question;
import com.ralvatro.ingame.common.models.UserAnswer;
import com.ralvatro.ingame.games.adapters.ActiveGamesListAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rules the channel and games jobs rest on: a game's state, the games list order, the channel filter. */
@RunWith(RobolectricTestRunner.class)
public class GamesRulesTest {
    /**
     * One hour in milliseconds, the unit for every start offset passed to game().
     */
    private static final long HOUR = 3600000L;
    private final AppData appData = AppData.getInstance(RuntimeEnvironment.getApplication());

    @Test
    public void gameStateFollowsCompletionQuestionsAndActiveTime() {
        // The game starts an hour from now, so with no questions it stays in pregame whether the
        // list is null or empty.
        Game game = game("g1", HOUR, false);
        game.setQuestions(null);
        assertEquals(Game.GameState.Pregame, game.getGameState());
        game.setQuestions(new ArrayList<>());
        assertEquals(Game.GameState.Pregame, game.getGameState());
        game.setGameActiveTime(null);
        assertEquals(Game.GameState.Pregame, game.getGameState());
        // Once the start time is an hour past, the same game with no questions counts as active.
        game.setGameActiveTime(new Date(System.currentTimeMillis() - HOUR));
        assertEquals(Game.GameState.Active, game.getGameState());

        // Only unanswered anytime questions leave a game that has not started in pregame.
        game.setGameActiveTime(new Date(System.currentTimeMillis() + HOUR));
        // Ten minutes left is the anytime case; the 20-second question two steps on is expected
        // not to hold the game in pregame even though it is unanswered.
        Question anytime = question("q1", 10 * 60);
        game.setQuestions(new ArrayList<>(Arrays.asList(anytime)));
        assertEquals(Game.GameState.Pregame, game.getGameState());
        UserAnswer answer = new UserAnswer();
        answer.setQuestionId("q1");
        // The answer carries the app's own user as well as the question id.
        answer.setUser(appData.getUser());
        anytime.setUserAnswer(answer);
        assertEquals(Game.GameState.Active, game.getGameState());
        game.setQuestions(new ArrayList<>(Arrays.asList(question("q2", 20))));
        assertEquals(Game.GameState.Active, game.getGameState());

        // Marking the id completed in AppData outranks the active state reached above.
        appData.setGameAsCompleted("g1");
        assertEquals(Game.GameState.Complete, game.getGameState());
    }

    @Test
    public void gamesListPutsActiveThenSubscribedThenCurrentByTimeThenFutureThenCompleted() {
        // Start offsets are 5 h ago for completed, 30 min ahead for future but flagged as a future
        // game, then 1 h, 2 h, 4 h and 5 h; the expected order puts active and subscribed first
        // though they start last, sorts the rest by start time, and sends the flagged game after
        // them though it starts soonest.
        List<Game> games = new ArrayList<>(Arrays.asList(game("completed", -5 * HOUR, false),
                game("future", HOUR / 2, true), game("later", 2 * HOUR, false), game("earlier", HOUR, false),
                game("subscribed", 4 * HOUR, false), game("active", 5 * HOUR, false)));
        appData.setGameAsCompleted("completed");
        appData.setActiveGame("active");
        appData.addSubscribedGame("subscribed");

        ActiveGamesListAdapter adapter = new ActiveGamesListAdapter(RuntimeEnvironment.getApplication(), games);
        List<String> order = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) order.add(adapter.getItem(i).getId());
        assertEquals(Arrays.asList("active", "subscribed", "earlier", "later", "future", "completed"), order);
    }

    @Test
    public void aGameIsPartOfEachChannelItNamesExactly() {
        // Gson fills the fields without calling setters, so membership stays false until
        // syncChannels runs.
        Game game = new Gson().fromJson("{\"id\":\"g1\",\"channels\":[\"ch-main\",\"ch-golf\"]}", Game.class);
        assertFalse(game.isPartOfChannel("ch-main"));
        game.syncChannels();
        assertTrue(game.isPartOfChannel("ch-main"));
        assertTrue(game.isPartOfChannel("ch-golf"));
        // Neither a prefix of one id nor the comma-joined list matches; membership is by whole id.
        assertFalse(game.isPartOfChannel("ch"));
        assertFalse(game.isPartOfChannel("ch-main,ch-golf"));
    }

    /**
     * startsIn is milliseconds from now; a negative value means the game has already started.
     */
    private static Game game(String id, long startsIn, boolean future) {
        Game game = new Game();
        game.setId(id);
        game.setGameActiveTime(new Date(System.currentTimeMillis() + startsIn));
        game.setIsFutureGame(future);
        return game;
    }

    /**
     * Expiry is secondsLeft from now, while the answer window is fixed at 20 seconds whatever
     * secondsLeft is.
     */
    private static Question question(String id, int secondsLeft) {
        Question question = new Question();
        question.setId(id);
        question.setSecsToAnswer(20);
        question.setExpirationTime(new Date(System.currentTimeMillis() + secondsLeft * 1000L));
        return question;
    }
}
