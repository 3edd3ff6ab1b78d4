/*
 * Reads user scores from the data service over RxAndroidNetworking on a new thread, turning each
 * UserScoreResult response into a UserScore. The current app user is attached only when the
 * requested user id is theirs. Any failure, whether in the request or in the mapping, becomes a
 * score with zero points and chances, so these reads end in a score rather than an error.
 * Decrementing and incrementing emit nothing, and deleting and saving do nothing on this side.
 */
package com.ralvatro.ingame.common.data.userScores;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.ralvatro.ingame.common.data.BaseRemoteDataSource;
import com.ralvatro.ingame.common.data.ResourceContext;
import com.ralvatro.ingame.common.data.Routes;
import com.ralvatro.ingame.common.models.Game;
import com.ralvatro.ingame.common.models.UserAnswer;
import com.ralvatro.ingame.common.models.UserAnswerResult;
import com.ralvatro.ingame.common.models.UserScore;
import com.ralvatro.ingame.common.models.UserScoreResult;
import com.google.gson.reflect.TypeToken;
import com.rxandroidnetworking.RxAndroidNetworking;

import java.util.ArrayList;

import rx.Observable;
import rx.schedulers.Schedulers;

public class UserScoresRemoteDataSource extends BaseRemoteDataSource implements UserScoresDataSource {

    @Nullable
    private static UserScoresRemoteDataSource INSTANCE;

    private UserScoresRemoteDataSource(@NonNull ResourceContext context) {
        super(context);
    }

    public static UserScoresRemoteDataSource getInstance(@NonNull ResourceContext context) {
        if (INSTANCE == null) {
            INSTANCE = new UserScoresRemoteDataSource(context);
        }
        return INSTANCE;
    }

    @Override
    public Observable<UserScore> decrementGameDoubleDowns(@NonNull UserScore score, @NonNull Game game) {
        return Observable.empty();
    }

    @Override
    public void deleteAllUserScores() {

    }

    /**
     * Reads the current user's id when called, before any request is made.
     */
    public Observable<UserScore> getCurrentUserGameScore(@NonNull String gameId) {
        return getGameScore(appData.getUser().getId(), gameId);
    }

    @Override
    public Observable<UserScore> getGameScore(@NonNull String userId, @NonNull String gameId) {
        // The user and game placeholders of the route are filled before the GET.
        String route = Routes.UserGameScore.replace(Routes.Params.UserId, userId).replace(Routes.Params.GameId, gameId);

        return RxAndroidNetworking.get(DATA_BASE_URL + route).build().getParseObservable(new TypeToken<UserScoreResult>() {
        }).map(data -> {
            // Only points, game id, user and answers are set; chances keep whatever value a new
            // UserScore holds.
            UserScore userScore = new UserScore();
            userScore.setPoints(data.getPoints());
            userScore.setGameId(gameId);

            if (userId.equals(appData.getUser().getId())) {
                userScore.setUser(appData.getUser());
            }

            ArrayList<UserAnswer> userAnswers = new ArrayList<>();

            for (UserAnswerResult answerResult : data.getAnswers()) {
                // For another user's score no user was set above, so each answer gets the fresh
                // score's getUser() value.
                userAnswers.add(UserAnswer.fromUserAnswerResult(userScore.getUser(), answerResult));
            }

            userScore.setUserAnswers(userAnswers);

            return userScore;
        }).onErrorReturn(throwable -> {
            UserScore score = new UserScore();
            score.setGameId(gameId);
            score.setPoints(0L);
            score.setChances(0L);
            if (appData.getUser() != null && userId.equals(appData.getUser().getId())) {
                score.setUser(appData.getUser());
            }

            return score;
        }).subscribeOn(Schedulers.newThread());

    }

    @Override
    public Observable<UserScore> getSeasonScore(@NonNull String userId, @NonNull String teamId, @NonNull String seasonId) {
        String route = Routes.UserSeasonScore.replace(Routes.Params.UserId, userId)
                .replace(Routes.Params.TeamId, teamId)
                .replace(Routes.Params.SeasonId, seasonId);

        return RxAndroidNetworking.get(DATA_BASE_URL + route).build().getParseObservable(new TypeToken<UserScoreResult>() {
        })
                .map(data -> {
                    // Season scores carry points, team and season, but no game id or answers.
                    UserScore userScore = new UserScore();
                    userScore.setPoints(data.getPoints());
                    userScore.setTeamId(teamId);
                    userScore.setSeasonId(seasonId);
                    if (userId.equals(appData.getUser().getId())) {
                        userScore.setUser(appData.getUser());
                    }

                    return userScore;
                })
                .onErrorReturn(throwable -> {
                    UserScore score = new UserScore();
                    score.setTeamId(teamId);
                    score.setSeasonId(seasonId);
                    score.setPoints(0L);
                    score.setChances(0L);

                    if (appData.getUser() != null && userId.equals(appData.getUser().getId())) {
                        score.setUser(appData.getUser());
                    }

                    return score;
                })
                .subscribeOn(Schedulers.newThread());
    }

    /**
     * Emits nothing; only the local source applies increments.
     */
    @Override
    public Observable<UserScore> incrementUserScore(@NonNull UserScore score) {
        return Observable.empty();
    }

    @Override
    public void saveUserScore(@NonNull UserScore userScore) {

    }
}
