/*
 * Maps incoming broadcasts to app events by their "action" extra. Question, revoke, instant-win,
 * reward and game-ended actions build DeferredEvent subclasses, which carry a context, a
 * notification id, a vibration and a launch intent, and hand them to the bus through pushDeferred.
 * Ad actions build an AdToastEvent and post it directly. Any unrecognised non-empty action is
 * treated as a plain message and shown both as a toast event and as an alert dialog. Every builder
 * reads its data from the intent's extras bundle, so intents without extras cannot be handled.
 */
package com.ralvatro.ingame.common.events;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.ralvatro.ingame.R;
import com.ralvatro.ingame.auth.helpers.ForegroundHandler;
import com.ralvatro.ingame.common.data.AppData;
import com.ralvatro.ingame.common.data.DataManager;
import com.ralvatro.ingame.core.AdDisplayType;
import com.ralvatro.ingame.core.EventBus;
import com.ralvatro.ingame.core.ModalManager;
import com.ralvatro.ingame.core.StringUtil;
import com.ralvatro.ingame.core.ToastManager;
import com.ralvatro.ingame.games.activities.InstantWinPrizeWinnerActivity;
import com.ralvatro.ingame.games.activities.NewQuestionActivity;

import timber.log.Timber;

// Listens for broadcast actions and fires events in response
public class PubActionReceiver extends BroadcastReceiver {

  /**
   * The bus receives every event this receiver builds, either posted directly or pushed as
   * deferred.
   */
  public PubActionReceiver(EventBus eventBus) {
    this.eventBus = eventBus;
  }

  private EventBus eventBus;


  /**
   * The base types group events by the identifiers they carry; the empty subclasses below let
   * subscribers tell actions apart by class.
   */
  public static class BaseGameEvent extends DeferredEvent {
    private String gameId;

    public String getGameId() { return gameId; }

    public void setGameId(String value) { gameId = value; }
  }

  public static class BaseInstantWinEvent extends DeferredEvent {
  }

  public static class BaseQuestionEvent extends DeferredEvent {
    private String gameId;
    private String questionId;

    public String getGameId() { return gameId; }

    public String getQuestionId() { return questionId; }

    public void setGameId(String value) { gameId = value; }

    public void setQuestionId(String value) { questionId = value; }
  }

  public static class BaseUserRewardsEvent extends DeferredEvent {
  }


  public static class GameEndedEvent extends BaseGameEvent {}

  public static class InstantWinEvent extends BaseInstantWinEvent {}

  public static class NewUserRewardsEvent extends BaseUserRewardsEvent {}

  public static class QuestionAnsweredEvent extends BaseQuestionEvent {}

  public static class QuestionPostedEvent extends BaseQuestionEvent {}

  public static class QuestionRevokedEvent extends BaseQuestionEvent {}

  private void senInstantWinEvent(Context context, Intent intent) {
    // The notification id is kept so that process() can cancel that notification.
    String notificationId = intent.getExtras().getString("notification_id");
    InstantWinEvent instantWinEvent = new InstantWinEvent();
    Bundle bundle = intent.getBundleExtra("result");
    instantWinEvent.setContext(context);
    instantWinEvent.setNotificationId(notificationId);
    Intent pendingIntent = new Intent(context, InstantWinPrizeWinnerActivity.class);
    pendingIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
    pendingIntent.putExtra("result", bundle);
    instantWinEvent.setPendingIntent(pendingIntent);

    // The prize activity is started here right away, and the same intent is also stored on the
    // event for process().
    context.startActivity(pendingIntent);
    eventBus.pushDeferred(instantWinEvent);
  }

  private void sendAdEvent(Context context, Intent intent) {

    // The "type" extra must be present, since it is compared with equals below and a null would
    // throw.
    String displayType = intent.getExtras().getString("type");
    ToastManager.AdToastEvent adToastEvent = new ToastManager.AdToastEvent();

    adToastEvent.setDisplayType(displayType);
    String title = intent.getExtras().getString("title");
    String message = intent.getExtras().getString("message");
    String url = intent.getExtras().getString("path");
    String tapUrl = intent.getExtras().getString("tapUrl");
    String gameid = intent.getExtras().getString("gameid");
    String closeButtonColor = intent.getExtras().getString("closeButtonColor");

    // If no gameId available use active game
    if (StringUtil.isEmptyOrNull(gameid)) {
      gameid = AppData.getInstance().activeGame();
    }


    adToastEvent.setTitle(title);
    adToastEvent.setMessage(message);
    adToastEvent.setUrl(url);
    adToastEvent.setTapUrl(tapUrl);
    adToastEvent.setCloseButtonColor(closeButtonColor);

    // Full-screen ads are posted at once and toasts wait for the game lookup; any other display
    // type posts nothing.
    if (displayType.equals(AdDisplayType.FULL)) {
      eventBus.post(adToastEvent);
      // Toasts are posted once the game has been loaded
    } else if (displayType.equals(AdDisplayType.TOAST)) {

      // gameid is reassigned above, so the lambda needs an effectively final copy to capture.
      String gameId = gameid;

      // The looked-up game is attached before the toast is posted; if the lookup fails, the toast
      // is dropped and only logged.
      DataManager.getInstance(context)
          .getGame(gameId,false)
          .subscribe(
              game -> {
                  adToastEvent.setGame(game);
                  eventBus.post(adToastEvent);
              },
              err -> {
                Timber.i("Game not found, ignoring toast message");
              }
      );
    }
  }

