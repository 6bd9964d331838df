package events;

import sessiontype.SessionType;

/**
 * Posted on the app event bus when a session has been closed and removed.
 */
public class TerminalCloseEvent {

    private final SessionType sessionType;
    private final int sessionId;

    public TerminalCloseEvent(SessionType sessionType, int sessionId) {
        this.sessionType = sessionType;
        this.sessionId = sessionId;
    }

    public SessionType getSessionType() {
        return sessionType;
    }

    public int getSessionId() {
        return sessionId;
    }
}
