/*
 * Base activity that ties each screen to the shared event bus and to app-wide events. The activity
 * and its two listener objects are registered on resume and unregistered on pause, so bus events
 * reach only a resumed screen. onResume also runs the next deferred event and calls the onReload
 * hook when deferred work finished after the last reload. When the user holds a valid auth token,
 * it also presents a pending modal.
 */
package com.ralvatro.ingame.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.ralvatro.ingame.common.data.AppData;
import com.ralvatro.ingame.common.data.authentication.AuthenticationRemoteDataSource;
import com.ralvatro.ingame.common.events.BaseEvent;
import com.ralvatro.ingame.common.events.DeferredEvent;
import com.ralvatro.ingame.common.events.PubActionReceiver;
import com.ralvatro.ingame.common.helpers.time.DateTimeNtp;
import com.facebook.Session;
import com.squareup.otto.Subscribe;

import java.util.Date;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * BaseActivity
 */
public class BaseActivity extends Activity {

  protected EventBus eventBus = EventBus.getInstance();
  protected AppData appData = AppData.getInstance();

  /**
   * Starts at construction, so only deferred work processed after this activity was created can
   * trigger onReload from onResume.
   */
  private Date lastReloaded = new Date();
  private ToastListener toastListener;
  private PubActionListener pubActionListener;
  /**
   * Set on every pause and passed to the modal manager on the next resume, then cleared after that
   * modal check.
   */
  private boolean wasPaused;
  protected boolean allowModals = true;

  @Override
  protected void attachBaseContext(Context newBase) {
    // Lets Calligraphy apply its font handling to views this activity inflates.
    super.attachBaseContext(new CalligraphyContextWrapper(newBase));
  }

  private void register() {
    eventBus.register(this);
    eventBus.register(toastListener);
    eventBus.register(pubActionListener);
  }

  private void unregister() {
    eventBus.unregister(this);
    eventBus.unregister(toastListener);
    eventBus.unregister(pubActionListener);
  }

  /**
   * Get event id.
   *
   * @return String
   */
  public String getEventId() {
    return this.getClass().getSimpleName();
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);

    // Only Facebook login results reach the active session; other request codes are left to super.
    if (requestCode == AuthenticationRemoteDataSource.FACEBOOK_AUTH_RESULT_CODE) {
      Session activeSession = Session.getActiveSession();
      if (activeSession != null) {
        activeSession.onActivityResult(this, requestCode, resultCode, data);
      }
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    toastListener = new ToastListener();
    pubActionListener = new PubActionListener();
    register();
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();

    ToastManager.dismissToasts();
  }

  @Override
  public void onPause() {
    super.onPause();

    // Unregistering here stops bus delivery while the screen is not in the foreground.
    unregister();
    wasPaused = true;
  }

  /**
   * On reload.
   */
  public void onReload() {
  }

  @Override
  public void onResume() {
    register();

    // Process the next deferred event (if there is one) and reload if a
    // deferred event was processed since the last reload
    DeferredEvent deferred = eventBus.popDeferred();
    if (deferred != null && !deferred.isProcessed()) {
      deferred.process();
    }
    // Example: lastReloaded is at time T and the last deferred event was processed at T plus five
    // seconds, so lastReloaded becomes now and onReload runs once; a later resume with no newer
    // deferred work skips it.
    if (eventBus.getLastDeferredProcessed().after(lastReloaded)) {
      lastReloaded = new Date();
      onReload();
    }

    if (allowModals) {
      // Without a valid auth token the pending modal is cleared rather than kept.
      if (appData.hasValidAuthToken()) {
        ModalManager.getInstance().presentPendingModalIfNeeded(this, wasPaused);
        wasPaused = false;
      } else {
        appData.clearPendingModal();
      }
    }

    super.onResume();
  }

  public class ToastListener {

    /**
     * Show toast notification.
     *
     * @param e Toast Event
     */
    @Subscribe
    public void onShowToast(ToastManager.ToastEvent e) {
      BaseActivity.this.onShowToast(e);
    }
  }

  /**
   * Game-ended, new-user-rewards and question-revoked events are first removed from the deferred
   * queue, so onResume cannot run them a second time. They are then processed and followed by
   * onReload.
   */
  public class PubActionListener {
    @Subscribe
    public void onGameEnded(PubActionReceiver.GameEndedEvent e) {
      eventBus.removeDeferred(e);
      e.process();
      onReload();
    }

    @Subscribe
    public void onNewUserRewards(PubActionReceiver.NewUserRewardsEvent e) {
      eventBus.removeDeferred(e);
      e.process();
      onReload();
    }

    @Subscribe
    public void onQuestionAnswered(PubActionReceiver.QuestionAnsweredEvent e) {
      // Processed without a reload; the processed flag makes onResume skip this event if it is
      // later popped as deferred.
      e.process();
      e.setProcessed(true);
    }

    @Subscribe
    public void onQuestionPosted(PubActionReceiver.QuestionPostedEvent e) {
      e.process();
      e.setProcessed(true);
    }

    @Subscribe
    public void onQuestionRevoked(PubActionReceiver.QuestionRevokedEvent e) {
      eventBus.removeDeferred(e);
      e.process();
      onReload();
    }

    @Subscribe
    public void onShowAdToast(ToastManager.AdToastEvent e) {
      // Any display type other than "full", including "toast", shows an ad toast.
      if (e.getDisplayType().equals(AdDisplayType.FULL)) {
        ModalManager.getInstance().presentPromoModal(BaseActivity.this, e.getUrl(), e.getTapUrl(), e.getCloseButtonColor());
      } else {
        ToastManager.showAdToast(BaseActivity.this, e.getGame(), e);
      }
    }
  }

  protected void onShowToast(ToastManager.ToastEvent e) {
    ToastManager.showToast(this, e);
  }

  @Override
  public void onStart() {
    DateTimeNtp.getInstance().startNtpSync();

    super.onStart();
  }

  @Override
  public void onStop() {
    DateTimeNtp.getInstance().stopNtpSync();

    super.onStop();
  }

  /**
   * Post event.
   *
   * @param event Base Event
   */
  protected void postEvent(BaseEvent event) {
    postEvent(event, getEventId());
  }

  /**
   * Post event.
   *
   * @param event   Base Event
   * @param eventId Event ID
   */
  protected void postEvent(BaseEvent event, String eventId) {

    eventBus.postRequest(event, eventId);
  }
}