  private void sendGameEndedEvent(Context context, Intent intent) {
    // Carries only a context and a game id, so process() on it cancels no notification, does not
    // vibrate and starts nothing.
    GameEndedEvent event = new GameEndedEvent();
    event.setContext(context);
    event.setGameId(intent.getExtras().getString("gameid"));
    eventBus.pushDeferred(event);
  }

  private void sendNewUserRewardsEvent(Context context, Intent intent) {
    // Like the game-ended event, it holds only a context and performs no action in process().
    NewUserRewardsEvent event = new NewUserRewardsEvent();
    event.setContext(context);
    eventBus.pushDeferred(event);
  }

  private void sendQuestionEvent(Context context, Intent intent, BaseQuestionEvent event) {
    String notificationId = intent.getExtras().getString("notification_id");
    String gameId = intent.getExtras().getString("gameid");
    String questionId = intent.getExtras().getString("questionid");
    event.setContext(context);
    event.setNotificationId(notificationId);
    // Question events vibrate for 500 ms when processed.
    event.setVibrateDuration(500);
    event.setGameId(gameId);
    event.setQuestionId(questionId);

    // Default view state is answer; a posted question in the foreground shows the countdown,
    // an answered question shows the distribution
    NewQuestionActivity.ViewState viewState = NewQuestionActivity.ViewState.answer;
    // For example, a posted question with the app in the background keeps the answer view, while
    // an answered question gets the distribution view whether or not the app is in the foreground.
    if (ForegroundHandler.get().isForeground() && event instanceof QuestionPostedEvent) {
      viewState = NewQuestionActivity.ViewState.countdown;
    } else if (event instanceof QuestionAnsweredEvent) {
      viewState = NewQuestionActivity.ViewState.distribution;
    }
    Intent pendingIntent = ModalManager.getInstance().intentForNewQuestionModal(context, gameId, questionId, viewState);
    // Android requires FLAG_ACTIVITY_NEW_TASK when startActivity is called from a non-Activity
    // context, as process() does. setFlags also replaces any flags the modal intent already had.
    pendingIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    event.setPendingIntent(pendingIntent);
    eventBus.pushDeferred(event);
  }

  private void sendRevokedEvent(Intent intent) {
    // No context is set; with no notification id, vibration or intent, process() never needs one.
    QuestionRevokedEvent event = new QuestionRevokedEvent();
    String gameId = intent.getExtras().getString("gameid");
    String questionId = intent.getExtras().getString("questionid");
    event.setGameId(gameId);
    event.setQuestionId(questionId);
    eventBus.pushDeferred(event);
  }


  private void sendToastEvent(String message) {
    // Message-only toasts carry a null title.
    sendToastEvent(message, null);
  }

  private void sendToastEvent(String message, String title) {
    ToastManager.AdToastEvent adToastEvent = new ToastManager.AdToastEvent();
    adToastEvent.setDisplayType(AdDisplayType.TOAST);
    adToastEvent.setTitle(title);
    adToastEvent.setMessage(message);

    eventBus.post(adToastEvent);
  }



  @Override
  public void onReceive(Context context, Intent intent) {
    // Check action so you know how to process the intent
    String action = intent.getExtras().getString("action");

    // Broadcasts without an action are dropped before logging.
    if (StringUtil.isEmptyOrNull(action)) {
      return;
    }

    if (action.equals("question_posted")) {
      sendQuestionEvent(context, intent, new QuestionPostedEvent());
    } else if (action.equals("question_answered")) {
      sendQuestionEvent(context, intent, new QuestionAnsweredEvent());
    } else if (action.equals("question_revoked")) {
      sendRevokedEvent(intent);
    } else if (action.equals("instant_win")) {
      senInstantWinEvent(context, intent);
    } else if (action.equals("show_ad")) {
      sendAdEvent(context, intent);
    } else if (action.equals("new_user_rewards")) {
      sendNewUserRewardsEvent(context, intent);
    } else if (action.equals("game_ended")) {
      sendGameEndedEvent(context, intent);
      // At this point we couldn't find an action -- maybe we received a toast
    } else {
      // The same message is posted as a toast and also shown in a modal dialog whose OK button
      // only dismisses it.
      sendToastEvent(intent.getExtras().getString("message"));

      new AlertDialog.Builder(context).setTitle("FanBeat")
          .setMessage(intent.getExtras().getString("message"))
          .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
          })
          .setIcon(R.drawable.app_icon)
          .show();
    }

    // Logs every non-empty action, including unrecognised ones handled as messages.
    Log.i("PubActionReceiver", "Action: " + action);
  }

}
