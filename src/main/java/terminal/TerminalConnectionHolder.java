package terminal;

import sessions.TerminalSessionEntry;

/**
 * Holds a terminal session as the session storage service keeps it; the connection stays
 * connected while the service still keeps that session.
 */
public class TerminalConnectionHolder {

    private final TerminalSessionEntry connection;

    public TerminalConnectionHolder(TerminalSessionEntry connection) {
        this.connection = connection;
    }

    public TerminalSessionEntry getConnection() {
        return connection;
    }
}
