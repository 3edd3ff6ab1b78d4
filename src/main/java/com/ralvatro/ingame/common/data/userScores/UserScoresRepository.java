package com.ralvatro.ingame.common.data.userScores;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.ralvatro.ingame.common.data.AppData;
import com.ralvatro.ingame.common.models.Game;
import com.ralvatro.ingame.common.models.UserScore;

import java.util.List;

import rx.Observable;

/**
 * Reads try the local source first and fall back to the remote one. Remote results are copied into
 * the local source. Saves and deletes go to both sources, while increments and double-down
 * decrements touch only the local source.
 */
public class UserScoresRepository implements UserScoresDataSource {

  /**
   * Singleton instance
   */
  @Nullable
  private static UserScoresRepository INSTANCE = null;

  /** Holds the local source */
  @NonNull
  private final UserScoresDataSource mLocalDataSource;

  /** Holds the remote source */
  @NonNull
  private final UserScoresDataSource mRemoteDataSource;

  @NonNull private final AppData appData;

  /**
   * Prevent direct instantiation
   */
  private UserScoresRepository(@NonNull UserScoresDataSource localDataSource,
                               @NonNull UserScoresDataSource remoteDataSource) {
    mLocalDataSource = localDataSource;
    mRemoteDataSource = remoteDataSource;
    this.appData = AppData.getInstance();
  }


  /**
   * Destroys the instance of the repository and sets it to null.
   */
  public static void destroyInstance() {
    INSTANCE = null;
  }


  /**
   * Every score the remote source emits is also saved locally, so a later non-forced read can be
   * answered from the local source.
   */
  private Observable<UserScore> getAndSaveRemoteGameScore(@NonNull String userId, @NonNull String gameId) {
    return mRemoteDataSource.getGameScore(userId, gameId)
        .doOnNext(gameScore -> mLocalDataSource.saveUserScore(gameScore));
  }

  private Observable<UserScore> getAndSaveRemoteSeasonScore(@NonNull String userId, @NonNull String teamId, @NonNull String seasonId) {
    return mRemoteDataSource.getSeasonScore(userId, teamId, seasonId)
        .doOnNext(seasonScore -> mLocalDataSource.saveUserScore(seasonScore));
  }

  /**
   * Get the singleton, will create one if it doesn't exist
   *
   * @param gameScoresDataLocalSource  The local source
   * @param gameScoresDataRemoteSource The remote source
   * @return The singleton.
   */
  public static UserScoresRepository getInstance(
      @NonNull UserScoresDataSource gameScoresDataLocalSource,
      @NonNull UserScoresDataSource gameScoresDataRemoteSource) {
    // Once an instance exists, the arguments are ignored. Call destroyInstance first to build one
    // with different sources.
    if (INSTANCE == null) {
      INSTANCE = new UserScoresRepository(gameScoresDataLocalSource, gameScoresDataRemoteSource);
    }
    return INSTANCE;
  }

  private Observable<UserScore> getLocalGameScore(@NonNull String userId, @NonNull String gameId) {
    return mLocalDataSource.getGameScore(userId, gameId);
  }

  private Observable<UserScore> getLocalSeasonScore(@NonNull String userId,
                                                    @NonNull String teamId,
                                                    @NonNull String seasonId) {
    return mLocalDataSource.getSeasonScore(userId, teamId, seasonId);
  }


  @Override
  public Observable<UserScore> decrementGameDoubleDowns(@NonNull UserScore gameScore, @NonNull Game game) {
    return mLocalDataSource.decrementGameDoubleDowns(gameScore, game);
  }

  @Override
  public void deleteAllUserScores() {
    // The local source is cleared before the remote one.
    mLocalDataSource.deleteAllUserScores();
    mRemoteDataSource.deleteAllUserScores();
  }

  @Override
  public Observable<UserScore> getGameScore(@NonNull String userId, @NonNull String gameId) {
    return getGameScore(userId, gameId, false);
  }

  public Observable<UserScore> getGameScore(@NonNull String userId,
                                            @NonNull String gameId,
                                            boolean forceUpdate) {

    // A forced update skips the local read, but the remote result still overwrites the local copy.
    if (forceUpdate) {
      // Remote only
      return getAndSaveRemoteGameScore(userId, gameId);
    }

    Observable.empty();

    Observable<UserScore> localScore = getLocalGameScore(userId, gameId);
    Observable<UserScore> remoteScore = getAndSaveRemoteGameScore(userId, gameId);

    // concat subscribes to the remote source only after the local one completes without emitting.
    // first() then unsubscribes after one item, so a local hit never subscribes to the remote. If
    // neither source emits, first() signals NoSuchElementException.
    return Observable
        // First get local score so that we get something to return right away
        .concat(localScore, remoteScore)
        // Only take the first, which is either the local score or the remote score if the local score isn't available
        .first();
  }

  @Override
  public Observable<UserScore> getSeasonScore(@NonNull String userId,
                                              @NonNull String teamId,
                                              @NonNull String seasonId) {
    return getSeasonScore(userId, teamId, seasonId, false);
  }

  public Observable<UserScore> getSeasonScore(@NonNull String userId,
                                              @NonNull String teamId,
                                              @NonNull String seasonId,
                                              boolean forceUpdate) {

    if (forceUpdate) {
      // Remote only
      return getAndSaveRemoteSeasonScore(userId, teamId, seasonId);
    }

    // This works the same as getGameScore: local first, then remote, and only the first item is
    // kept.
    Observable<UserScore> localScore = getLocalSeasonScore(userId, teamId, seasonId);
    Observable<UserScore> remoteScore = getAndSaveRemoteSeasonScore(userId, teamId, seasonId);

    return Observable
        // First get local score so that we get something to return right away
        .concat(localScore, remoteScore)
        // Only take the first, which is either the local score or the remote score if the local score isn't available
        .first();
  }

  @Override
  public Observable<UserScore> incrementUserScore(UserScore gameScore) {
    return mLocalDataSource.incrementUserScore(gameScore);
  }

  /**
   * flatMap merges the results, so the list order may differ from the input order if increments
   * finish asynchronously. An empty input list yields an empty list.
   */
  public Observable<List<UserScore>> incrementUserScores(@NonNull List<UserScore> gameScores) {

    return Observable.from(gameScores)
        .flatMap(gameScore -> incrementUserScore(gameScore))
        .toList();
  }

  @Override
  public void saveUserScore(UserScore gameScore) {
    // The local source is written before the remote one.
    mLocalDataSource.saveUserScore(gameScore);
    mRemoteDataSource.saveUserScore(gameScore);
  }

}
