/*
 * Stores question distributions and their value rows in the local database through two ORMLite
 * DAOs. This source only writes and clears: getQuestionDistribution always returns an empty
 * Observable, so reads fall through to whatever source follows it. Database errors are logged and
 * swallowed, so callers never see a failure.
 */
package com.ralvatro.ingame.common.data.questionDistributions;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.ralvatro.ingame.common.data.BaseLocalDataSource;
import com.ralvatro.ingame.common.data.ResourceContext;
import com.ralvatro.ingame.common.models.Question;
import com.ralvatro.ingame.common.models.QuestionDistribution;
import com.ralvatro.ingame.common.models.QuestionDistributionValue;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;
import java.util.UUID;

import rx.Observable;

import timber.log.Timber;

public class QuestionDistributionsLocalDataSource extends BaseLocalDataSource implements QuestionDistributionsDataSource {

	@NonNull
	private final Dao<QuestionDistribution, UUID> dao;

	@NonNull
	private final Dao<QuestionDistributionValue, UUID> valueDao;

	@Nullable
	private static QuestionDistributionsLocalDataSource INSTANCE;

	private QuestionDistributionsLocalDataSource(@NonNull ResourceContext resourceContext) {
		super(resourceContext);
		dao = db.getQuestionDistributionDao();
		valueDao = db.getQuestionDistributionValueDao();
	}

	/**
	 * First deletes the value rows whose DISTRIBUTION_ID matches the distribution, then the
	 * distribution row with that ID. Both deletes share one try block, so if the first one throws,
	 * the second is skipped.
	 */
	private void deleteQuestionDistribution(@NonNull QuestionDistribution questionDistribution) {
		try {
			DeleteBuilder<QuestionDistributionValue, UUID> deleteBuilder = valueDao.deleteBuilder();
			Where<QuestionDistributionValue, UUID> where = deleteBuilder.where();
			where.eq(QuestionDistributionValue.DISTRIBUTION_ID, questionDistribution.getId());
			valueDao.delete(deleteBuilder.prepare());

			DeleteBuilder<QuestionDistribution, UUID> deleteBuilder2 = dao.deleteBuilder();
			Where<QuestionDistribution, UUID> where2 = deleteBuilder2.where();
			where2.eq(QuestionDistribution.ID, questionDistribution.getId());
			dao.delete(deleteBuilder2.prepare());
		} catch (SQLException e) {
			Timber.e(e.getMessage());
		}
	}

	public static void destroyInstance() {
		INSTANCE = null;
	}

	/**
	 * Builds the instance once; later calls return it regardless of their argument until
	 * destroyInstance clears it.
	 */
	public static QuestionDistributionsLocalDataSource getInstance(@NonNull ResourceContext resourceContext) {
		if (INSTANCE == null) {
			INSTANCE = new QuestionDistributionsLocalDataSource(resourceContext);
		}
		return INSTANCE;
	}

	@Override
	public void deleteAllQuestionDistributions() {
		try {
			// Clears the distribution table before the value table; if the first clear throws, the
			// value table is left untouched.
			TableUtils.clearTable(dao.getConnectionSource(), QuestionDistribution.class);
			TableUtils.clearTable(valueDao.getConnectionSource(), QuestionDistributionValue.class);
		} catch (SQLException e) {
			Timber.e(e.getMessage());
		}
	}

	@Override
	public Observable<QuestionDistribution> getQuestionDistribution(@NonNull Question question) {
		// Distributions are never loaded from the local cache
		return Observable.empty();
	}

	@Override
	public void saveQuestionDistribution(@NonNull QuestionDistribution questionDistribution) {
		try {
			// createOrUpdate inserts the distribution or overwrites the row with the same UUID;
			// this method makes no call on valueDao.
			dao.createOrUpdate(questionDistribution);
		} catch (SQLException e) {
			Timber.e(e.getMessage());
		}
	}

}
