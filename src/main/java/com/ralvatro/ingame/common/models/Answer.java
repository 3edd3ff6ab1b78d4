/*
 * Stores one answer option for a question as an OrmLite row, linked to its game and question, with
 * an id derived from the question id and the answer position rather than assigned.
 */
package com.ralvatro.ingame.common.models;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "Answer")
public class Answer {

    static public String QUESTION_ID = "question_id";

    @DatabaseField(id = true)
    private int id;

    @DatabaseField
    private int answerIndex;

    /**
     * foreignAutoRefresh makes OrmLite load the linked Game when this row is read.
     */
    @DatabaseField(foreign = true, foreignAutoRefresh = true)
    private Game game;

    @DatabaseField
    private int points;

    @DatabaseField(foreign = true, foreignAutoRefresh = true)
    private Question question;

    @DatabaseField
    private String text;

    @DatabaseField
    private Long value;

    public int getAnswerIndex() {
        return answerIndex;
    }

    public Game getGame() {
        return game;
    }

    public int getId() {
        // Throws if question is null; for question id 12 and index 3 it returns the hash of the
        // string "12|3".
        return (getQuestion().getId() + "|" + getAnswerIndex()).hashCode();
    }

    public int getPoints() {
        return points;
    }

    public Question getQuestion() {
        return question;
    }

    public String getText() {
        return text;
    }

    public Long getValue() {
        return value;
    }

    public void hydrate() {
        // Copies the derived value into the stored id column, so it must run after question and
        // answerIndex are set.
        id = getId();
    }

    public void setAnswerIndex(int answerIndex) {
        this.answerIndex = answerIndex;
    }

    public void setGame(Game game) {
        this.game = game;
    }

    public void setPoints(int points) {
        this.points = points;
    }

    public void setQuestion(Question question) {
        this.question = question;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setValue(Long value) {
        this.value = value;
    }
}
