package listeners;

import com.server.auditor.ssh.client.models.UsedHost;
import com.server.auditor.ssh.client.models.connections.Connection;

/**
 * Opens the screens that act on a connection picked from a list.
 */
public interface ConnectionListener {

    void onEditConnection(Connection connection);

    void onDeleteConnection(Connection connection);

    void onConnect(Connection connection);

    void onUsedHostClicked(UsedHost usedHost);
}
