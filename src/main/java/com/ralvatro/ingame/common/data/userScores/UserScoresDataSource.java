/*
 * Declares the score operations both score stores implement: look up a user's score for a game or
 * for a team's season, add to a score, use up a double down, save, and clear. Results are RxJava
 * Observables.
 */
package com.ralvatro.ingame.common.data.userScores;

import android.support.annotation.NonNull;

import com.ralvatro.ingame.common.models.Game;
import com.ralvatro.ingame.common.models.UserScore;

import rx.Observable;

public interface UserScoresDataSource {
    Observable<UserScore> decrementGameDoubleDowns(@NonNull UserScore score, @NonNull Game game);

    void deleteAllUserScores();

    Observable<UserScore> getGameScore(@NonNull String userId, @NonNull String gameId);
    Observable<UserScore> getSeasonScore(@NonNull String userId, @NonNull String teamId, @NonNull String seasonId);

    Observable<UserScore> incrementUserScore(@NonNull UserScore score);

    void saveUserScore(@NonNull UserScore userScore);
}
