/*
 * Loads every game from the same network resource as the channel list, as one ChannelResult
 * holding active, completed and future games plus channels. After parsing, completion markers and
 * channel themes are written to AppData, then the three game lists are flattened into one. The
 * per-channel and per-id lookups filter that full list, so each of them makes a fresh request.
 */
package com.ralvatro.ingame.common.data.games;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.ralvatro.ingame.common.data.AppData;
import com.ralvatro.ingame.common.data.ResourceContext;
import com.ralvatro.ingame.common.data.Routes;
import com.ralvatro.ingame.common.models.Channel;
import com.ralvatro.ingame.common.models.ChannelResult;
import com.ralvatro.ingame.common.models.Game;
import com.google.gson.reflect.TypeToken;
import com.rxandroidnetworking.RxAndroidNetworking;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.schedulers.Schedulers;

public class GamesRemoteDataSource implements GamesDataSource {

    @Nullable
    private static GamesRemoteDataSource INSTANCE;

    @NonNull
    private AppData appData;


    private GamesRemoteDataSource(@NonNull ResourceContext context) {
        this.appData = context.getAppData();
    }

    public static GamesRemoteDataSource getInstance(@NonNull ResourceContext context) {
        if (INSTANCE == null) {
            INSTANCE = new GamesRemoteDataSource(context);
        }
        return INSTANCE;
    }

    public static void destroyInstance() {
        INSTANCE = null;
    }


    /**
     * Records completed ids and channel themes in AppData and flags future games on the objects
     * themselves, then returns the same result for the next map step.
     */
    private ChannelResult processGameLists(ChannelResult result) {
        for (Game game:result.getCompletedGames()){
            appData.setGameAsCompleted(game.getId());
        }
        for (Game game:result.getFutureGames()){
            game.setIsFutureGame(true);
        }
        for (Channel channel:result.getChannels()){
            appData.setChannelTheme(channel.getChannelId(), channel.getTheme());
        }
        return result;
    }

    /**
     * Order is active games, then completed, then future; the returned list is the one
     * getActiveGames gives, with the others appended to it.
     */
    private List<Game> mergeGameLists(ChannelResult result) {
        List<Game> games = result.getActiveGames();
        games.addAll(result.getCompletedGames());
        games.addAll(result.getFutureGames());

        return games;
    }

    /**
     * processGameLists must run before merging so that future flags are already set on the objects
     * in the merged list. Any network, parse or processing error becomes an empty list.
     */
    @Override
    public Observable<List<Game>> getGames() {
        return RxAndroidNetworking.get("https://assets.example/prod/" + Routes.Channels)
                .build()
                .getParseObservable(new TypeToken<ChannelResult>() {
                })
                .subscribeOn(Schedulers.newThread())
                .map(result -> processGameLists(result))
                .map(result -> mergeGameLists(result))
                .onErrorReturn(e -> new ArrayList<>());
    }

    /**
     * toList gathers the matches into one list, which is empty when no game belongs to the
     * channel.
     */
    @Override
    public Observable<List<Game>> getGamesForChannel(@NonNull String channelId) {
        return getGames().flatMap(games -> Observable.from(games))
                .filter(game -> game.isPartOfChannel(channelId))
                .toList()
                .onErrorReturn(e -> new ArrayList<>());
    }

    /**
     * first takes the earliest game with that id in merged order, so an active game wins over a
     * completed or future entry with the same id.
     */
    @Override
    public Observable<Game> getGame(@NonNull String gameId) {
        return getGames().flatMap(games -> Observable.from(games))
                .first(game -> game.getId().equals(gameId))
                .onErrorReturn(e -> null);
    }

    @Override
    public void saveGame(Game game) {

    }

    @Override
    public void deleteAllGames() {

    }

    @Override
    public Observable<Game> setActiveState(@NonNull Game game, boolean active) {
        return Observable.empty();
    }

    @Override
    public Observable<Game> setIsCompleted(@NonNull Game game) {
        return Observable.empty();
    }
}
