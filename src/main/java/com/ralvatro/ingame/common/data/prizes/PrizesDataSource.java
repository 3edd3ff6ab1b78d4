/*
 * Contract for prize lookups and storage shared by the local, remote and repository classes; every
 * read returns an RxJava Observable, while savePrize writes synchronously and returns nothing.
 */
package com.ralvatro.ingame.common.data.prizes;

import android.support.annotation.NonNull;

import com.ralvatro.ingame.common.models.InstantWinResult;
import com.ralvatro.ingame.common.models.Prize;

import java.util.List;

import rx.Observable;

public interface PrizesDataSource {

	Observable<List<Prize>> getGamePrizes(@NonNull String gameId);

	Observable<InstantWinResult> getInstantWinResults(@NonNull String gameId, @NonNull String prizeId);

	Observable<List<Prize>> getSeasonPrizes(@NonNull String teamId, @NonNull String seasonId);

	void savePrize(@NonNull Prize prize);

}
