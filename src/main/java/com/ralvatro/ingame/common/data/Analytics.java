/*
 * Sends analytics events, timings and screen views through one process-wide tracker. The tracker
 * is created once through getInstance(Application); the no-argument getInstance returns null until
 * then. Most hits are built by the create*Builder helpers, which attach the game id dimension and
 * the cached point metrics. updateDimensionAndMetrics refreshes those cached metrics from the game
 * data and returns a promise. track(Question, String) waits on that promise before sending, so its
 * hits carry fresh values.
 */
package com.ralvatro.ingame.common.data;

import android.app.Application;
import android.support.annotation.Nullable;

import com.ralvatro.ingame.IngameApp;
import com.ralvatro.ingame.R;
import com.ralvatro.ingame.auth.helpers.ForegroundHandler;
import com.ralvatro.ingame.common.models.Question;
import com.ralvatro.ingame.common.models.Session;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.Map;

import org.jdeferred.Deferred;
import org.jdeferred.DoneCallback;
import org.jdeferred.Promise;
import org.jdeferred.impl.DeferredObject;

import timber.log.Timber;

public class Analytics {

    public static String CATEGORY_MOBILE = "Mobile";
    public static String EVENT_NAME_ANSWER_POSTED = "Answer Posted";
    public static String EVENT_NAME_QUESTION_RECEIVED = "Question Received";
    public static String EVENT_NAME_ANSWER_RECEIVED = "Answer Received";
    public static String EVENT_NAME_ANSWER_POSTED_TIME_REMAINING = "Answer Posted Time Remaining";
    public static String EVENT_NAME_QUESTION_NOTIFICATION_OPENED = "Question Notification Opened";
    public static String EVENT_NAME_QUESTION_RECEIVED_APP_OPEN = "Question Received with App Open";
    public static String EVENT_NAME_QUESTION_TIME_LEFT = "Question Time Left to Answer";
    public static String EVENT_NAME_AD_VIEW_TIME = "Ad View Time";
    public static String EVENT_NAME_GAME_VIEWED = "Game Viewed";
    public static String EVENT_NAME_PRIOR_QUESTION_VIEWED = "Prior Question Viewed";
    public static String EVENT_NAME_FULL_SCREEN_PROMO_VIEW_TIME = "Full Screen Promo View Time";
    public static String EVENT_NAME_FULL_SCREEN_PROMO_CLOSED = "Full Screen Promo Closed";


    public static String SCREEN_NAME_GAME = "Game";
    public static String SCREEN_NAME_HISTORICAL_QUESTION = "Historical Question";

    /**
     * Index numbers of the custom dimensions that setCustomDimension fills on outgoing hits.
     */
    private class CustomDimension {
        public static final int GAME_ID = 1;
        public static final int AD_URL = 3;
        public static final int PROMO_URL = 4;
    }

    /**
     * Index numbers of the custom metrics that setCustomMetric fills on outgoing hits.
     */
    private class CustomMetric {
        public static final int GAME_POINTS = 1;
        public static final int SEASON_POINTS = 2;
        public static final int GAMES_PLAYED = 3;
    }

    private static Analytics instance;

    private IngameApp application;
    private Tracker tracker;

    private long currentGamesPlayed;
    private long currentGameScore;
    private long currentSeasonScore;
    /**
     * Becomes true after the first successful game fetch in updateDimensionAndMetrics. Until then,
     * the metric fields keep their default of zero.
     */
    private boolean dimensionsInitialized;

    private Analytics(Application application) {
        // The cast requires the app's Application to be an IngameApp; any other subclass throws
        // ClassCastException.
        this.application = (IngameApp) application;
        tracker = GoogleAnalytics.getInstance(application).newTracker(R.xml.global_tracker);

        ResourceContext.getInstance(application);
    }

    public static synchronized Analytics getInstance() {
        return instance;
    }

    /**
     * Lazily creates the singleton on the first call. Later calls ignore their argument and return
     * the same instance.
     */
    public static synchronized Analytics getInstance(Application application) {
        if (instance == null)
            instance = new Analytics(application);
        return instance;
    }

