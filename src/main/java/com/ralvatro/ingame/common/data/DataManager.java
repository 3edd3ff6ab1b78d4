/*
 * Acts as the single shared entry point through which the app reaches its data. Each public method
 * passes the request to a per-domain repository and returns an RxJava Observable that delivers its
 * results on the Android main thread. Repositories are built lazily on first use, each from a
 * local and a remote data source bound to the shared ResourceContext. Several methods combine
 * repositories: they zip games, questions, prizes, scores and rewards into one object, and they
 * link questions to the user's answers before saving them. getInstance(Context) must run once
 * before the no-argument getInstance is called.
 */
package com.ralvatro.ingame.common.data;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.ralvatro.ingame.common.data.authentication.AuthenticationLocalDataSource;
import com.ralvatro.ingame.common.data.authentication.AuthenticationRemoteDataSource;
import com.ralvatro.ingame.common.data.authentication.AuthenticationRepository;
import com.ralvatro.ingame.common.data.channels.ChannelsLocalDataSource;
import com.ralvatro.ingame.common.data.channels.ChannelsRemoteDataSource;
import com.ralvatro.ingame.common.data.channels.ChannelsRepository;
import com.ralvatro.ingame.common.data.games.GamesLocalDataSource;
import com.ralvatro.ingame.common.data.games.GamesRemoteDataSource;
import com.ralvatro.ingame.common.data.games.GamesRepository;
import com.ralvatro.ingame.common.data.invitations.InvitationsLocalDataSource;
import com.ralvatro.ingame.common.data.invitations.InvitationsRemoteDataSource;
import com.ralvatro.ingame.common.data.invitations.InvitationsRepository;
import com.ralvatro.ingame.common.data.notifications.NotificationsLocalDataSource;
import com.ralvatro.ingame.common.data.notifications.NotificationsRemoteDataSource;
import com.ralvatro.ingame.common.data.notifications.NotificationsRepository;
import com.ralvatro.ingame.common.data.prizes.PrizesLocalResource;
import com.ralvatro.ingame.common.data.prizes.PrizesRemoteDataSource;
import com.ralvatro.ingame.common.data.prizes.PrizesRepository;
import com.ralvatro.ingame.common.data.questionDistributions.QuestionDistributionsLocalDataSource;
import com.ralvatro.ingame.common.data.questionDistributions.QuestionDistributionsRemoteDataSource;
import com.ralvatro.ingame.common.data.questionDistributions.QuestionDistributionsRepository;
import com.ralvatro.ingame.common.data.questions.QuestionsLocalDataSource;
import com.ralvatro.ingame.common.data.questions.QuestionsRemoteDataSource;
import com.ralvatro.ingame.common.data.questions.QuestionsRepository;
import com.ralvatro.ingame.common.data.userAnswers.UserAnswersLocalDataSource;
import com.ralvatro.ingame.common.data.userAnswers.UserAnswersRemoteDataSource;
import com.ralvatro.ingame.common.data.userAnswers.UserAnswersRepository;
import com.ralvatro.ingame.common.data.userGroups.UserGroupsLocalDataSource;
import com.ralvatro.ingame.common.data.userGroups.UserGroupsRemoteDataSource;
import com.ralvatro.ingame.common.data.userGroups.UserGroupsRepository;
import com.ralvatro.ingame.common.data.userPrizes.UserPrizesLocalDataSource;
import com.ralvatro.ingame.common.data.userPrizes.UserPrizesRemoteDataSource;
import com.ralvatro.ingame.common.data.userPrizes.UserPrizesRepository;
import com.ralvatro.ingame.common.data.userProfiles.UserProfilesLocalDataSource;
import com.ralvatro.ingame.common.data.userProfiles.UserProfilesRemoteDataSource;
import com.ralvatro.ingame.common.data.userProfiles.UserProfilesRepository;
import com.ralvatro.ingame.common.data.userRewards.UserRewardsLocalDataSource;
import com.ralvatro.ingame.common.data.userRewards.UserRewardsRemoteDataSource;
import com.ralvatro.ingame.common.data.userRewards.UserRewardsRepository;
import com.ralvatro.ingame.common.data.userScores.UserScoresLocalDataSource;
import com.ralvatro.ingame.common.data.userScores.UserScoresRemoteDataSource;
import com.ralvatro.ingame.common.data.userScores.UserScoresRepository;
import com.ralvatro.ingame.common.models.Channel;
import com.ralvatro.ingame.common.models.Game;
import com.ralvatro.ingame.common.models.InstantWinResult;
import com.ralvatro.ingame.common.models.Prize;
import com.ralvatro.ingame.common.models.Question;
import com.ralvatro.ingame.common.models.QuestionDistribution;
import com.ralvatro.ingame.common.models.QuestionStatus;
import com.ralvatro.ingame.common.models.Session;
import com.ralvatro.ingame.common.models.Sponsor;
import com.ralvatro.ingame.common.models.User;
import com.ralvatro.ingame.common.models.UserAnswer;
import com.ralvatro.ingame.common.models.UserGroup;
import com.ralvatro.ingame.common.models.UserGroupSubscription;
import com.ralvatro.ingame.common.models.UserPrize;
import com.ralvatro.ingame.common.models.UserRewards;
import com.ralvatro.ingame.common.models.UserScore;
import com.ralvatro.ingame.common.models.UserSubscription;
import com.ralvatro.ingame.core.ObjectUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;

