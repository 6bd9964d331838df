/*
 * Two factories for the terminal screen. One passes a connection, which starts a new session. The
 * other passes the id of a running session. The base fragment reads whichever argument is set.
 */
package remoteterminal;

import androidx.fragment.app.Fragment;

import com.server.auditor.ssh.client.models.connections.Connection;

/**
 * The terminal of an SSH or Telnet session.
 */
public class RemoteTerminalFragment extends TerminalScreenFragment {

    public static Fragment newInstance(Connection connection) {
        RemoteTerminalFragment fragment = new RemoteTerminalFragment();
        fragment.setArguments(connectionArguments(connection));
        return fragment;
    }

    public static Fragment newInstanceForSession(int sessionId) {
        RemoteTerminalFragment fragment = new RemoteTerminalFragment();
        fragment.setArguments(sessionArguments(sessionId));
        return fragment;
    }
}
