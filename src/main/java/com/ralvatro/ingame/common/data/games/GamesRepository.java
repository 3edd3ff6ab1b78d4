/*
 * Combines a local and a remote game source. List and single-game reads try the local source, fall
 * back to the network and save what the network returns locally, while the channel read filters
 * the combined list in memory. Saves and deletes go to both sources, local first, and active or
 * completed marks go only to the local source.
 */
package com.ralvatro.ingame.common.data.games;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.ralvatro.ingame.common.models.Game;

import java.util.List;

import rx.Observable;

public class GamesRepository implements GamesDataSource {

    @Nullable
    private static GamesRepository INSTANCE;

    @NonNull
    private GamesDataSource mGamesLocalDataSource;
    @NonNull
    private GamesDataSource mGamesRemoteDataSource;

    private GamesRepository(@NonNull GamesDataSource localDataSource,
                            @NonNull GamesDataSource remoteDataSource) {
        mGamesLocalDataSource = localDataSource;
        mGamesRemoteDataSource = remoteDataSource;
    }

    /**
     * The sources are fixed by the first call; later arguments are ignored until destroyInstance
     * clears the singleton.
     */
    public static GamesRepository getInstance(@NonNull GamesDataSource localDataSource,
                                              @NonNull GamesDataSource remoteDataSource) {
        if (INSTANCE == null) {
            INSTANCE = new GamesRepository(localDataSource, remoteDataSource);
        }
        return INSTANCE;
    }

    public static void destroyInstance() {
        INSTANCE = null;
    }


    /**
     * Gets games from local data source (sqlite) unless the table is
     * empty or the data needs to force be updated, in
     * which case it uses the network.
     *
     * @param forceRemote Forces retrieval of data from a remote data source.
     * @return the first non-empty list of games.
     */
    public Observable<List<Game>> getGames(boolean forceRemote) {
        if (forceRemote) {
            return getAndSaveRemoteGames();
        } else {
            // If both sources yield only empty lists, first signals a NoSuchElementException.
            return Observable.concat(getLocalGames(), getAndSaveRemoteGames())
                    .first(games -> !games.isEmpty());
        }
    }

    /**
     * Local getGame completes empty for an unknown id, so concat then subscribes to the remote
     * lookup. first without a predicate takes whichever game arrives first and signals
     * NoSuchElementException only if neither source emits.
     */
    public Observable<Game> getGame(@NonNull String gameId, boolean forceRemote) {
        if (forceRemote) {
            return getAndSaveRemoteGame(gameId);
        } else {
            return Observable.concat(getLocalGame(gameId), getAndSaveRemoteGame(gameId))
                    .first();
        }
    }

    /**
     * Filtering runs after the fallback in getGames. A non-empty local table therefore yields an
     * empty list for a channel it has no games for, without making a request.
     */
    public Observable<List<Game>> getGamesForChannel(@NonNull String channelId, boolean forceRemote) {
        return getGames(forceRemote)
                .flatMap(games -> Observable.from(games))
                .filter(game -> game.isPartOfChannel(channelId))
                .toList();
    }

    /**
     * Each game of a remote list is saved one by one before the list reaches the subscriber, so
     * the local source already holds them when the subscriber sees the list.
     */
    private Observable<List<Game>> getAndSaveRemoteGames() {
        return mGamesRemoteDataSource
                .getGames()
                .doOnNext(games -> {
                    for (Game game:games) {
                        mGamesLocalDataSource.saveGame(game);
                    }
                });
    }


    /**
     * Same write-through as for lists, applied to a single game.
     */
    private Observable<Game> getAndSaveRemoteGame(@NonNull String gameId) {
        return mGamesRemoteDataSource.getGame(gameId)
                .doOnNext(game -> mGamesLocalDataSource.saveGame(game));
    }

    private Observable<List<Game>> getLocalGames() {
        return mGamesLocalDataSource.getGames();
    }

    private Observable<Game> getLocalGame(@NonNull String gameId) {
        return mGamesLocalDataSource.getGame(gameId);
    }

    @Override
    public Observable<List<Game>> getGames() {
        return getGames(false);
    }

    @Override
    public Observable<List<Game>> getGamesForChannel(@NonNull String channelId) {
        return getGamesForChannel(channelId, false);
    }

    @Override
    public Observable<Game> getGame(@NonNull String gameId) {
        return getGame(gameId, false);
    }

    @Override
    public void saveGame(Game game) {
        mGamesLocalDataSource.saveGame(game);
        mGamesRemoteDataSource.saveGame(game);
    }

    @Override
    public void deleteAllGames() {
        mGamesLocalDataSource.deleteAllGames();
        mGamesRemoteDataSource.deleteAllGames();
    }

    /**
     * Marks are kept only by the local source; the remote source is not consulted.
     */
    @Override
    public Observable<Game> setActiveState(@NonNull Game game, boolean active) {
        return mGamesLocalDataSource.setActiveState(game, active);
    }

    @Override
    public Observable<Game> setIsCompleted(@NonNull Game game) {
        return mGamesLocalDataSource.setIsCompleted(game);
    }
}
