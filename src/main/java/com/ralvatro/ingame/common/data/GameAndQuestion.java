/*
 * Holds a game and a question, set once at construction, so that one zip result can carry both
 * into handleQuestionAnswered, together with the DataManager that created it.
 */
package com.ralvatro.ingame.common.data;

import com.ralvatro.ingame.common.models.Game;
import com.ralvatro.ingame.common.models.Question;

class GameAndQuestion {
    private Game game;
    private Question question;

    final DataManager dataManager;

    public Game getGame() {
        return game;
    }

    public Question getQuestion() {
        return question;
    }

    GameAndQuestion(DataManager dataManager, Game game, Question question) {
        this.dataManager = dataManager;
        this.game = game;
        this.question = question;
    }
}
