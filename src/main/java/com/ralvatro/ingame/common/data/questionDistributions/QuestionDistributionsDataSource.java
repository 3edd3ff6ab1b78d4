/*
 * Contract for loading a question's answer distribution and for storing or clearing cached
 * distributions; lookups return RxJava Observables and writes are synchronous.
 */
package com.ralvatro.ingame.common.data.questionDistributions;

import android.support.annotation.NonNull;

import com.ralvatro.ingame.common.models.Question;
import com.ralvatro.ingame.common.models.QuestionDistribution;

import rx.Observable;

public interface QuestionDistributionsDataSource {

	void deleteAllQuestionDistributions();

	Observable<QuestionDistribution> getQuestionDistribution(@NonNull Question question);

	void saveQuestionDistribution(@NonNull QuestionDistribution questionDistribution);
	
}
