/*
 * Three states a question's answer selection can take.
 */
package com.ralvatro.ingame.core;

public enum QuestionAnswerSelectState
{
    None,
    Answered,
    DoubleDown
}
