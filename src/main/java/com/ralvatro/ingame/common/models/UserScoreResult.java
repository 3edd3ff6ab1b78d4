/*
 * Gson target for a score result, read from the JSON keys "answers" and "points": total points
 * plus per-answer results.
 */
package com.ralvatro.ingame.common.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class UserScoreResult {

    @SerializedName("answers")
    private List<UserAnswerResult> answers;

    @SerializedName("points")
    private int points;

    public List<UserAnswerResult> getAnswers() {
        return answers;
    }

    public int getPoints() {
        return points;
    }

    public void setAnswers(List<UserAnswerResult> answers) {
        this.answers = answers;
    }

    public void setPoints(int points) {
        this.points = points;
    }
}
