/*
 * Keeps games in an ORMLite table reached through the context's database, and keeps per-game
 * themes, the active game and completion markers in the context's AppData. Reads query the table
 * synchronously when the method is called and wrap the result in an observable. A SQLException is
 * logged and becomes an empty observable, not an error.
 */
package com.ralvatro.ingame.common.data.games;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.ralvatro.ingame.common.data.AppData;
import com.ralvatro.ingame.common.data.ResourceContext;
import com.ralvatro.ingame.common.models.Game;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.SelectArg;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;
import java.util.List;

import rx.Observable;

import timber.log.Timber;

public class GamesLocalDataSource implements GamesDataSource {

    @Nullable
    private static GamesLocalDataSource INSTANCE = null;

    /**
     * DAO for the game table, keyed by the game's string id.
     */
    private Dao<Game, String> dao;
    private AppData appData;

    private GamesLocalDataSource(@NonNull ResourceContext context) {
        this.dao = context.getDb().getGameDao();
        this.appData = context.getAppData();
    }

    /**
     * Creates the instance on the first call only, taking the DAO and AppData from that context;
     * contexts passed later are ignored.
     */
    public static GamesLocalDataSource getInstance(@NonNull ResourceContext context) {
        if (INSTANCE == null) {
            INSTANCE = new GamesLocalDataSource(context);
        }
        return INSTANCE;
    }

    public static void destroyInstance() {
        INSTANCE = null;
    }

    @Override
    public Observable<List<Game>> getGames() {
        try {
            List<Game> games = dao.queryForAll();
            return Observable.just(games);
        } catch (SQLException e) {
            Timber.e(e.getMessage());
            return Observable.empty();
        }
    }

    /**
     * The LIKE pattern wraps the id in % wildcards, so any game whose stored channels value
     * contains the id as a substring matches. SelectArg binds the pattern as a query parameter
     * instead of pasting it into the SQL.
     */
    @Override
    public Observable<List<Game>> getGamesForChannel(@NonNull String channelId) {
        try {
            QueryBuilder<Game, String> queryBuilder = dao.queryBuilder();
            Where<Game, String> where = queryBuilder.where();
            where.like(Game.CHANNELS, new SelectArg("%" + channelId + "%"));
            PreparedQuery<Game> preparedQuery = queryBuilder.prepare();
            List<Game> games = dao.query(preparedQuery);
            return Observable.just(games);
        } catch (SQLException e) {
            Timber.e(e.getMessage());
            return Observable.empty();
        }
    }

    @Override
    public Observable<Game> getGame(@NonNull String gameId) {
        try {
            // A game that is not stored completes empty, so a caller falls through to the next
            // source.
            Game game = dao.queryForId(gameId);
            return game == null ? Observable.<Game>empty() : Observable.just(game);
        } catch (SQLException e) {
            Timber.e(e.getMessage());
            return Observable.empty();
        }
    }

    /**
     * syncChannels runs before the write, so whatever it changes on the game is part of the stored
     * row. The theme goes to AppData before the write is attempted, so it stays saved even when
     * createOrUpdate fails. createOrUpdate inserts a new row or replaces the row with the same id.
     */
    @Override
    public void saveGame(@NonNull Game game) {
        game.syncChannels();
        appData.setGameTheme(game.getId(), game.getTheme());
        try {
            dao.createOrUpdate(game);
        } catch (SQLException e) {
            Timber.e(e.getMessage());
        }

    }

    /**
     * Removes every row but keeps the table itself.
     */
    @Override
    public void deleteAllGames() {
        try {
            TableUtils.clearTable(dao.getConnectionSource(), Game.class);
        } catch (SQLException e) {
            Timber.e(e.getMessage());
        }
    }

    /**
     * AppData changes only when the requested state differs from the current one. removeActiveGame
     * takes no id, so it runs only when this game is the active one and cannot clear a different
     * game. The game is emitted unchanged.
     */
    @Override
    public Observable<Game> setActiveState(@NonNull Game game, boolean active) {
        if (active && !appData.isActiveGame(game.getId())) {
            appData.setActiveGame(game.getId());
        } else if (!active && appData.isActiveGame(game.getId())) {
            appData.removeActiveGame();
        }
        return Observable.just(game);
    }

    @Override
    public Observable<Game> setIsCompleted(@NonNull Game game) {
        appData.setGameAsCompleted(game.getId());
        return Observable.just(game);
    }
}
