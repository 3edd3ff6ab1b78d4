/*
 * Gson target for one graded answer from the server, read by UserAnswer.fromUserAnswerResult. The
 * question id arrives under the all-lowercase key "questionid". Any field whose key is absent
 * stays at its Java default of 0, false or null.
 */
package com.ralvatro.ingame.common.models;

import com.google.gson.annotations.SerializedName;

public class UserAnswerResult {
    @SerializedName("answer")
    private long answer;
    @SerializedName("isDoubleDown")
    private boolean isDoubleDown;
    @SerializedName("points")
    private int points;
    @SerializedName("questionid")
    private String questionId;

    public long getAnswer() {
        return this.answer;
    }

    public boolean getIsDoubleDown() {
        return this.isDoubleDown;
    }

    public int getPoints() {
        return this.points;
    }

    public String getQuestionId() {
        return this.questionId;
    }

    public void setAnswer(long answer) {
        this.answer = answer;
    }

    public void setIsDoubleDown(boolean isDoubleDown) {
        this.isDoubleDown = isDoubleDown;
    }

    public void setPoints(int points) {
        this.points = points;
    }

    public void setQuestionId(String questionId) {
        this.questionId = questionId;
    }
}
