package com.ralvatro.ingame.core;

import android.app.Activity;
import android.support.v4.app.Fragment;

import com.ralvatro.ingame.common.data.AppData;
import com.ralvatro.ingame.common.events.BaseEvent;

/**
 * BaseFragment
 */
public class BaseFragment extends Fragment {

  /**
   * Subscribed on the bus from onAttach to onDetach, so events arrive while attached even when the
   * fragment is not visible.
   */
  protected EventBus eventBus = EventBus.getInstance();
  protected AppData appData = AppData.getInstance();

  /**
   * Get the event ID.
   *
   * @return String
   */
  public String getEventId() {
    // Simple class name; every instance of the same fragment class posts under the same id.
    return this.getClass().getSimpleName();
  }

  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);

    eventBus.register(this);
  }

  @Override
  public void onDetach() {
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
