package subscription;

/**
 * An id paired with the receiver that a task notifies when its id set contains that id.
 */
public final class Subscriber {

    private final Object id;
    private final Receiver receiver;

    public Subscriber(Object id, Receiver receiver) {
        // The id may be null, but the receiver may not. A Subscriber can therefore always be
        // notified without a null check.
        if (receiver == null) {
            throw new NullPointerException("receiver");
        }
        this.id = id;
        this.receiver = receiver;
    }

    /**
     * Matched with equals/hashCode against the elements of the task's id set.
     */
    public Object getId() {
        return id;
    }

    public Receiver getReceiver() {
        return receiver;
    }

    /**
     * Called on the main thread with the task's text result and timestamp.
     */
    public interface Receiver {

        void onReport(String report, long timestamp);

        void onVerified(String result, long timestamp);
    }
}
