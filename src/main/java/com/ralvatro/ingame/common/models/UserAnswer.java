/*
 * Stores one user's answer to a question as an ORMLite row and grades it against that question. An
 * answer is built from a server UserAnswerResult or through setters. setUser and setQuestion each
 * call hydrate, which fills the id only once both the user and the question are present. The id is
 * the hash of "userId|questionId", so one user and question pair maps to one row. isCorrect reads
 * the linked Question, so the question must be set before grading, either by setQuestion or by the
 * foreign auto-refresh when the row is loaded.
 */
package com.ralvatro.ingame.common.models;

import android.support.annotation.NonNull;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.ArrayList;
import java.util.List;

@DatabaseTable(tableName = "UserAnswer")
public class UserAnswer {
    public static String ID = "id";
    public static String QUESTION_ID = "questionId";
    @DatabaseField
    private long answerValue;
    @DatabaseField(id = true)
    private int id;
    /**
     * Gson maps this field to the JSON key "none", not "isDoubleDown", so the flag arrives through
     * fromUserAnswerResult, which copies it from the result.
     */
    @SerializedName("none")
    @DatabaseField
    private boolean isDoubleDown;
    @DatabaseField
    private int points;
    @DatabaseField(foreign = true, foreignAutoRefresh = true)
    private Question question;
    @DatabaseField
    private String questionId;
    @DatabaseField(foreign = true)
    private User user;

    /**
     * Only questionId is set here, not question, so hydrate leaves id at 0 until setQuestion
     * supplies the Question object.
     */
    public static UserAnswer fromUserAnswerResult(@NonNull User user, @NonNull UserAnswerResult result) {
        UserAnswer answer = new UserAnswer();
        answer.setUser(user);
        answer.setAnswerValue(result.getAnswer());
        answer.setPoints(result.getPoints());
        answer.setQuestionId(result.getQuestionId());
        answer.isDoubleDown = result.getIsDoubleDown();
        answer.hydrate();
        return answer;
    }

    public long getAnswerValue() {
        return this.answerValue;
    }

    public int getId() {
        // Needs both user and question to be non-null. A user id u and a question id q hash the
        // string "u|q", so the same pair always gives the same id.
        return (this.user.getId() + "|" + this.question.getId()).hashCode();
    }

    public int getPoints() {
        return this.points;
    }

    public Question getQuestion() {
        return this.question;
    }

    public String getQuestionId() {
        return this.questionId;
    }

    public User getUser() {
        return this.user;
    }

    public void hydrate() {
        if (this.user != null && this.question != null) {
            this.id = getId();
        }
    }

    /**
     * Returns Pending while the question has no correct value. Multichoice and countdown questions
     * need an exact match. Free response accepts any answer within the first Answer's value on
     * either side of the correct one, bounds included. All other kinds, and free response with no
     * answers, are InvalidIncorrect. With a correct value of 100 and a range of 5, answers of 95
     * and 105 are Correct and 106 is not.
     */
    public QuestionStatus isCorrect() {
        Question q = getQuestion();
        if (q.getCorrectAnswerValue() == null) {
            return QuestionStatus.Pending;
        }
        long correctAns = q.getCorrectAnswerValue();
        long userAns = getAnswerValue();
        if (q.isMultichoice() || q.isCountdown()) {
            if (userAns == correctAns) {
                return QuestionStatus.Correct;
            }
            return QuestionStatus.InvalidIncorrect;
        } else if (!q.isFreeResponse()) {
            return QuestionStatus.InvalidIncorrect;
        } else {
            List<Answer> possibles = new ArrayList<>(q.getAnswers());
            if (possibles.size() <= 0) {
                return QuestionStatus.InvalidIncorrect;
            }
            long acceptableRange = possibles.get(0).getValue();
            if (userAns < correctAns - acceptableRange || userAns > correctAns + acceptableRange) {
                return QuestionStatus.InvalidIncorrect;
            }
            return QuestionStatus.Correct;
        }
    }

    public boolean isDoubleDown() {
        return this.isDoubleDown;
    }

    public void setAnswerValue(long answerValue) {
        this.answerValue = answerValue;
    }

    public void setDoubleDown(boolean isDoubleDown) {
        this.isDoubleDown = isDoubleDown;
    }

    public void setPoints(int points) {
        this.points = points;
    }

    /**
     * Keeps questionId in step with the question and clears it when question is null, then retries
     * building the id.
     */
    public void setQuestion(Question question) {
        this.question = question;
        this.questionId = question != null ? question.getId() : null;
        hydrate();
    }

    public void setQuestionId(String questionId) {
        this.questionId = questionId;
    }

    public void setUser(User user) {
        this.user = user;
        hydrate();
    }
}
