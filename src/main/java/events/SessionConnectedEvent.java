/*
 * Carries what a newly connected terminal session is: its session type, its active connection, the
 * terminal session object and its id. All four are set once in the constructor and read back
 * through getters.
 */
package events;

import com.server.auditor.ssh.client.models.ActiveConnection;

import sessiontype.SessionType;
import terminal.TerminalSession;

/**
 * Posted on the app event bus when a terminal session has connected.
 */
public class SessionConnectedEvent {

    private final SessionType sessionType;
    private final ActiveConnection connection;
    private final TerminalSession session;
    private final long connectionId;

    public SessionConnectedEvent(SessionType sessionType, ActiveConnection connection, TerminalSession session,
                                 int connectionId) {
        this.sessionType = sessionType;
        this.connection = connection;
        this.session = session;
        // The int id widens into the long field, so getConnectionId returns the same number, e.g.
        // 7 as 7L.
        this.connectionId = connectionId;
    }

    public SessionType getSessionType() {
        return sessionType;
    }

    public ActiveConnection getConnection() {
        return connection;
    }

    public TerminalSession getSession() {
        return session;
    }

    /**
     * The session id of the connected session.
     */
    public long getConnectionId() {
        return connectionId;
    }
}