    protected HitBuilders.EventBuilder createEventBuilder(String action,
                                                          String dimensionId, String label) {
        HitBuilders.EventBuilder builder = new HitBuilders.EventBuilder()
                .setCategory(CATEGORY_MOBILE)
                .setAction(action)
                .setCustomDimension(CustomDimension.GAME_ID, dimensionId)
                .setCustomMetric(CustomMetric.GAME_POINTS, currentGameScore)
                .setCustomMetric(CustomMetric.SEASON_POINTS, currentSeasonScore)
                .setCustomMetric(CustomMetric.GAMES_PLAYED, currentGamesPlayed);

        // A null or empty label is left unset, so callers such as trackScreenViews can pass null.
        if (label != null && !label.isEmpty()) {
            builder.setLabel(label);
        }
        return builder;
    }


    protected HitBuilders.TimingBuilder createTimingBuilder(String event, Question question,
                                                            long value) {

        Timber.i(event);

        // The Question version takes the dimension from the question's game id and the label from
        // the question id. The other overload takes both as plain strings.
        HitBuilders.TimingBuilder builder = new HitBuilders.TimingBuilder()
                .setCategory(CATEGORY_MOBILE)
                .setValue(value)
                .setVariable(event)
                .setCustomDimension(CustomDimension.GAME_ID, question.getGame().getId())
                .setCustomMetric(CustomMetric.GAME_POINTS, currentGameScore)
                .setCustomMetric(CustomMetric.SEASON_POINTS, currentSeasonScore)
                .setCustomMetric(CustomMetric.GAMES_PLAYED, currentGamesPlayed)
                .setLabel(question.getId());

        return builder;
    }

    protected HitBuilders.TimingBuilder createTimingBuilder(String event,
                                                            String dimensionId,
                                                            String label,
                                                            long value) {

        Timber.i(event);

        HitBuilders.TimingBuilder builder = new HitBuilders.TimingBuilder()
                .setCategory(CATEGORY_MOBILE)
                .setValue(value)
                .setVariable(event)
                .setCustomDimension(CustomDimension.GAME_ID, dimensionId)
                .setCustomMetric(CustomMetric.GAME_POINTS, currentGameScore)
                .setCustomMetric(CustomMetric.SEASON_POINTS, currentSeasonScore)
                .setCustomMetric(CustomMetric.GAMES_PLAYED, currentGamesPlayed)
                .setLabel(label);

        return builder;
    }


    public void track(final Question question,  final String action) {
        boolean answerPosted = action.equals(EVENT_NAME_ANSWER_POSTED);
        // Posting an answer forces a refetch so the hit carries updated points. Once metrics are
        // initialized, any other action resolves at once and sends with the cached values. Before
        // initialization, other actions skip the wait and send with zero metrics. If the fetch
        // fails, the promise is rejected, the done callback never runs, and this event is not
        // sent.
        if (dimensionsInitialized || answerPosted) {

            Promise promise =
                    (answerPosted) ?
                            updateDimensionAndMetrics(question.getGame().getId(), true) :
                            updateDimensionAndMetrics(question.getGame().getId(), false);

            promise.done(new DoneCallback() {
                @Override
                public void onDone(Object result) {

                    HitBuilders.EventBuilder builder =
                            createEventBuilder(action, question.getGame().getId(),
                                    question.getId());
                    tracker.send(builder.build());
                }
            });
        } else {
            final HitBuilders.EventBuilder builder =
                    createEventBuilder(action, question.getGame().getId(),
                            question.getId());
            tracker.send(builder.build());
        }
    }

    public void track(Question question, String event, long value) {

        HitBuilders.TimingBuilder builder = createTimingBuilder(event, question, value);
        tracker.send(builder.build());
    }

    public void track(String viewId, String entityId, String type) {
        // Unlike the other track methods, this hit carries no game dimension and no point metrics;
        // only the action and label are set.
        HitBuilders.EventBuilder builder = new HitBuilders.EventBuilder()
                .setCategory(CATEGORY_MOBILE)
                .setAction(type)
                .setLabel(viewId);
        tracker.send(builder.build());
    }

