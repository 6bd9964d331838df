/*
 * Creates this terminal fragment from a connection, handing the connection to connectionArguments
 * and setting the result as the fragment's arguments before returning it.
 */
package localterminal;

import androidx.fragment.app.Fragment;

import com.server.auditor.ssh.client.models.connections.Connection;

import remoteterminal.TerminalScreenFragment;

/**
 * The terminal of a local shell session.
 */
public class LocalTerminalFragment extends TerminalScreenFragment {

    public static Fragment newInstance(Connection connection) {
        LocalTerminalFragment fragment = new LocalTerminalFragment();
        fragment.setArguments(connectionArguments(connection));
        return fragment;
    }
}
