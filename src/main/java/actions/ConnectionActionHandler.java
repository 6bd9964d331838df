package actions;

import com.server.auditor.ssh.client.models.connections.Connection;

/**
 * Opens a session to a connection picked from a list.
 */
public interface ConnectionActionHandler {

    void handle(Connection connection);
}