import timber.log.Timber;

public class DataManager {
    /**
     * The shared instance is created by the first getInstance(Context) call. Until then it stays
     * null, and the no-argument getInstance throws.
     */
    @Nullable
    private static DataManager INSTANCE = null;

    /**
     * Taken from the ResourceContext once, in the constructor. Methods that fall back to the
     * current user read that user through this object.
     */
    private final @NonNull AppData appData;
    /**
     * Passed to every local and remote data source that the repository getters create.
     */
    private ResourceContext resourceContext;

    /**
     * Each repository field stays null until its getter first runs. After that it holds the
     * instance that getter obtained, for as long as this manager lives.
     */
    private AuthenticationRepository authenticationRepository;
    private ChannelsRepository channelsRepository;
    private GamesRepository gamesRepository;
    private InvitationsRepository invitationsRepository;
    private NotificationsRepository notificationsRepository;
    private PrizesRepository prizesRepository;
    private QuestionDistributionsRepository questionDistributionsRepository;
    private QuestionsRepository questionsRepository;
    private UserAnswersRepository userAnswersRepository;
    private UserGroupsRepository userGroupsRepository;
    private UserPrizesRepository userPrizesRepository;
    private UserProfilesRepository userProfilesRepository;
    private UserRewardsRepository userRewardsRepository;
    private UserScoresRepository userScoresRepository;

    /**
     * Constructor
     *
     * @param context
     */
    private DataManager(@NonNull Context context) {
        // Hands ResourceContext the application context rather than the caller's context, so an
        // Activity passed to getInstance(Context) is not what ResourceContext receives.
        this.resourceContext = ResourceContext.getInstance(context.getApplicationContext());
        // Read once here; every later use goes through this same reference.
        this.appData = resourceContext.getAppData();
    }

    /**
     * Builds the repository on the first call from an authentication local and remote source, both
     * obtained with resourceContext. Later calls return the cached field. The other repository
     * getters below follow the same pattern for their own domains.
     */
    private AuthenticationRepository getAuthenticationRepository() {
        if (authenticationRepository == null) {
            AuthenticationLocalDataSource local = AuthenticationLocalDataSource.getInstance(resourceContext);
            AuthenticationRemoteDataSource remote = AuthenticationRemoteDataSource.getInstance(resourceContext);

            authenticationRepository = AuthenticationRepository.getInstance(local, remote);

        }

        return authenticationRepository;
    }

    private ChannelsRepository getChannelsRepository() {
        if (channelsRepository == null) {
            ChannelsLocalDataSource local = ChannelsLocalDataSource.getInstance(resourceContext);
            ChannelsRemoteDataSource remote = ChannelsRemoteDataSource.getInstance(resourceContext);

            channelsRepository = ChannelsRepository.getInstance(local, remote);
        }

        return channelsRepository;
    }

    private GamesRepository getGamesRepository() {
        if (gamesRepository == null) {
            GamesLocalDataSource local = GamesLocalDataSource.getInstance(resourceContext);
            GamesRemoteDataSource remote = GamesRemoteDataSource.getInstance(resourceContext);

            gamesRepository = GamesRepository.getInstance(local, remote);
        }

        return gamesRepository;
    }

    /**
     * Get the instance
     *
     * @return DataManager instance
     */
    public static DataManager getInstance() {
        // Throws instead of creating an instance, because building one needs a Context that this
        // overload does not have.
        if (INSTANCE == null) {
            throw new NullPointerException("DataManager must be initialized with DataManager.getInstance(Context) first!");
        }

        return INSTANCE;
    }

    /**
     * Get the instance
     *
     * @return DataManager instance
     */
    public static DataManager getInstance(@NonNull Context context) {
        // Only the first call's context is used. Later calls return the existing instance and
        // ignore their argument.
        if (INSTANCE == null) {
            INSTANCE = new DataManager(context);
        }

        return INSTANCE;
    }

    private InvitationsRepository getInvitationsRepository() {
        if (invitationsRepository == null) {
            InvitationsLocalDataSource local = InvitationsLocalDataSource.getInstance(resourceContext);
            InvitationsRemoteDataSource remote = InvitationsRemoteDataSource.getInstance(resourceContext);

            invitationsRepository = InvitationsRepository.getInstance(local, remote);

        }

        return invitationsRepository;
    }

    private NotificationsRepository getNotificationsRepository() {
        if (notificationsRepository == null) {
            NotificationsLocalDataSource local = NotificationsLocalDataSource.getInstance(resourceContext);
            NotificationsRemoteDataSource remote = NotificationsRemoteDataSource.getInstance(resourceContext);

            notificationsRepository = NotificationsRepository.getInstance(local, remote);
        }

        return notificationsRepository;
    }

