/*
 * Fetches game prizes, season prizes and instant-win results over HTTP with RxAndroidNetworking,
 * parsing JSON into model classes through Gson type tokens. Leaderboard responses are flattened
 * into a single Prize list, and each prize is tagged with a type string and hydrated before it is
 * returned. Each subscription runs its request on a new thread. Failures never reach subscribers
 * as errors: the list calls emit an empty list and the instant-win call emits null. savePrize does
 * nothing here.
 */
package com.ralvatro.ingame.common.data.prizes;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.ralvatro.ingame.common.data.BaseRemoteDataSource;
import com.ralvatro.ingame.common.data.ResourceContext;
import com.ralvatro.ingame.common.data.Routes;
import com.ralvatro.ingame.common.models.GameLeaderboard;
import com.ralvatro.ingame.common.models.InstantWinResult;
import com.ralvatro.ingame.common.models.Prize;
import com.ralvatro.ingame.common.models.SeasonLeaderboard;
import com.google.gson.reflect.TypeToken;
import com.rxandroidnetworking.RxAndroidNetworking;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.schedulers.Schedulers;

public class PrizesRemoteDataSource extends BaseRemoteDataSource implements PrizesDataSource {

	@Nullable
	private static PrizesRemoteDataSource INSTANCE;

	private PrizesRemoteDataSource(@NonNull final ResourceContext resourceContext) {
		super(resourceContext);
	}

	/**
	 * Creates the instance on the first call; after that the argument is ignored and the same
	 * object is returned.
	 */
	public static PrizesRemoteDataSource getInstance(@NonNull final ResourceContext resourceContext) {
		if (INSTANCE == null) {
			INSTANCE = new PrizesRemoteDataSource(resourceContext);
		}
		return INSTANCE;
	}

	@Override
	public Observable<List<Prize>> getGamePrizes(@NonNull String gameId) {
		// String.replace swaps every occurrence of the game id placeholder in the route template
		// before the result is appended to the base URL.
		String url = DATA_BASE_URL + Routes.PrizeGame.replace(Routes.Params.GameId, gameId);
		Observable<GameLeaderboard> response = RxAndroidNetworking

				.// build a request
						get(url).build()

				.// return an observable of the expected type
						getParseObservable(new TypeToken<GameLeaderboard>() {
						});

		// Return a list of Prizes, even if there are no results
		return response
				.map(leaderBoard -> {
					// Instant wins are added before prizeboard entries, so callers see them first;
					// either section may be null in the response, and a null section is skipped.
					List<Prize> results = new ArrayList<>();
					if (leaderBoard.getInstantWins() != null) {
						for (Prize prize : leaderBoard.getInstantWins()) {
							prize.setPrizeType("instant");
							// Each instant win is treated as a single prize with no last-place
							// tie, overriding whatever values the response held.
							prize.setCount(1);
							prize.setTieInLastPlace(false);
							prize.hydrate();
							results.add(prize);
						}
					}
					if (leaderBoard.getPrizeboard() != null) {
						for (Prize prize : leaderBoard.getPrizeboard()) {
							prize.setPrizeType("game");
							prize.hydrate();
							results.add(prize);
						}
					}
					return results;
				})
				.onErrorReturn(throwable -> new ArrayList<>())
				.subscribeOn(Schedulers.newThread());
	}

	@Override
	public Observable<InstantWinResult> getInstantWinResults(@NonNull String gameId, @NonNull String prizeId) {
		// The two placeholders are substituted in turn, the game id first and then the prize id.
		String url = DATA_BASE_URL + Routes.PrizeInstantWin.replace(Routes.Params.GameId, gameId).replace(Routes.Params.PrizeId, prizeId);
		Observable<InstantWinResult> observable = RxAndroidNetworking

				.// build a request
						get(url).build()

				.// return an observable of the expected type
						getParseObservable(new TypeToken<InstantWinResult>() {
						});

		// Emit null if the request fails
		return observable
				.onErrorReturn(throwable -> null)
				.subscribeOn(Schedulers.newThread());
	}

	@Override
	public Observable<List<Prize>> getSeasonPrizes(@NonNull String teamId, @NonNull String seasonId) {
		String url = DATA_BASE_URL + Routes.PrizeSeason.replace(Routes.Params.TeamId, teamId).replace(Routes.Params.SeasonId, seasonId);
		Observable<SeasonLeaderboard> response = RxAndroidNetworking

				.// build a request
						get(url).build()

				.// return an observable of the expected type
						getParseObservable(new TypeToken<SeasonLeaderboard>() {
						});

		// Return a list of Prizes, even if there are no results
		return response
				.map(leaderBoard -> {
					List<Prize> results = new ArrayList<>();
					if (leaderBoard.getPrizeboard() != null) {
						for (Prize prize : leaderBoard.getPrizeboard()) {
							// Season prizes only have their type set; their count and tie flags
							// stay as parsed.
							prize.setPrizeType("season");
							prize.hydrate();
							results.add(prize);
						}
					}
					return results;
				})
				.onErrorReturn(throwable -> new ArrayList<>())
				.subscribeOn(Schedulers.newThread());
	}

	@Override
	public void savePrize(@NonNull Prize prize) {
		// unsupported on remote data source
	}

}
