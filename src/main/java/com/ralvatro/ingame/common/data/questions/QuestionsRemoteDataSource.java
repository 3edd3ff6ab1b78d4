/*
 * Reads questions from the backend over HTTP with RxAndroidNetworking, parsing JSON through a Gson
 * type token and subscribing on a new thread. Network and parse errors are turned into ordinary
 * emissions rather than errors. Writes, deletes and revocation do nothing here, so only the local
 * side persists anything.
 */
package com.ralvatro.ingame.common.data.questions;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.ralvatro.ingame.common.data.BaseRemoteDataSource;
import com.ralvatro.ingame.common.data.ResourceContext;
import com.ralvatro.ingame.common.data.Routes;
import com.ralvatro.ingame.common.models.Question;
import com.google.gson.reflect.TypeToken;
import com.rxandroidnetworking.RxAndroidNetworking;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.schedulers.Schedulers;

public class QuestionsRemoteDataSource extends BaseRemoteDataSource implements QuestionsDataSource {
    @Nullable
    private static QuestionsRemoteDataSource INSTANCE = null;

    private QuestionsRemoteDataSource(@NonNull ResourceContext context) {
        super(context);
    }

    public static void destroyInstance() {
        INSTANCE = null;
    }

    public static QuestionsRemoteDataSource getInstance(@NonNull ResourceContext context) {
        if (INSTANCE == null) {
            INSTANCE = new QuestionsRemoteDataSource(context);
        }
        return INSTANCE;
    }

    @Override
    public void deleteAllQuestions() {
        // Do nothing.
    }

    @Override
    public Observable<List<Question>> getGameQuestions(@NonNull String gameId) {
        // String.replace swaps every occurrence of the game id placeholder in the route template,
        // and the result is appended to DATA_BASE_URL.
        String route = Routes.Questions.replace(Routes.Params.GameId, gameId);
        // A failed request emits an empty list, so subscribers see the same result as a game with
        // no questions.
        return RxAndroidNetworking.get(DATA_BASE_URL + route)
                .build()
                .getParseObservable(new TypeToken<List<Question>>(){})
                .flatMap(questions -> Observable.from(questions))
                .map(question -> {
                    // Each parsed question is hydrated one by one before toList gathers them back
                    // into a single list.
                    question.hydrate();
                    return question;
                })
                .toList()
                .onErrorReturn(e -> {return new ArrayList<Question>();})
                .subscribeOn(Schedulers.newThread());
    }

    @Override
    public Observable<Question> getQuestion(@NonNull String gameId, @NonNull String id) {
        // Both placeholders are filled before the request; on failure the observable emits null
        // instead of signalling an error.
        String route = Routes.Question.replace(Routes.Params.GameId, gameId)
                .replace(Routes.Params.QuestionId, id);
        return RxAndroidNetworking.get(DATA_BASE_URL + route)
                .build()
                .getParseObservable(new TypeToken<Question>(){})
                .onErrorReturn(e -> null)
                .subscribeOn(Schedulers.newThread());
    }

    @Override
    public Observable<Question> revokeQuestion(@NonNull String questionId) {
        // Completes with no item; revocation is applied only by the local source.
        return Observable.empty();
    }

    @Override
    public void saveQuestion(Question question) {
        // Do nothing.
    }

    @Override
    public void saveQuestions(List<Question> questions) {
        // Do nothing.
    }
}
