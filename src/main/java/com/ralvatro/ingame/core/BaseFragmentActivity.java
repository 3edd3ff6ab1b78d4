/*
 * Fragment-activity base that wires a support-library screen to the shared event bus. onCreate
 * builds the toast and pub-action listeners, and all three subscribers register on resume and
 * unregister on pause. onResume runs the next pending deferred event, calls onReload when the bus
 * processed deferred work after the last reload, and deals with any pending modal. Subclasses
 * override onReload, onShowToast and allowModals.
 */
package com.ralvatro.ingame.core;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.ralvatro.ingame.common.data.AppData;
import com.ralvatro.ingame.common.data.authentication.AuthenticationRemoteDataSource;
import com.ralvatro.ingame.common.events.BaseEvent;
import com.ralvatro.ingame.common.events.DeferredEvent;
import com.ralvatro.ingame.common.events.PubActionReceiver;
import com.facebook.Session;
import com.squareup.otto.Subscribe;

import java.util.Date;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * BaseFragmentActivity
 */
public class BaseFragmentActivity extends FragmentActivity {

  protected EventBus eventBus = EventBus.getInstance();
  protected AppData appData = AppData.getInstance();

  /**
   * Compared with the bus's last deferred-processing time in onResume, and reset each time that
   * comparison triggers onReload.
   */
  private Date lastReloaded = new Date();
  private ToastListener toastListener;
  private PubActionListener pubActionListener;
  private boolean wasPaused;
  /**
   * Subclasses set this to false to skip the pending-modal logic in onResume.
   */
  protected boolean allowModals = true;

  @Override
  protected void attachBaseContext(Context newBase) {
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
   * Get the event id.
   *
   * @return String
   */
  public String getEventId() {
    // The class simple name is the default id passed by postEvent(event).
    return this.getClass().getSimpleName();
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);

    // Facebook login results go to the active session when one exists; other codes go only to
    // super.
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

    unregister();
    // On the next authenticated resume, this tells the modal manager that the activity is coming
    // back from a pause.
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
    // Example: a deferred event processed two seconds after lastReloaded makes this true once;
    // lastReloaded then moves to now, so the next resume reloads only if newer deferred work
    // finished.
    if (eventBus.getLastDeferredProcessed().after(lastReloaded)) {
      lastReloaded = new Date();
      onReload();
    }

    if (allowModals) {
      if (appData.hasValidAuthToken()) {
        ModalManager.getInstance().presentPendingModalIfNeeded(this, wasPaused);
        // Cleared only after a modal check with a valid token, so a pause followed by a signed-out
        // resume is still reported on a later signed-in resume.
        wasPaused = false;
      } else {
        appData.clearPendingModal();
      }
    }

    super.onResume();
  }

  /**
   * Separate subscriber that forwards toast events to the outer activity's overridable
   * onShowToast.
   */
  public class ToastListener {

    /**
     * Show toast notification.
     *
     * @param e Toast Event
     */
    @Subscribe
    public void onShowToast(ToastManager.ToastEvent e) {
      BaseFragmentActivity.this.onShowToast(e);
    }
  }

  public class PubActionListener {
    @Subscribe
    public void onGameEnded(PubActionReceiver.GameEndedEvent e) {
      // Removing the deferred copy first stops onResume from processing this event again after it
      // is handled here.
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
      // Processed immediately without a reload, and flagged so that the isProcessed check in
      // onResume skips it if it is popped later.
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
      // "full" opens a promo modal with the event's URLs and close-button colour; any other type
      // shows an ad toast.
      if (e.getDisplayType().equals(AdDisplayType.FULL)) {
        ModalManager.getInstance().presentPromoModal(BaseFragmentActivity.this, e.getUrl(), e.getTapUrl(), e.getCloseButtonColor());
      } else {
        ToastManager.showAdToast(BaseFragmentActivity.this, e.getGame(), e);
      }
    }
  }

  protected void onShowToast(ToastManager.ToastEvent e) {
    ToastManager.showToast(this, e);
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
