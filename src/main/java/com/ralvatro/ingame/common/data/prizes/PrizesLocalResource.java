/*
 * Reads and writes Prize rows through an ORMLite DAO and acts as the on-device cache for prizes.
 * Each getter runs its query as soon as it is called and wraps the resulting list in
 * Observable.just, so the database work happens on the caller's thread. Any SQLException is logged
 * and becomes either an empty Observable or a silent no-op. Instant-win results are not stored
 * here.
 */
package com.ralvatro.ingame.common.data.prizes;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.ralvatro.ingame.common.data.BaseLocalDataSource;
import com.ralvatro.ingame.common.data.ResourceContext;
import com.ralvatro.ingame.common.models.InstantWinResult;
import com.ralvatro.ingame.common.models.Prize;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.List;

import rx.Observable;

import timber.log.Timber;

public class PrizesLocalResource extends BaseLocalDataSource implements PrizesDataSource {

	@NonNull
	private final Dao<Prize, Integer> dao;

	@Nullable
	private static PrizesLocalResource INSTANCE;

	private PrizesLocalResource(@NonNull ResourceContext resourceContext) {
		super(resourceContext);
		dao = db.getPrizeDao();
	}

	public static void destroyInstance() {
		INSTANCE = null;
	}

	/**
	 * Creates one shared instance lazily; later calls return that instance and ignore their
	 * argument until destroyInstance sets it back to null.
	 */
	public static PrizesLocalResource getInstance(@NonNull ResourceContext resourceContext) {
		if (INSTANCE == null) {
			INSTANCE = new PrizesLocalResource(resourceContext);
		}
		return INSTANCE;
	}

	@Override
	public Observable<List<Prize>> getGamePrizes(@NonNull String gameId) {
		try {
			QueryBuilder<Prize, Integer> queryBuilder = dao.queryBuilder();
			Where<Prize, Integer> where = queryBuilder.where();
			where.eq(Prize.GAME_ID, gameId);
			// The list may be empty when no rows match, and an empty list still counts as one
			// emission, unlike the Observable.empty() returned on failure.
			return Observable.just(dao.query(queryBuilder.prepare()));
		} catch (SQLException e) {
			Timber.e(e.getMessage());
		}

		return Observable.empty();
	}

	@Override
	public Observable<InstantWinResult> getInstantWinResults(@NonNull String gameId, @NonNull String prizeId) {
		// not local
		return Observable.empty();
	}

	@Override
	public Observable<List<Prize>> getSeasonPrizes(@NonNull String teamId, @NonNull String seasonId) {
		try {
			QueryBuilder<Prize, Integer> queryBuilder = dao.queryBuilder();
			Where<Prize, Integer> where = queryBuilder.where();
			where.eq(Prize.TEAM_ID, teamId).and().eq(Prize.SEASON_ID, seasonId);
			return Observable.just(dao.query(queryBuilder.prepare()));
		} catch (SQLException e) {
			Timber.e(e.getMessage());
		}

		return Observable.empty();
	}

	@Override
	public void savePrize(@NonNull Prize prize) {
		try {
			// createOrUpdate inserts a new row or overwrites the row that has the same id.
			dao.createOrUpdate(prize);
		} catch (SQLException e) {
			Timber.e(e.getMessage());
		}
	}

}
