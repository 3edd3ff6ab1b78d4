/*
 * Turns request outcomes into bus responses. Successes are posted as they are. Failures are
 * logged, attached to a fail event and posted, then followed by an error toast unless a
 * BaseException turns it off. A single shared instance is built from the resource context, event
 * bus and app data, and it is registered on the bus between start() and stop().
 */
package com.ralvatro.ingame.common.events;

import com.android.volley.VolleyError;
import com.ralvatro.ingame.IngameApp;
import com.ralvatro.ingame.R;
import com.ralvatro.ingame.common.data.AppData;
import com.ralvatro.ingame.common.data.ResourceContext;
import com.ralvatro.ingame.core.ErrorUtil;
import com.ralvatro.ingame.core.EventBus;
import com.ralvatro.ingame.core.GsonRequest;
import com.ralvatro.ingame.core.ToastManager;

import timber.log.Timber;

public class EventDelegate {

  static private EventDelegate instance;

  private ResourceContext resourceContext;
  private EventBus eventBus;
  private AppData appData;

  public EventDelegate(ResourceContext resourceContext,
                       EventBus eventBus,
                       AppData appData) {
    this.resourceContext = resourceContext;
    this.eventBus = eventBus;
    this.appData = appData;
  }


  /**
   * Returns null until the three-argument overload has created the instance.
   */
  static public synchronized EventDelegate getInstance() {
    return instance;
  }


  /**
   * The arguments only matter on the first call; later calls return the existing instance and
   * ignore them.
   */
  static public synchronized EventDelegate getInstance(ResourceContext resourceContext,
                                                       EventBus eventBus,
                                                       AppData appData) {
    if (instance == null) {
      instance = new EventDelegate(
          resourceContext,
          eventBus,
          appData
      );
    }
    return instance;
  }

  private void postError(FailEvent failEvent,
                         BaseEvent requestEvent,
                         Object error) {

    // Errors that are not Exceptions are stored as null. They then produce no log line and a toast
    // with a null exception.
    failEvent.setError(error instanceof Exception ? (Exception) error : null);
    String errorString;
    if(error instanceof  VolleyError) {
      VolleyError volleyError = (VolleyError) error;
      // With a network response, the logged text is the response body read through GsonRequest;
      // without one, it is the VolleyError's own string.
      String vErrorString = volleyError.networkResponse!=null
          ?GsonRequest.getResponseText(volleyError.networkResponse):volleyError.toString();
      // Pull message received from service. If no network response available, use error (could be local exception)
      errorString = String.format("postError: VolleyError - %s",vErrorString);
    } else {
      Exception failError = failEvent.getError();
      errorString = failError != null && failError.getCause() != null
          ? failError.getCause().toString() : null;
    }
    if(errorString!=null) {
      Timber.e(errorString);
    }
    // The fail event is posted before the toast, so response listeners see the failure first.
    eventBus.postResponse(failEvent, requestEvent);
    postErrorToast(error instanceof Exception ? (Exception) error : null, requestEvent);
  }

  private void postErrorToast(Exception ex, BaseEvent requestEvent) {
    String errorMessage = ErrorUtil.getErrorMessage(ex);

    // A non-null exception without a mapped message falls back to the generic error string; a null
    // exception keeps whatever getErrorMessage returned.
    if (errorMessage == null && ex!=null) {
      errorMessage = IngameApp.getContext().getResources().getString(R.string.error_general);
    }

    // Toasts show by default; only a BaseException can turn them off through its flag.
    boolean showToast = true;
    if (ex instanceof BaseException) {
      BaseException baseException = (BaseException) ex;
      showToast = baseException.isShowToast();
    }

    if (showToast) {
      ToastManager.ToastEvent toastEvent = new ToastManager.ToastEvent();
      toastEvent.setToastType(ToastManager.ToastType.Error);
      toastEvent.setMessage(errorMessage);
      toastEvent.setError(ex);

      eventBus.postResponse(toastEvent, requestEvent);
    }
  }

  private void postSuccess(BaseEvent successEvent,
                           BaseEvent requestEvent) {
    eventBus.postResponse(successEvent, requestEvent);
  }

  public void start() {
    eventBus.register(this);
  }

  public void stop() {
    eventBus.unregister(this);
  }

}
