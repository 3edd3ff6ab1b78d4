/*
 * Outcome of a user's answer to a question, as returned by Question.getQuestionStatus.
 */
package com.ralvatro.ingame.common.models;

public enum QuestionStatus {
    InvalidIncorrect,
    Selected,
    Pending,
    Correct
}
