package events;

/**
 * Posted on the app event bus when the details screen of a history entry opens (closed false)
 * and when its view is gone (closed true).
 */
public class UsedHostEvent {

    private final boolean closed;

    public UsedHostEvent(boolean closed) {
        this.closed = closed;
    }

    public boolean isClosed() {
        return closed;
    }
}
