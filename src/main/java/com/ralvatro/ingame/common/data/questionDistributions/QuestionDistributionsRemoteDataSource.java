/*
 * Downloads a question's answer distribution over HTTP, building the URL from the question's game
 * id and its own id. The parsed result is linked to its question in both directions and hydrated
 * before it is emitted. All of this runs on a new thread for each subscription. A failed request
 * emits null instead of an error. Writes and deletes do nothing here.
 */
package com.ralvatro.ingame.common.data.questionDistributions;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.ralvatro.ingame.common.data.BaseRemoteDataSource;
import com.ralvatro.ingame.common.data.ResourceContext;
import com.ralvatro.ingame.common.data.Routes;
import com.ralvatro.ingame.common.models.Question;
import com.ralvatro.ingame.common.models.QuestionDistribution;
import com.google.gson.reflect.TypeToken;
import com.rxandroidnetworking.RxAndroidNetworking;

import java.util.ArrayList;

import rx.Observable;
import rx.schedulers.Schedulers;

public class QuestionDistributionsRemoteDataSource extends BaseRemoteDataSource implements QuestionDistributionsDataSource {

	@Nullable
	private static QuestionDistributionsRemoteDataSource INSTANCE;

	private QuestionDistributionsRemoteDataSource(@NonNull final ResourceContext resourceContext) {
		super(resourceContext);
	}

	public static void destroyInstance() {
		INSTANCE = null;
	}

	public static QuestionDistributionsRemoteDataSource getInstance(@NonNull final ResourceContext resourceContext) {

		if (INSTANCE == null) {
			INSTANCE = new QuestionDistributionsRemoteDataSource(resourceContext);
		}
		return INSTANCE;
	}

	@Override
	public void deleteAllQuestionDistributions() {
		// unsupported
	}

	@Override
	public Observable<QuestionDistribution> getQuestionDistribution(@NonNull final Question question) {

		// Requires question.getGame() to be non-null; each placeholder in the route template is
		// replaced wherever it appears.
		String url = DATA_BASE_URL + Routes.QuestionDistribution
				.replace(Routes.Params.GameId, question.getGame().getId())
				.replace(Routes.Params.QuestionId, question.getId());
		Observable<QuestionDistribution> response = RxAndroidNetworking
				.get(url).build()
				.getParseObservable(new TypeToken<QuestionDistribution>() {
				});

		// Link the distribution to its question; emit null if the request fails
		return response
				.map(questionDistribution -> {
					questionDistribution.setQuestion(question);
					// The distribution field is reset to a new empty list before hydrate is
					// called, replacing any list parsed into it from the response.
					questionDistribution.setDistribution(new ArrayList<>());
					questionDistribution.hydrate();

					// This mutates the caller's Question object, and it does so on the
					// subscription thread rather than the caller's thread.
					question.setDistribution(questionDistribution);

					return questionDistribution;
				})
				.onErrorReturn(throwable -> null)
				.subscribeOn(Schedulers.newThread());
	}

	@Override
	public void saveQuestionDistribution(@NonNull QuestionDistribution questionDistribution) {
		// unsupported on remote data source
	}

}
