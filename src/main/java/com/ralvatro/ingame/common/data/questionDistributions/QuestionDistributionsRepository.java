/*
 * Puts a local and a remote distribution source behind one interface. Reads concatenate the local
 * source and then the remote one. Each distribution fetched remotely is saved to the local source
 * as it is emitted, and forceRemote goes straight to the network. Deletes and saves are forwarded
 * to both sources, local first.
 */
package com.ralvatro.ingame.common.data.questionDistributions;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.ralvatro.ingame.common.models.Question;
import com.ralvatro.ingame.common.models.QuestionDistribution;

import rx.Observable;

public class QuestionDistributionsRepository implements QuestionDistributionsDataSource {

	@NonNull
	private final QuestionDistributionsDataSource mLocalDataSource;

	@NonNull
	private final QuestionDistributionsDataSource mRemoteDataSource;

	@Nullable
	private static QuestionDistributionsRepository INSTANCE;

	private QuestionDistributionsRepository(
			@NonNull QuestionDistributionsDataSource localDataSource,
			@NonNull QuestionDistributionsDataSource remoteDataSource) {
		mLocalDataSource = localDataSource;
		mRemoteDataSource = remoteDataSource;
	}

	private Observable<QuestionDistribution> getAndSaveRemoteDistribution(@NonNull Question question) {
		return mRemoteDataSource
				.getQuestionDistribution(question)
				.doOnNext(questionDistribution -> mLocalDataSource.saveQuestionDistribution(questionDistribution));
	}

	/**
	 * The two sources are fixed by the first call; arguments passed on later calls are ignored.
	 */
	public static QuestionDistributionsRepository getInstance(
			@NonNull QuestionDistributionsDataSource localDataSource,
			@NonNull QuestionDistributionsDataSource remoteDataSource) {
		if (INSTANCE == null) {
			INSTANCE = new QuestionDistributionsRepository(localDataSource, remoteDataSource);
		}
		return INSTANCE;
	}

	private Observable<QuestionDistribution> getLocalDistribution(@NonNull Question question) {
		return mLocalDataSource
				.getQuestionDistribution(question);
	}

	@Override
	public void deleteAllQuestionDistributions() {
		mLocalDataSource.deleteAllQuestionDistributions();

		mRemoteDataSource.deleteAllQuestionDistributions();
	}

	@Override
	public Observable<QuestionDistribution> getQuestionDistribution(@NonNull Question question) {
		return getQuestionDistribution(question, false);
	}

	public Observable<QuestionDistribution> getQuestionDistribution(@NonNull Question question, boolean forceRemote) {
		if (forceRemote) {
			return getAndSaveRemoteDistribution(question);
		} else {
			// Unlike the prize repository, first takes the first emission without any filter. The
			// local source shown returns an empty Observable, so the remote result is what gets
			// emitted, including null from a failed request. If nothing is emitted at all, first
			// signals NoSuchElementException.
			return Observable.concat(getLocalDistribution(question), getAndSaveRemoteDistribution(question))
					.first();
		}
	}

	@Override
	public void saveQuestionDistribution(@NonNull QuestionDistribution questionDistribution) {
		mLocalDataSource.saveQuestionDistribution(questionDistribution);

		mRemoteDataSource.saveQuestionDistribution(questionDistribution);
	}

}
