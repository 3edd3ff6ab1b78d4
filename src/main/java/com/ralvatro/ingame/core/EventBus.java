package com.ralvatro.ingame.core;

import android.app.Activity;

import com.ralvatro.ingame.common.events.BaseEvent;
import com.ralvatro.ingame.common.events.DeferredEvent;
import com.squareup.otto.Bus;
import com.squareup.otto.ThreadEnforcer;

import java.util.Date;
import java.util.concurrent.LinkedBlockingQueue;

import timber.log.Timber;

/**
 * Otto bus singleton that also keeps a queue of deferred events, which are posted at once and stay
 * queued until popped or removed.
 */
public class EventBus extends Bus {
    private static EventBus instance = null;
    private Activity activity;

    private LinkedBlockingQueue<DeferredEvent> deferredEvents = new LinkedBlockingQueue<>();
    /**
     * Starts at construction time; reset whenever a deferred event is taken or actually removed.
     */
    private Date lastDeferredProcessed = new Date();

    /**
     * Constructor is private. Always use an {@link EventBus#getInstance()}.
     *
     * @param threadEnforcer The supplied thread enforcer.
     */
    private EventBus(ThreadEnforcer threadEnforcer) {
        super(threadEnforcer);
    }

    public static EventBus getInstance() {
        if (null != instance) {
            return instance;
        }

        // ThreadEnforcer.ANY lets posting and registration happen from any thread.
        instance = new EventBus(ThreadEnforcer.ANY);

        return instance;
    }

    public Date getLastDeferredProcessed() {
        return lastDeferredProcessed;
    }

    /**
     * Removes an event from the deferred queue. Does *not* post the event.
     *
     * @return The event removed.
     */
    public DeferredEvent popDeferred() {
        DeferredEvent event = null;
        try {
            // The size check means an empty queue returns null here instead of blocking in take().
            if (deferredEvents.size() > 0) {
                event = deferredEvents.take();
                lastDeferredProcessed = new Date();
                Timber.d(String.format("%s: %s event taken", this.getClass().toString(), event.getClass().toString()));
            } else {
                Timber.d(String.format("%s: event queue empty.", this.getClass().toString()));
                event = null;
            }
        } catch (InterruptedException e) {
            Timber.e(String.format("%s: event taken error %s", this.getClass().toString(), e.getCause()));
        }

        return event;
    }

    /**
     * Posts an event to the bus after setting the given event id on it.
     *
     * @param event   The event to be sent.
     * @param eventId The id of the event.
     */
    public void postRequest(BaseEvent event, String eventId) {
        event.setEventId(eventId);
        super.post(event);
    }

    public void postResponse(BaseEvent event, BaseEvent request) {
        // The response carries the request's event id so subscribers can pair the two.
        event.setEventId(request.getEventId());
        super.post(event);
    }

    /**
     * Adds a deferred event to the bus for later processing. The event is also
     * posted via the parent's post method, and stays in the deferred queue until
     * it is popped or removed.
     *
     * @param event Adds event to the bus for later processing.
     */
    public void pushDeferred(DeferredEvent event) {

        try {
            // Queued before posting, so a subscriber reacting to the post can already pop or
            // remove it.
            deferredEvents.put(event);
            Timber.d(String.format("%s: %s event put", this.getClass().toString(), event.getClass().toString()));

            post(event);

        } catch (InterruptedException e) {
            Timber.e(String.format("%s: %s event put error %s", this.getClass().toString(), event.getClass().toString(), e.getCause()));
        }
    }

    /**
     * A special register for attaching the activity, in addition to
     * registering the activity with Otto.
     *
     * @param activity The activity to register to the bus.
     */
    public void registerActivity(Activity activity) {
        super.register(activity);

        // Only the most recently registered activity is kept.
        this.activity = activity;
    }

    /**
     * Removes an event from the bus's deferred processing queue.
     *
     * @param deferredEvent The deferred event to be removed.
     */
    public void removeDeferred(DeferredEvent deferredEvent) {
        // The timestamp only changes when the event was really in the queue.
        if (deferredEvents.contains(deferredEvent)) {
            deferredEvents.remove(deferredEvent);
            lastDeferredProcessed = new Date();
        }
    }

    /**
     * A specialized activity unregister, in addition to unregistering from the
     * Otto bus.
     *
     * @param activity The activity to be removed from the bus.
     */
    public void unregisterActivity(Activity activity) {
        super.unregister(activity);
        // Cleared whatever activity is passed in.
        this.activity = null;
    }

}
