package events;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import subscription.Subscriber;

/**
 * Process-wide list of subscribers that the report and verified tasks notify.
 */
public final class ListenerHub {

    /**
     * One hub per process, created when the class loads.
     */
    private static final ListenerHub INSTANCE = new ListenerHub();

    // Copy-on-write, so a receiver may add or remove subscribers while a task is notifying them.
    private final List<Subscriber> subscribers = new CopyOnWriteArrayList<>();

    private ListenerHub() {
    }

    public static ListenerHub getInstance() {
        return INSTANCE;
    }

    /**
     * Read-only view of the current subscribers, in the order they were added.
     */
    public Collection<Subscriber> getSubscribers() {
        // This is a live view, so later adds and removes show through it. Iterating it walks a
        // snapshot and never throws ConcurrentModificationException.
        return Collections.unmodifiableList(subscribers);
    }

    public void addSubscriber(Subscriber subscriber) {
        if (subscriber == null) {
            throw new NullPointerException("subscriber");
        }
        subscribers.add(subscriber);
    }

    public void removeSubscriber(Subscriber subscriber) {
        // Removing a subscriber that is not present does nothing. A subscriber added twice needs
        // two removes.
        subscribers.remove(subscriber);
    }
}