    public void trackAdViewtimes(Question question, long value) {
        HitBuilders.TimingBuilder builder = createTimingBuilder(EVENT_NAME_AD_VIEW_TIME, question, value);
        // The ad URL goes into its own dimension on top of the common timing fields.
        builder.setCustomDimension(CustomDimension.AD_URL, question.getAdUrl());
        tracker.send(builder.build());
    }

    public void trackNotification(String type, Map<String, Object> dataMap) {
        // Both keys must be present in the map, or toString throws a NullPointerException.
        String gameId = dataMap.get("gameid").toString();
        String questionId = dataMap.get("questionid").toString();

        HitBuilders.EventBuilder builder = createEventBuilder(EVENT_NAME_QUESTION_RECEIVED, gameId, questionId);

        // A "question_posted" notification that arrives while the app is in the foreground sends
        // an extra copy whose action is replaced. The base "Question Received" event is still sent
        // below. A "question_answered" notification sends only the renamed event, and any other
        // type sends "Question Received" unchanged.
        if (type.equals("question_posted")) {
            if (ForegroundHandler.get().isForeground()) {
                HitBuilders.EventBuilder eventBuilder = new HitBuilders.EventBuilder().setAll(builder.build())
                        .setAction(EVENT_NAME_QUESTION_RECEIVED_APP_OPEN);
                tracker.send(eventBuilder.build());
            }
        } else if (type.equals("question_answered")) {
            builder.setAction(EVENT_NAME_ANSWER_RECEIVED);
        }
        tracker.send(builder.build());
    }

    public void trackPromoClosed(String gameId, String promoUrl) {
        HitBuilders.EventBuilder builder = createEventBuilder(EVENT_NAME_FULL_SCREEN_PROMO_CLOSED, gameId, promoUrl);
        tracker.send(builder.build());
    }

    public void trackPromoViewtimes(String gameId, String promoUrl, long value) {
        HitBuilders.TimingBuilder builder = createTimingBuilder(EVENT_NAME_FULL_SCREEN_PROMO_VIEW_TIME, gameId, promoUrl, value);
        // The promo URL is both the timing label and a separate dimension.
        builder.setCustomDimension(CustomDimension.PROMO_URL, promoUrl);
        tracker.send(builder.build());
    }

    public void trackScreenViews(String screenName, String action, String gameId, @Nullable String label) {
        HitBuilders.EventBuilder builder = createEventBuilder(action, gameId, label);

        // Build screen view and send it.
        Map<String, String> screenViewHit = (new HitBuilders.ScreenViewBuilder())
                .setAll(builder.build())
                .build();
        // The screen name is set on the tracker itself, so it also applies to later hits from this
        // tracker until it is changed.
        tracker.setScreenName(screenName);
        tracker.send(screenViewHit);
    }

    public Promise updateDimensionAndMetrics(String gameId, boolean force) {
        // A new deferred is made on each call, so each caller gets its own promise.
        Deferred deferred = new DeferredObject();
        Promise promise = deferred.promise();

        // The fetch runs only on the first call or when force is set. Otherwise the promise is
        // already resolved on return.
        if (!dimensionsInitialized || force) {
            DataManager dm = DataManager.getInstance(application.getApplicationContext());

            // The success handler stores the points, marks the metrics initialized and resolves
            // the promise. The error handler rejects it and leaves the cached values untouched.
            dm.getGame(gameId, false).subscribe(game -> {
                currentGameScore = game.getGamePoints();
                currentSeasonScore = game.getSeasonPoints();
                dimensionsInitialized = true;

                deferred.resolve(null);
            }, error -> {
                deferred.reject(error);
            });

            // The user id is set on the tracker right after the fetch is started, whatever the
            // fetch's outcome. It is skipped when there is no session or user.
            Session session = AppData.getInstance().getSession();
            if(session != null && session.getUser() != null) {
                tracker.set("&uid", session.getUser().getId());
            }
        } else {
            deferred.resolve(null);
        }
        return promise;
    }
}
