/*
 * Contract shared by the on-device store, the backend client and the repository that combines
 * them: reads return RxJava observables of questions, while deletes and saves return nothing.
 */
package com.ralvatro.ingame.common.data.questions;

import android.support.annotation.NonNull;

import com.ralvatro.ingame.common.models.Question;

import java.util.List;

import rx.Observable;

public interface QuestionsDataSource {
    void deleteAllQuestions();
    Observable<List<Question>> getGameQuestions(@NonNull String gameId);
    Observable<Question> getQuestion(@NonNull String gameId, @NonNull String questionId);
    Observable<Question> revokeQuestion(@NonNull String questionId);
    void saveQuestion(Question question);
    void saveQuestions(List<Question> questions);
}