    private PrizesRepository getPrizesRepository() {
        if (prizesRepository == null) {
            // The prizes repository takes a PrizesLocalResource as its local side, where the other
            // getters use a LocalDataSource type.
            PrizesLocalResource local = PrizesLocalResource.getInstance(resourceContext);
            PrizesRemoteDataSource remote = PrizesRemoteDataSource.getInstance(resourceContext);

            prizesRepository = PrizesRepository.getInstance(local, remote);
        }

        return prizesRepository;
    }

    private QuestionDistributionsRepository getQuestionDistributionsRepository() {
        if (questionDistributionsRepository == null) {
            QuestionDistributionsLocalDataSource local = QuestionDistributionsLocalDataSource.getInstance(resourceContext);
            QuestionDistributionsRemoteDataSource remote = QuestionDistributionsRemoteDataSource.getInstance(resourceContext);

            questionDistributionsRepository = QuestionDistributionsRepository.getInstance(local, remote);
        }

        return questionDistributionsRepository;
    }

    private QuestionsRepository getQuestionsRepository() {
        if (questionsRepository == null) {
            QuestionsLocalDataSource local = QuestionsLocalDataSource.getInstance(resourceContext);
            QuestionsRemoteDataSource remote = QuestionsRemoteDataSource.getInstance(resourceContext);

            questionsRepository = QuestionsRepository.getInstance(local, remote);
        }

        return questionsRepository;
    }

    private UserAnswersRepository getUserAnswersRepository() {
        if (userAnswersRepository == null) {
            UserAnswersLocalDataSource local = UserAnswersLocalDataSource.getInstance(resourceContext);
            UserAnswersRemoteDataSource remote = UserAnswersRemoteDataSource.getInstance(resourceContext);

            userAnswersRepository = UserAnswersRepository.getInstance(local, remote);
        }

        return userAnswersRepository;
    }

    private UserGroupsRepository getUserGroupsRepository() {
        if (userGroupsRepository == null) {
            UserGroupsLocalDataSource local = UserGroupsLocalDataSource.getInstance(resourceContext);
            UserGroupsRemoteDataSource remote = UserGroupsRemoteDataSource.getInstance(resourceContext);

            userGroupsRepository = UserGroupsRepository.getInstance(local, remote);
        }

        return userGroupsRepository;
    }

    private UserPrizesRepository getUserPrizesRepository() {
        if (userPrizesRepository == null) {
            UserPrizesLocalDataSource local = UserPrizesLocalDataSource.getInstance(resourceContext);
            UserPrizesRemoteDataSource remote = UserPrizesRemoteDataSource.getInstance(resourceContext);

            userPrizesRepository = UserPrizesRepository.getInstance(local, remote);
        }

        return userPrizesRepository;
    }

    private UserProfilesRepository getUserProfilesRepository() {
        if (userProfilesRepository == null) {
            UserProfilesLocalDataSource local = UserProfilesLocalDataSource.getInstance(resourceContext);
            UserProfilesRemoteDataSource remote = UserProfilesRemoteDataSource.getInstance(resourceContext);

            userProfilesRepository = UserProfilesRepository.getInstance(local, remote);
        }

        return userProfilesRepository;
    }

    private UserRewardsRepository getUserRewardsRepository() {
        if (userRewardsRepository == null) {
            UserRewardsLocalDataSource local = UserRewardsLocalDataSource.getInstance(resourceContext);
            UserRewardsRemoteDataSource remote = UserRewardsRemoteDataSource.getInstance(resourceContext);

            userRewardsRepository = UserRewardsRepository.getInstance(local, remote);
        }

        return userRewardsRepository;
    }

    private UserScoresRepository getUserScoresRepository() {
        if (userScoresRepository == null) {
            UserScoresLocalDataSource local = UserScoresLocalDataSource.getInstance(resourceContext);
            UserScoresRemoteDataSource remote = UserScoresRemoteDataSource.getInstance(resourceContext);

            userScoresRepository = UserScoresRepository.getInstance(local, remote);
        }

        return userScoresRepository;
    }

    /**
     * Links each answer to the question with the same id, in both directions, then saves all the
     * questions so the stored copies carry their answers. Both lists are changed in place and
     * nothing is returned. The work grows as questions times answers. If two answers share a
     * question id, the question keeps the one that comes later in the list.
     */
    private void matchQuestionsAndAnswers(List<Question> questions, List<UserAnswer> userAnswers) {
        for (Question question : questions) {
            // An exception while scanning answers for one question is logged, for example an
            // answer whose question id is null. It skips the remaining answers for that question
            // only; the outer loop goes on with the next question.
            try {
                for (UserAnswer userAnswer : userAnswers) {
                    if (userAnswer.getQuestionId().equals(question.getId())) {
                        userAnswer.setQuestion(question);
                        question.setUserAnswer(userAnswer);
                    }
                }
            } catch (Exception e) {
                Timber.e(e.getMessage());
            }
        }

        try {
            // Saving runs even if some matching failed. A save failure is only logged and is not
            // rethrown to the caller.
            getQuestionsRepository().saveQuestions(questions);
        } catch (Exception e) {
            Timber.e(e.getMessage());
        }
    }

