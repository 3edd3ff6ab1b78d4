/*
 * Routes user answer calls between a local and a remote source: new answers are sent remotely and
 * stored locally when the remote call emits, lookups try local then remote, and saves and deletes
 * reach both. The first instance created keeps its sources for later calls.
 */
package com.ralvatro.ingame.common.data.userAnswers;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.ralvatro.ingame.common.models.Question;
import com.ralvatro.ingame.common.models.UserAnswer;

import java.util.List;

import rx.Observable;

public class UserAnswersRepository implements UserAnswersDataSource {
    @Nullable
    private static UserAnswersRepository INSTANCE = null;

    @NonNull
    private final UserAnswersDataSource mLocalDataSource;

    @NonNull
    private final UserAnswersDataSource mRemoteDataSource;

    private UserAnswersRepository(@NonNull UserAnswersDataSource localDataSource,
                                  @NonNull UserAnswersDataSource remoteDataSource) {
        mLocalDataSource = localDataSource;
        mRemoteDataSource = remoteDataSource;
    }

    public static UserAnswersRepository getInstance(@NonNull UserAnswersDataSource localDataSource,
                                                    @NonNull UserAnswersDataSource remoteDataSource) {
        if (INSTANCE == null) {
            INSTANCE = new UserAnswersRepository(localDataSource, remoteDataSource);
        }

        return INSTANCE;
    }

    @Override
    public Observable<UserAnswer> createUserAnswer(@NonNull UserAnswer answer, @NonNull Question question) {
        // Each item the remote call emits is saved locally before it reaches the subscriber, and
        // nothing is saved unless the returned observable is subscribed.
        return mRemoteDataSource.createUserAnswer(answer, question)
                .doOnNext(updatedAnswer -> mLocalDataSource.saveUserAnswer(updatedAnswer));
    }

    @Override
    public void deleteAllUserAnswers() {
        mLocalDataSource.deleteAllUserAnswers();
        mRemoteDataSource.deleteAllUserAnswers();
    }

    @Override
    public Observable<UserAnswer> getUserAnswerForQuestion(@NonNull String questionId) {
        // The local source emits an item whenever its query succeeds, even with no match, so the
        // remote source, which completes empty, is reached only after a local query error; first
        // then signals NoSuchElementException.
        return Observable.concat(mLocalDataSource.getUserAnswerForQuestion(questionId),
                mRemoteDataSource.getUserAnswerForQuestion(questionId))
                .first();
    }

    @Override
    public void saveUserAnswer(@NonNull UserAnswer userAnswer) {
        mLocalDataSource.saveUserAnswer(userAnswer);
        mRemoteDataSource.saveUserAnswer(userAnswer);
    }

    @Override
    public void saveUserAnswers(@NonNull List<UserAnswer> userAnswers) {
        mLocalDataSource.saveUserAnswers(userAnswers);
        mRemoteDataSource.saveUserAnswers(userAnswers);
    }
}
