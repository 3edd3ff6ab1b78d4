/*
 * String constants shared by push-message handling: event action names, intent extra keys, intent
 * actions and categories, and the property keys read from message payloads.
 */
package com.ralvatro.ingame.common.services;

public class PubActions {
    /**
     * Values of the "action" property that name which event a message carries.
     */
    public static final String ACTION_GAME_ENDED = "game_ended",
                               ACTION_INSTANT_WIN = "instant_win",
                               ACTION_NEW_USER_REWARDS = "new_user_rewards",
                               ACTION_QUESTION_ANSWERED = "question_answered",
                               ACTION_QUESTION_POSTED = "question_posted",
                               ACTION_QUESTION_REVOKED = "question_revoked",
                               ACTION_SHOW_AD = "show_ad";

    /**
     * Keys for extras placed on intents.
     */
    public static final String EXTRA_NOTIFICATION_ID = "notification_id",
                               EXTRA_RESULT = "result";

    /**
     * RECEIVE is the platform's push-message receive action; the other two are this app's own
     * action and category.
     */
    public static final String INTENT_ACTION_PUB_ACTION = "com.ralvatro.ingame.intent.PUB_ACTION",
                               INTENT_ACTION_RECEIVE = "com.google.android.c2dm.intent.RECEIVE",
                               INTENT_CATEGORY_PUB_ACTION = "com.ralvatro.ingame.PUB_CATEGORY";

    /**
     * Payload keys; several share a value, so PROPERTY_AD_GAMEID and PROPERTY_GAME_ID both read
     * "gameid", and PROPERTY_AD_MESSAGE and PROPERTY_MESSAGE both read "message".
     */
    public static final String PROPERTY_ACTION = "action",
                               PROPERTY_AD_DISPLAY_TYPE = "type",
                               PROPERTY_AD_GAMEID = "gameid",
                               PROPERTY_AD_MESSAGE = "message",
                               PROPERTY_AD_PATH = "path",
                               PROPERTY_AD_TAP_URL = "tapUrl",
                               PROPERTY_AD_TITLE = "title",
                               PROPERTY_CLOSE_BUTTON_COLOR = "closeButtonColor",
                               PROPERTY_CORRECT_ANSWER = "answer",
                               PROPERTY_DATA = "data",
                               PROPERTY_GAME_ID = "gameid",
                               PROPERTY_MESSAGE = "message",
                               PROPERTY_PRIZE_ID = "prizeid",
                               PROPERTY_QUESTION_ID = "questionid",
                               PROPERTY_REWARDS_TRANSACTION_ID = "transactionId";
}