    // region Authentication

    /**
     * Checks if the passed in username is available for registration
     *
     * @param username
     *         username to check if available
     * @return observable for the result of the check
     */
    public Observable<Boolean> checkUsername(@NonNull String username) {
        // Every public method ends with observeOn(mainThread), so items, completion and errors
        // reach subscribers on the Android main thread, whichever thread the repository emitted
        // on.
        return getAuthenticationRepository().checkUsername(username)
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Link a facebook token to a user
     *
     * @param activity
     *         Activity to use in provider
     * @return Observable is result of the link request
     */
    public Observable<Session> linkFacebookToken(@NonNull Activity activity) {
        // Asks for a Facebook token through the activity, then links it with the String overload.
        // The link request starts only once a token is emitted, and a failed token request ends
        // the stream with that error.
        return requestFacebookToken(activity)
                .flatMap(token -> linkFacebookToken(token))
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Link a facebook token to a user
     *
     * @param token
     *         facebook token to link
     * @return Observable is result of the link requet
     */
    public Observable<Session> linkFacebookToken(@NonNull String token) {
        return getAuthenticationRepository().linkFacebookToken(token)
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Log the user in
     *
     * @param username
     *         username to log in
     * @param password
     *         password for user
     * @return an Observable to the user's session data
     */
    public Observable<Session> login(@NonNull String username, @NonNull String password) {
        return getAuthenticationRepository().login(username, password)
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Log the user in using their facebook token
     *
     * @param activity
     *         the activity used to display provider
     * @return an Observable to the user's session data
     */
    public Observable<Session> loginWithFacebookToken(@NonNull Activity activity) {
        // Same two steps as linkFacebookToken(Activity), but the token that arrives is used to log
        // in.
        return requestFacebookToken(activity)
                .flatMap(token -> loginWithFacebookToken(token))
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Log the user in using their facebook token
     *
     * @param token
     *         the facebook token
     * @return an Observable to the user's session data
     */
    public Observable<Session> loginWithFacebookToken(@NonNull String token) {
        return getAuthenticationRepository().loginWithFacebookToken(token)
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Register a new account
     *
     * @param username
     * @param email
     * @param password
     * @return an Observable to the user's session data
     */
    public Observable<Session> register(@NonNull String username, @NonNull String email, @NonNull String password) {
        return getAuthenticationRepository().register(username, email, password)
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Register a new account using a facebook token
     *
     * @param username
     *         Username to register with
     * @param activity
     *         the activity used to display provider
     * @return an Observable to the user's session data
     */
    public Observable<Session> registerWithFacebookToken(@NonNull String username, @NonNull Activity activity) {
        // The lambda captures the username and sends it with the token once the token arrives.
        return requestFacebookToken(activity)
                .flatMap(token -> registerWithFacebookToken(username, token))
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Register a new account using a facebook token
     *
     * @param username
     *         Username to register with
     * @param token
     *         Facebook token to register account with
     * @return an Observable to the user's session data
     */
    public Observable<Session> registerWithFacebookToken(@NonNull String username, @NonNull String token) {
        return getAuthenticationRepository().registerWithFacebookToken(username, token)
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Request access to Facebook and return the access token
     *
     * @param activity
     *         the activity used to display provider
     * @return access token string for facebook
     */
    public Observable<String> requestFacebookToken(@NonNull Activity activity) {
        return getAuthenticationRepository().requestFacebookToken(activity)
                .observeOn(AndroidSchedulers.mainThread());
    }

    public Observable<String> resetPassword(@NonNull String email) {
        return getAuthenticationRepository().resetPassword(email)
                .observeOn(AndroidSchedulers.mainThread());
    }

    public Observable<Boolean> changePassword(@NonNull String oldPassword, @NonNull String newPassword) {
        return getAuthenticationRepository().changePassword(oldPassword, newPassword)
                .observeOn(AndroidSchedulers.mainThread());
    }

    //endregion

    //region Channels

    /**
     * gets all channels
     *
     * @param refresh
     *         whether or not the repository should refresh all channels from server
     * @return observable for list of channels
     */
    public Observable<List<Channel>> getChannels(boolean refresh) {
        // The refresh flag is passed straight through; the channels repository decides what it
        // changes.
        return getChannelsRepository().getChannels(refresh)
                .observeOn(AndroidSchedulers.mainThread());
    }

    //endregion

    //region Games

    public Observable<Game> getGame(@NonNull String gameId, boolean refresh) {
        // Loads the game first, because its team and season ids are needed to request the season
        // prizes and season score. It then fetches six related values with zip, which emits only
        // after each source has emitted once and fails as soon as any of them fails. The current
        // user is read when the game arrives; getUser() must return a user, or getId() throws and
        // the stream fails.
        return getGamesRepository().getGame(gameId, refresh)
                .flatMap(game -> Observable.zip(
                        getGameQuestions(gameId, refresh),
                        getGamePrizes(gameId, refresh),
                        getSeasonPrizes(game.getTeamId(), game.getSeasonId(), refresh),
                        getUserScoresRepository().getGameScore(appData.getUser().getId(), gameId, refresh),
                        getSeasonScore(game.getTeamId(), game.getSeasonId(), refresh),
                        getUserRewards(refresh),
                        (questions, gamePrizes, seasonPrizes, gameScore, seasonScore, userRewards) -> {

                            // When the score has no answers, matching, counting and saving are all
                            // skipped, and the score is attached as loaded.
                            if (gameScore.getUserAnswers() != null) {
                                matchQuestionsAndAnswers(questions, gameScore.getUserAnswers());

                                // Runs after matching, so the counters see the answers already
                                // linked to their questions. They are stored, because a cached
                                // score has no answers and keeps its stored counters.
                                gameScore.updateCounters();
                                getUserScoresRepository().saveUserScore(gameScore);
                            }

                            // All six results are set on the same Game instance the repository
                            // emitted, and that instance is what this stream emits.
                            game.setQuestions(questions);
                            game.setGamePrizes(gamePrizes);
                            game.setSeasonPrizes(seasonPrizes);
                            game.setGameScore(gameScore);
                            game.setSeasonScore(seasonScore);
                            game.setUserRewards(userRewards);

                            return game;
                        }))
                .doOnError(e -> {
                    // Logs the message and lets the error continue to the subscriber; the error is
                    // not swallowed.
                    Timber.e(e.getMessage());
                })
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Flattens the game's prize list, emits the first prize whose prize id equals prizeId, then
     * completes. If no prize matches, first() ends the stream with a NoSuchElementException. A
     * prize with a null prize id throws when it is reached.
     */
    public Observable<Prize> getGamePrizeWithId(@NonNull String gameId, @NonNull String prizeId, boolean refresh) {
        return getGamePrizes(gameId, refresh)
                .flatMap(prizes -> Observable.from(prizes))
                .first(prize -> prize.getPrizeId().equals(prizeId))
                .observeOn(AndroidSchedulers.mainThread());
    }

    public Observable<List<Prize>> getGamePrizes(@NonNull String gameId, boolean refresh) {
        return getPrizesRepository().getGamePrizes(gameId, refresh)
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Zips the cached game (refresh false) with the question list, so every question has its game
     * set before the distribution lookup, which receives the whole Question.
     */
    public Observable<List<Question>> getGameQuestions(@NonNull String gameId, boolean refresh) {
        return Observable.zip(
                getGamesRepository().getGame(gameId, false),
                getQuestionsRepository().getGameQuestions(gameId, refresh),
                (game, questions) -> {
                    for (Question question : questions) {
                        question.setGame(game);
                    }

                    return questions;
                })
                .flatMap(questions -> Observable.from(questions))
                .flatMap(question -> getQuestionDistribution(question, refresh)
                        .map(distribution -> {
                            // flatMap merges the per-question lookups, so the list toList builds
                            // can come in a different order from the repository's. A question
                            // whose lookup emits nothing is left out, and one whose lookup emits
                            // twice appears twice.
                            question.setDistribution(distribution);
                            return question;
                        }))
                .toList()
                .doOnNext(questions -> {
                    // Runs once, after every distribution lookup has completed. It saves the
                    // questions with both their game and their distribution attached.
                    getQuestionsRepository().saveQuestions(questions);
                })
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Loads the score, and only when it carries answers also loads the game's questions to link
     * them. The value emitted is still the same score, now with each answer pointing at its
     * question. Both loads use the same refresh flag.
     */
    public Observable<UserScore> getGameScore(@NonNull String userId, @NonNull String gameId, boolean refresh) {
        return getUserScoresRepository().getGameScore(userId, gameId, refresh)
                .flatMap(userScore -> {
                    if (userScore.getUserAnswers() != null) {
                        return getGameQuestions(gameId, refresh)
                                .map(questions -> {
                                    matchQuestionsAndAnswers(questions, userScore.getUserAnswers());
                                    return userScore;
                                });
                    }

                    // A score without answers is emitted as loaded, with no question fetch.
                    return Observable.just(userScore);
                })
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * The user id is read when this method is called, not on subscription, so getUser() must
     * return a user at that moment.
     */
    public Observable<UserScore> getGameScore(@NonNull String gameId, boolean refresh) {
        return getGameScore(appData.getUser().getId(), gameId, refresh)
                .observeOn(AndroidSchedulers.mainThread());
    }

    public Observable<List<Game>> getGamesForChannel(String channelName, boolean refresh) {
        return getGamesRepository().getGamesForChannel(channelName, refresh)
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * The user is read when this method is called, before anyone subscribes. The four sources are
     * zipped, so a result comes only after the instant-win results, the prize, the full game and
     * the game score have each emitted. The prize is looked up by using userPrizeId as its prize
     * id.
     */
    public Observable<InstantWinResult> getInstantWinResults(@NonNull String gameId, @NonNull String userPrizeId, boolean refresh) {
        User user = appData.getUser();

        return Observable.zip(
                getPrizesRepository().getInstantWinResults(gameId, userPrizeId),
                getGamePrizeWithId(gameId, userPrizeId, refresh),
                getGame(gameId, refresh),
                getGameScore(user.getId(), gameId, refresh),
                (results, prize, game, gameScore) -> {
                    // The prize is set before hydrate() is called, and the Prize that hydrate()
                    // returns is the one saved.
                    results.setPrize(prize);
                    Prize hydratedPrize = results.hydrate();

                    getPrizesRepository().savePrize(hydratedPrize);

                    // Chances come from the user's game score, not from the instant-win response.
                    results.setChances(gameScore.getChances());

                    // A new Sponsor is filled from the game's fields instead of being loaded from
                    // a repository.
                    Sponsor sponsor = new Sponsor();
                    sponsor.setSponsorId(game.getSponsorId());
                    sponsor.setColor(game.getTeamColorWithBrightnessPct(100));
                    sponsor.setImageUrl(game.getSponsorLogoUrl(2));

                    results.setSponsor(sponsor);

                    return results;
                })
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * The game is read from the cache (refresh false); only the question follows the refresh flag.
     * The question is saved with its game attached before it is emitted.
     */
    public Observable<Question> getQuestion(@NonNull String gameId, @NonNull String questionId, boolean refresh) {
        return Observable.zip(
                getGamesRepository().getGame(gameId, false),
                getQuestionsRepository().getQuestion(gameId, questionId, refresh),
                (game, question) -> {
                    question.setGame(game);
                    return question;
                })
                .doOnNext(question -> getQuestionsRepository().saveQuestion(question))
                .observeOn(AndroidSchedulers.mainThread());
    }

    public Observable<QuestionDistribution> getQuestionDistribution(@NonNull Question question, boolean refresh) {
        return getQuestionDistributionsRepository().getQuestionDistribution(question, refresh)
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Loads the question first, with the same refresh flag, so the distribution lookup gets a full
     * Question with its game set.
     */
    public Observable<QuestionDistribution> getQuestionDistribution(@NonNull String gameId, @NonNull String questionId, boolean refresh) {
        return getQuestion(gameId, questionId, refresh)
                .flatMap(question -> getQuestionDistribution(question, refresh))
                .observeOn(AndroidSchedulers.mainThread());
    }

    public Observable<List<Prize>> getSeasonPrizes(@NonNull String teamId, @NonNull String seasonId, boolean refresh) {
        return getPrizesRepository().getSeasonPrizes(teamId, seasonId, refresh)
                .observeOn(AndroidSchedulers.mainThread());
    }

    public Observable<UserScore> getSeasonScore(@NonNull String userId, @NonNull String teamId, @NonNull String seasonId, boolean refresh) {
        return getUserScoresRepository().getSeasonScore(userId, teamId, seasonId, refresh)
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Falls back to the current user, whose id is read when this method is called.
     */
    public Observable<UserScore> getSeasonScore(@NonNull String teamId, @NonNull String seasonId, boolean refresh) {
        return getSeasonScore(appData.getUser().getId(), teamId, seasonId, refresh)
                .observeOn(AndroidSchedulers.mainThread());
    }

    //endregion

    //region InGame Groups

    public Observable<UserGroup> getUserGroup(@NonNull String groupId, boolean refresh) {
        return getUserGroupsRepository().getUserGroup(groupId, refresh)
                .observeOn(AndroidSchedulers.mainThread());
    }

    public Observable<List<UserGroupSubscription>> getUserGroupSubsriptions(@NonNull String userId, boolean refresh) {
        return getUserGroupsRepository().getUserSubscriptions(userId, refresh)
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * groupName and description may be null and are passed on exactly as given.
     */
    public Observable<UserGroup> updateUserGroup(@NonNull String groupId, @Nullable String groupName, @Nullable String description) {
        return getUserGroupsRepository().updateUserGroup(groupId, groupName, description)
                .observeOn(AndroidSchedulers.mainThread());
    }

    //endregion

    //region InGame User Groups

    public Observable<UserGroup> acceptGroupInvitation(@NonNull String invitationId) {
        return getUserGroupsRepository().acceptGroupInvitation(invitationId)
                .observeOn(AndroidSchedulers.mainThread());
    }

    public Observable<HashMap<String, String>> checkUserEmails(List<String> emails) {
        return getInvitationsRepository().checkUserEmails(emails)
                .observeOn(AndroidSchedulers.mainThread());
    }

    public Observable<UserGroup> createUserGroup(@NonNull String name, @NonNull String channelId, @NonNull String rules) {
        return getUserGroupsRepository().createUserGroup(name, channelId, rules)
                .observeOn(AndroidSchedulers.mainThread());

    }

    public Observable<UserGroup> inviteUsersToGroup(@NonNull String groupId, @NonNull List<String> emails) {
        return getUserGroupsRepository().inviteUsers(groupId, emails)
                .observeOn(AndroidSchedulers.mainThread());
    }

    public Observable<UserGroup> leaveUserGroup(@NonNull String groupId) {
        return getUserGroupsRepository().leaveUserGroup(groupId)
                .observeOn(AndroidSchedulers.mainThread());
    }

    public Observable<UserGroup> removeUsersFromGroup(@NonNull String groupId, @NonNull List<String> userIds) {
        return getUserGroupsRepository().removeUsers(groupId, userIds)
                .observeOn(AndroidSchedulers.mainThread());
    }

    //endregion

    //region Notifications

    public Observable<Boolean> enableNotifications(@NonNull Activity activity) {
        return getNotificationsRepository().enableNotifications(activity)
                .observeOn(AndroidSchedulers.mainThread());

    }

    public Observable<List<UserSubscription>> getUserSubscriptions(@NonNull String userId) {
        return getNotificationsRepository().getUserSubscriptions(userId)
                .observeOn(AndroidSchedulers.mainThread());
    }

    public Observable<UserSubscription> subscribe(@NonNull UserSubscription subscription, @NonNull Activity activity) {
        return getNotificationsRepository().subscribe(subscription, activity)
                .observeOn(AndroidSchedulers.mainThread());
    }

    public Observable<UserSubscription> unsubscribe(@NonNull UserSubscription subscription) {
        return getNotificationsRepository().unsubscribe(subscription)
                .observeOn(AndroidSchedulers.mainThread());
    }

    //endregion

    //region User Answer

    public Observable<UserAnswer> createUserAnswer(@NonNull UserAnswer userAnswer, @NonNull Question question) {
        return getUserAnswersRepository().createUserAnswer(userAnswer, question)
                .observeOn(AndroidSchedulers.mainThread());
    }

    //endregion

    //region User Prize

    public Observable<List<UserPrize>> getUserPrizes(boolean refresh) {
        return getUserPrizesRepository().getUserPrizes(refresh)
                .observeOn(AndroidSchedulers.mainThread());

    }

    //endregion

    //region User Profile

    public Observable<Session> getUserProfile(boolean refresh) {
        return getUserProfilesRepository().getUserProfile(refresh)
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Both arguments may be null and are passed on exactly as given.
     */
    public Observable<Boolean> saveGolfChannelProfile(@Nullable String golfChannelUsername, @Nullable Boolean subscribed) {
        return getUserProfilesRepository().saveGolfChannelProfile(golfChannelUsername, subscribed)
                .observeOn(AndroidSchedulers.mainThread());
    }

    //endregion

    //region User Rewards

    public Observable<UserRewards> getUserRewards(boolean refresh) {
        return getUserRewardsRepository().getUserRewards(refresh)
                .observeOn(AndroidSchedulers.mainThread());
    }

    public Observable<UserRewards> handleSharedLink(@NonNull String shareNetwork) {
        // Delegates with a null game id.
        return handleSharedLink(shareNetwork, null);
    }

    public Observable<UserRewards> handleSharedLink(@NonNull String shareNetwork, @NonNull String gameId) {
        // gameId can arrive as null from the one-argument overload and is passed on unchanged.
        return getUserRewardsRepository().handleSharedLink(shareNetwork, gameId)
                .observeOn(AndroidSchedulers.mainThread());
    }

    public Observable<UserRewards> redeemCoinsForDoubleDowns(@NonNull String gameId) {
        return getUserRewardsRepository().redeemCoinsForDoubleDown(gameId)
                .observeOn(AndroidSchedulers.mainThread());
    }

    public Observable<UserRewards> redeemCoinsForIntstantWins(@NonNull String gameId) {
        return getUserRewardsRepository().redeemCoinsForInstantWin(gameId)
                .observeOn(AndroidSchedulers.mainThread());
    }

    //endregion

    //region User Scores

    public Observable<List<UserScore>> handleQuestionAnswered(@NonNull Game game, @NonNull Question question, long rewardId) {

        // Reloads the stored question, its distribution, the season prizes and the game prizes,
        // each with refresh set to true. zip waits for all four, so a failure in any one of them
        // fails the whole scoring step.
        return Observable.zip(
                getQuestion(game.getId(), question.getId(), true),
                getQuestionDistribution(game.getId(), question.getId(), true),
                getSeasonPrizes(game.getTeamId(), game.getSeasonId(), true),
                getGamePrizes(game.getId(), true),
                (storedQuestion, questionDistribution, prizes, gamePrizes) -> {
                    // Nothing to score while the correct answer matches the stored question's.
                    if (ObjectUtil.equal(question.getCorrectAnswerValue(), storedQuestion.getCorrectAnswerValue())) {
                        // The empty list still goes on to incrementUserScores below.
                        return new ArrayList<UserScore>();
                    }

                    // The current user decides which answer and which status are read from the
                    // passed question.
                    User user = appData.getUser();

                    UserAnswer userAnswer = question.getUserAnswer(user);
                    QuestionStatus userAnswerStatus = question.getUserAnswerStatus(user);
                    long incrementedPoints = 0;
                    long incrementedChances = 0;

                    // Only a Correct status earns anything. Any other status leaves both
                    // increments at zero, yet both scores are still built and sent.
                    if (QuestionStatus.Correct == userAnswerStatus) {
                        incrementedPoints = question.getCorrectPoints(user);
                        incrementedChances = 1;

                        // A double down doubles the points and sets chances to 2. For example, 10
                        // correct points become 20 points and 2 chances.
                        if (userAnswer != null && userAnswer.isDoubleDown()) {
                            incrementedPoints *= 2;
                            incrementedChances = 2;
                        }

                        // A revoked question negates both increments, so they lower the totals.
                        // The example above becomes -20 points and -2 chances.
                        if (question.isRevoked()) {
                            incrementedPoints *= -1;
                            incrementedChances *= -1;
                        }
                    }

                    // The season score carries points only and is keyed by team and season, with
                    // no game id.
                    UserScore seasonScore = new UserScore();
                    seasonScore.setUser(user);
                    seasonScore.setTeamId(game.getTeamId());
                    seasonScore.setSeasonId(game.getSeasonId());
                    seasonScore.setPoints(incrementedPoints);

                    // The game score also carries the chances and the default double-down count.
                    UserScore gameScore = new UserScore();
                    gameScore.setUser(user);
                    gameScore.setGameId(game.getId());
                    gameScore.setTeamId(game.getTeamId());
                    gameScore.setSeasonId(game.getSeasonId());
                    gameScore.setPoints(incrementedPoints);
                    gameScore.setChances(incrementedChances);
                    gameScore.setDoubleDownCount(UserScore.DEFAULT_DOUBLE_DOWN_COUNT);

                    // The season score goes first and the game score second; both are sent to
                    // incrementUserScores in this order.
                    List<UserScore> userScores = new ArrayList<>();
                    userScores.add(seasonScore);
                    userScores.add(gameScore);

                    return userScores;
                })
                .flatMap(userScores -> getUserScoresRepository().incrementUserScores(userScores))
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Loads the game and the question from the cache (refresh false) and packs them into a
     * GameAndQuestion so both reach the next step together. getGame still assembles the full game
     * with its questions, prizes and scores before this step runs.
     */
    public Observable<List<UserScore>> handleQuestionAnswered(@NonNull String gameId, @NonNull String questionId, long rewardId) {
        return Observable.zip(getGame(gameId, false),
                getQuestion(gameId, questionId, false),
                (game, question) -> new GameAndQuestion(this, game, question))
                .flatMap(gameAndQuestion -> handleQuestionAnswered(gameAndQuestion.getGame(), gameAndQuestion.getQuestion(), rewardId))
                .observeOn(AndroidSchedulers.mainThread());
    }

    public Observable<List<UserScore>> incrementUserScores(@NonNull List<UserScore> userScores) {
        return getUserScoresRepository().incrementUserScores(userScores)
                .observeOn(AndroidSchedulers.mainThread());
    }

    public Observable<UserScore> decrementGameDoubleDowns(@NonNull UserScore userScore, @NonNull Game game) {
        return getUserScoresRepository().decrementGameDoubleDowns(userScore, game)
                .observeOn(AndroidSchedulers.mainThread());
    }

    //endregion

    //region Other

    public Observable<Question> revokeQuestion(@NonNull String questionId) {
        return getQuestionsRepository().revokeQuestion(questionId)
                .observeOn(AndroidSchedulers.mainThread());

    }

    public Observable<Game> setGameActiveState(@NonNull Game game, boolean isActive) {
        return getGamesRepository().setActiveState(game, isActive)
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Loads the full game through getGame, then passes that Game object to the overload above.
     */
    public Observable<Game> setGameActiveState(@NonNull String gameId, boolean isActive) {
        return getGame(gameId, false)
                .flatMap(game -> setGameActiveState(game, isActive))
                .observeOn(AndroidSchedulers.mainThread());
    }

    public Observable<Game> setGameIsCompleted(@NonNull Game game) {
        return getGamesRepository().setIsCompleted(game)
                .observeOn(AndroidSchedulers.mainThread());
    }

    public Observable<Game> setGameIsCompleted(@NonNull String gameId) {
        // Same lookup as setGameActiveState(String, boolean), followed by marking the loaded game
        // as completed.
        return getGame(gameId, false)
                .flatMap(game -> setGameIsCompleted(game))
                .observeOn(AndroidSchedulers.mainThread());
    }

    //endregion
}
