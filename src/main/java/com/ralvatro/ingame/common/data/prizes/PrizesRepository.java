/*
 * Puts a local and a remote prize source behind one interface as a cache-first repository. Reads
 * try the local database first and fall back to the network. Every list fetched remotely is
 * written into the local source one prize at a time before subscribers receive it. A forceRemote
 * flag skips the cache. Instant-win results always come from the remote source, and saves go only
 * to the local one.
 */
package com.ralvatro.ingame.common.data.prizes;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.ralvatro.ingame.common.models.InstantWinResult;
import com.ralvatro.ingame.common.models.Prize;

import java.util.List;

import rx.Observable;

public class PrizesRepository implements PrizesDataSource {

	@NonNull
	private final PrizesDataSource mLocalDataSource;

	@NonNull
	private final PrizesDataSource mRemoteDataSource;

	@Nullable
	private static PrizesRepository INSTANCE;

	private PrizesRepository(@NonNull PrizesDataSource localDataSource, @NonNull PrizesDataSource remoteDataSource) {
		mLocalDataSource = localDataSource;
		mRemoteDataSource = remoteDataSource;
	}

	public static void destroyInstance() {
		INSTANCE = null;
	}

	/**
	 * doOnNext saves each prize as a side effect while the list is being emitted, so the cache is
	 * filled before subscribers see the result; an empty list saves nothing.
	 */
	private Observable<List<Prize>> getAndSaveRemoteGamePrizes(@NonNull String gameId) {
		return mRemoteDataSource
				.getGamePrizes(gameId)
				.doOnNext(prizes -> {
					for (Prize prize : prizes) {
						mLocalDataSource.savePrize(prize);
					}
				});
	}

	private Observable<List<Prize>> getAndSaveRemoteSeasonPrizes(@NonNull String teamId, @NonNull String seasonId) {
		return mRemoteDataSource
				.getSeasonPrizes(teamId, seasonId)
				.doOnNext(prizes -> {
					for (Prize prize : prizes) {
						mLocalDataSource.savePrize(prize);
					}
				});
	}

	/**
	 * The two sources are fixed by the first call; later arguments are ignored until
	 * destroyInstance resets the instance.
	 */
	public static PrizesRepository getInstance(@NonNull PrizesDataSource localDataSource, @NonNull PrizesDataSource remoteDataSource) {
		if (INSTANCE == null) {
			INSTANCE = new PrizesRepository(localDataSource, remoteDataSource);
		}
		return INSTANCE;
	}

	private Observable<List<Prize>> getLocalGamePrizes(@NonNull String gameId) {
		return mLocalDataSource
				.getGamePrizes(gameId);
	}

	private Observable<List<Prize>> getLocalSeasonPrizes(@NonNull String teamId, @NonNull String seasonId) {
		return mLocalDataSource
				.getSeasonPrizes(teamId, seasonId);
	}

	@Override
	public Observable<List<Prize>> getGamePrizes(@NonNull String gameId) {
		return getGamePrizes(gameId, false);
	}

	public Observable<List<Prize>> getGamePrizes(@NonNull String gameId, boolean forceRemote) {
		if (forceRemote) {
			return getAndSaveRemoteGamePrizes(gameId);
		} else {
			// concat subscribes to the remote observable only after the local one completes, and
			// first stops at the first nonempty list, so a cache hit never subscribes to the
			// network request. For example, if local emits an empty list and remote returns three
			// prizes, those three are saved and emitted; if both lists are empty, first signals
			// NoSuchElementException.
			return Observable.concat(getLocalGamePrizes(gameId), getAndSaveRemoteGamePrizes(gameId))
					.first(prizes -> !prizes.isEmpty());
		}
	}

	@Override
	public Observable<InstantWinResult> getInstantWinResults(@NonNull String gameId, @NonNull String prizeId) {
		return mRemoteDataSource.getInstantWinResults(gameId, prizeId);
	}

	@Override
	public Observable<List<Prize>> getSeasonPrizes(@NonNull String teamId, @NonNull String seasonId) {
		return getSeasonPrizes(teamId, seasonId, false);
	}

	public Observable<List<Prize>> getSeasonPrizes(@NonNull String teamId, @NonNull String seasonId, boolean forceRemote) {
		if (forceRemote) {
			return getAndSaveRemoteSeasonPrizes(teamId, seasonId);
		} else {
			return Observable.concat(getLocalSeasonPrizes(teamId, seasonId), getAndSaveRemoteSeasonPrizes(teamId, seasonId))
					.first(prizes -> !prizes.isEmpty());
		}
	}

	@Override
	public void savePrize(@NonNull Prize prize) {
		mLocalDataSource.savePrize(prize);
	}
	
}
