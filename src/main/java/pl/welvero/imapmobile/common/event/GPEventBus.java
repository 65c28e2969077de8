/*
 * Wraps the greenrobot default EventBus in a singleton and keeps its own list of the subscribers
 * it registered. register and unregister check isRegistered first, and unregisterAll walks the
 * list to detach every entry.
 */
package pl.welvero.imapmobile.common.event;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 *
 * Singleton Event Bus dla całej apki
 *
 */

public class GPEventBus {

    private static GPEventBus INSTANCE;

    private EventBus eventBus;

    private List<Object> subscribers;

    private GPEventBus() {
        eventBus = EventBus.getDefault();
        subscribers = new ArrayList<>();
    }

    public static GPEventBus getInstance() {
        if(INSTANCE == null) {
            INSTANCE = new GPEventBus();
        }

        return  INSTANCE;
    }

    public void post(Object o) {
        eventBus.post(o);
    }

    public void removeAllStickyEvents() {
        eventBus.removeAllStickyEvents();
    }

    public void register(Object subscriber) {
        // EventBus.register throws if the subscriber is already registered, so the check avoids
        // that and keeps the list free of duplicates.
        if(!eventBus.isRegistered(subscriber)) {
            eventBus.register(subscriber);
            subscribers.add(subscriber);
        }
    }

    public void unregister(Object subscriber) {
        if(eventBus.isRegistered(subscriber)) {
            eventBus.unregister(subscriber);
            subscribers.remove(subscriber);
        }
    }

    /**
     * Only subscribers added through this wrapper are detached; objects registered directly on the
     * default bus remain.
     */
    public void unregisterAll() {
        for(Object subscriber : subscribers) {
            eventBus.unregister(subscriber);
        }

        subscribers.clear();
    }
}
