package events;

/**
 * Posted on the app event bus when a terminal session has connected.
 */
public class SessionConnectedEvent {

    private final long connectionId;

    public SessionConnectedEvent(long connectionId) {
        this.connectionId = connectionId;
    }

    /**
     * The session id of the connected session.
     */
    public long getConnectionId() {
        return connectionId;
    }
}
