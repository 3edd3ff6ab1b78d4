package com.ralvatro.ingame.core;

import android.app.Activity;
import android.support.v4.app.ListFragment;

import com.ralvatro.ingame.common.data.AppData;
import com.ralvatro.ingame.common.events.BaseEvent;

/**
 * BaseListFragment
 */
public class BaseListFragment extends ListFragment {

  /**
   * Subscribed on the bus only between onAttach and onDetach.
   */
  protected EventBus eventBus = EventBus.getInstance();
  protected AppData appData = AppData.getInstance();
  protected RequestManager requestManager;

  /**
   * Get the event id.
   *
   * @return String
   */
  public String getEventId() {
    return this.getClass().getSimpleName();
  }

  @Override
  public void onAttach(Activity activity) {
    // Takes the application context, so the manager gets no reference to the activity.
    requestManager = RequestManager.getInstance(activity.getApplicationContext());

    super.onAttach(activity);

    eventBus.register(this);
  }

  @Override
  public void onDetach() {
    // requestManager is null whenever the fragment is detached; late callbacks must check it.
    requestManager = null;

    super.onDetach();

    eventBus.unregister(this);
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
