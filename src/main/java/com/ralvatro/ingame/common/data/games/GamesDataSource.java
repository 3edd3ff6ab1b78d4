/*
 * Contract for reading games in full, by channel or by id, saving and clearing them, and marking a
 * game active or completed, each mark returning the game as an observable.
 */
package com.ralvatro.ingame.common.data.games;

import android.support.annotation.NonNull;

import com.ralvatro.ingame.common.models.Game;

import java.util.List;

import rx.Observable;

public interface GamesDataSource {

    Observable<List<Game>> getGames();

    Observable<List<Game>> getGamesForChannel(String channelId);

    Observable<Game> getGame(String gameId);

    void saveGame(Game game);

    void deleteAllGames();

    Observable<Game> setActiveState(@NonNull Game game, boolean active);

    Observable<Game> setIsCompleted(@NonNull Game game);

}
