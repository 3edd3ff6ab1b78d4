/*
 * Combines a local and a remote question source: reads try the local store first and fall back to
 * the backend, and each remote fetch is written into the local store as it passes through. A
 * forceUpdate flag skips the local read. Writes and deletes go to both sources, while revocation
 * goes to the local one only. The shared instance keeps whichever sources it was first built with.
 */
package com.ralvatro.ingame.common.data.questions;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.ralvatro.ingame.common.models.Question;

import java.util.List;

import rx.Observable;

public class QuestionsRepository implements QuestionsDataSource {

    @Nullable
    private static QuestionsRepository INSTANCE = null;

    @NonNull
    private final QuestionsDataSource mLocalDataSource;

    @NonNull
    private final QuestionsDataSource mRemoteDataSource;

    private QuestionsRepository(@NonNull QuestionsDataSource localDataSource,
                                @NonNull QuestionsDataSource remoteDataSource) {
        mLocalDataSource = localDataSource;
        mRemoteDataSource = remoteDataSource;
    }

    /**
     * Gets questions from remote data source and saves them locally.
     */
    private Observable<List<Question>> getAndSaveRemoteGameQuestions(@NonNull String gameId) {
        // The save runs inside doOnNext, so it happens only while the returned observable is
        // subscribed; a failed remote fetch arrives as an empty list and saves nothing.
        return mRemoteDataSource
                .getGameQuestions(gameId)
                .doOnNext(questions -> {
                    mLocalDataSource.saveQuestions(questions);
                });
    }

    private Observable<Question> getAndSaveRemoteQuestion(@NonNull String gameId,
                                                          @NonNull String questionId) {
        // Fetches and stores the whole game's question list, then emits the first question whose
        // id matches; if none matches, first signals an error instead of completing empty.
        return getAndSaveRemoteGameQuestions(gameId).flatMap(questions -> {
            return Observable.from(questions);
        })
        .first(q -> {
            return q.getId().equals(questionId);
        });
    }

    /**
     * Returns the single instance of this class, creating it if necessary.
     *
     * @param localDataSource  the device storage data source
     * @param remoteDataSource the backend data source
     * @return the {@link QuestionsRepository} instance
     */
    public static QuestionsRepository getInstance(@NonNull QuestionsDataSource localDataSource,
                                                  @NonNull QuestionsDataSource remoteDataSource) {
        // Arguments are ignored once an instance exists.
        if (INSTANCE == null) {
            INSTANCE = new QuestionsRepository(localDataSource, remoteDataSource);
        }
        return INSTANCE;
    }

    /**
     * Gets questions from local data source
     */
    private Observable<List<Question>> getLocalGameQuestions(@NonNull String gameId) {
        return mLocalDataSource.getGameQuestions(gameId);
    }

    private Observable<Question> getLocalQuestion(@NonNull String gameId,
                                                  @NonNull String questionId) {
        return mLocalDataSource
                .getQuestion(gameId, questionId);
    }

    @Override
    public void deleteAllQuestions() {
        mLocalDataSource.deleteAllQuestions();
        mRemoteDataSource.deleteAllQuestions();
    }

    @Override
    public Observable<List<Question>> getGameQuestions(@NonNull String gameId) {
        return getGameQuestions(gameId, false);
    }

    public Observable<List<Question>> getGameQuestions(@NonNull String gameId, boolean forceUpdate) {
        if (forceUpdate) return getAndSaveRemoteGameQuestions(gameId);
        // concat subscribes to the remote fetch only after the local source completes without an
        // item, which happens only when the local query failed, since an empty local list is still
        // an emission that first takes.
        return Observable.concat(getLocalGameQuestions(gameId), getAndSaveRemoteGameQuestions(gameId)).first();
    }

    @Override
    public Observable<Question> getQuestion(@NonNull String gameId, @NonNull String questionId) {
        return getQuestion(gameId, questionId, false);
    }

    public Observable<Question> getQuestion(@NonNull String gameId, @NonNull String questionId, boolean forceUpdate) {
        if (forceUpdate) return getAndSaveRemoteQuestion(gameId, questionId);
        // A question missing locally completes empty, so the remote path fetches the game's full
        // list, stores all of it, and picks the matching question.
        return Observable.concat(getLocalQuestion(gameId, questionId), getAndSaveRemoteQuestion(gameId, questionId)).first();
    }

    @Override
    public Observable<Question> revokeQuestion(@NonNull String questionId) {
        return mLocalDataSource.revokeQuestion(questionId);
    }

    @Override
    public void saveQuestion(@NonNull Question question) {
        mLocalDataSource.saveQuestion(question);
        mRemoteDataSource.saveQuestion(question);
    }

    @Override
    public void saveQuestions(@NonNull List<Question> questions) {
        mLocalDataSource.saveQuestions(questions);
        mRemoteDataSource.saveQuestions(questions);
    }
}
