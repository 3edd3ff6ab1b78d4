/*
 * Contract for user answer sources: createUserAnswer submits an answer for a question and emits
 * the result, the lookup finds the answer stored for one question, and saves and deletes return
 * nothing.
 */
package com.ralvatro.ingame.common.data.userAnswers;

import android.support.annotation.NonNull;

import com.ralvatro.ingame.common.models.Question;
import com.ralvatro.ingame.common.models.UserAnswer;

import java.util.List;

import rx.Observable;

public interface UserAnswersDataSource {
    Observable<UserAnswer> createUserAnswer(@NonNull UserAnswer answer, @NonNull Question question);
    void deleteAllUserAnswers();
    Observable<UserAnswer> getUserAnswerForQuestion(@NonNull String questionId);
    void saveUserAnswer(@NonNull UserAnswer userAnswer);
    void saveUserAnswers(@NonNull List<UserAnswer> userAnswers);
}
