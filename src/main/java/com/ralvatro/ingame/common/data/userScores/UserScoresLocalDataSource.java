/*
 * Stores user scores in an ORMLite table keyed by an integer id, through one lazily created shared
 * instance. Lookups filter by user and game, or by user, team and season, and emit only the first
 * match or nothing. Increments add points and chances onto the stored row, and double-down use
 * reads the game score, lowers its count and writes it back. SQL errors are logged and not passed
 * on.
 */
package com.ralvatro.ingame.common.data.userScores;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.ralvatro.ingame.common.data.BaseLocalDataSource;
import com.ralvatro.ingame.common.data.ResourceContext;
import com.ralvatro.ingame.common.models.Game;
import com.ralvatro.ingame.common.models.UserAnswer;
import com.ralvatro.ingame.common.models.UserScore;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;
import java.util.List;

import rx.Observable;

import timber.log.Timber;

public class UserScoresLocalDataSource extends BaseLocalDataSource implements UserScoresDataSource {

    @Nullable
    private static UserScoresLocalDataSource INSTANCE;

    @NonNull
    private final Dao<UserScore, Integer> dao;

    private UserScoresLocalDataSource(@NonNull ResourceContext context) {
        super(context);

        dao = db.getUserScoreDao();
    }

    public static void destroyInstance() {
        INSTANCE = null;
    }

    public static UserScoresLocalDataSource getInstance(@NonNull ResourceContext context) {
        if (INSTANCE == null) {
            INSTANCE = new UserScoresLocalDataSource(context);
        }
        return INSTANCE;
    }

    @Override
    public Observable<UserScore> decrementGameDoubleDowns(@NonNull UserScore score, @NonNull Game game) {
        // defaultIfEmpty(null) lets the step below run when no score is stored. The filter then
        // drops that null, so a new score is saved but the Observable completes without an item;
        // only an existing, decremented score is emitted. Only the user id is read from score, and
        // a new row takes its user from the current app user.
        return getGameScore(score.getUserId(), game.getId()).defaultIfEmpty(null).doOnNext(data -> {
            UserScore decrementedScore = null;
            if (data == null) {
                decrementedScore = new UserScore();

                decrementedScore.setGameId(game.getId());
                decrementedScore.setTeamId(game.getTeamId());
                decrementedScore.setSeasonId(game.getSeasonId());
                decrementedScore.setUser(appData.getUser());
                // A new row starts one below the default, as if its first double down had just
                // been used.
                decrementedScore.setDoubleDownCount(UserScore.DEFAULT_DOUBLE_DOWN_COUNT - 1);

                decrementedScore.hydrate();
            } else {
                decrementedScore = data;
                // The count is clamped at zero: 1 becomes 0, and 0 stays 0.
                decrementedScore.setDoubleDownCount(Math.max(decrementedScore.getDoubleDownCount() - 1, 0));
            }

            try {
                dao.createOrUpdate(decrementedScore);
            } catch (SQLException e) {
                Timber.e(e.getMessage());
            }
        }).filter(data -> data != null);
    }

    @Override
    public void deleteAllUserScores() {
        try {
            TableUtils.clearTable(this.dao.getConnectionSource(), UserScore.class);
        } catch (SQLException e) {
            Timber.e(e.getMessage());
        }
    }

    @Override
    public Observable<UserScore> getGameScore(@NonNull String userId, @NonNull String gameId) {
        QueryBuilder<UserScore, Integer> queryBuilder = dao.queryBuilder();
        List<UserScore> scores;

        try {
            queryBuilder.where().eq(UserScore.USER_ID, userId).and().eq(UserScore.GAME_ID, gameId);

            // Every matched score has its answers hydrated, though only the first score is
            // emitted.
            scores = dao.query(queryBuilder.prepare());
            if (scores != null && scores.size() > 0) {
                for (UserScore score : scores) {
                    if (score.getUserAnswers() != null) {
                        for (UserAnswer answer : score.getUserAnswers()) {
                            answer.hydrate();
                        }
                    }
                }

                return Observable.just(scores.get(0));
            }
        } catch (SQLException e) {
            Timber.e(e.getMessage());
        }

        return Observable.empty();
    }

    @Override
    public Observable<UserScore> getSeasonScore(@NonNull String userId, @NonNull String teamId, @NonNull String seasonId) {
        QueryBuilder<UserScore, Integer> queryBuilder = dao.queryBuilder();
        List<UserScore> scores;

        try {
            queryBuilder.where().eq(UserScore.USER_ID, userId).and().eq(UserScore.TEAM_ID, teamId).and().eq(UserScore.SEASON_ID, seasonId);

            scores = dao.query(queryBuilder.prepare());
            if (scores != null && scores.size() > 0) {
                // Unlike getGameScore, this does not hydrate answers.
                return Observable.just(scores.get(0));
            }
        } catch (SQLException e) {
            Timber.e(e.getMessage());
        }

        return Observable.empty();
    }

    @Override
    public Observable<UserScore> incrementUserScore(@NonNull UserScore score) {
        // The score is hydrated before its id is read for the lookup.
        score.hydrate();

        try {
            UserScore existing = dao.queryForId(score.getId());
            if (existing == null) {
                existing = score;
            } else {
                // Adds onto the stored totals: 10 points and 2 chances plus an incoming 5 and 1
                // give 15 and 3.
                existing.setPoints(existing.getPoints() + score.getPoints());
                existing.setChances(existing.getChances() + score.getChances());
            }
            dao.createOrUpdate(existing);
            return Observable.just(existing);
        } catch (SQLException e) {
            Timber.e(e.getMessage());
        }

        // Reached only after an SQLException; it emits the incoming score rather than any summed
        // total.
        return Observable.just(score);
    }

    @Override
    public void saveUserScore(@NonNull UserScore userScore) {
        try {
            // A score without a user takes the current app user before it is written.
            if (userScore.getUser() == null) {
                userScore.setUser(appData.getUser());
            }
            dao.createOrUpdate(userScore);
        } catch (SQLException e) {
            Timber.e(e.getMessage());
        }
    }
}
