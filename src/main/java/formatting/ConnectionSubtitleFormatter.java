package formatting;

import com.server.auditor.ssh.client.models.connections.Connection;

import java.net.URI;

import app.util.NetworkUtils;

/**
 * The subtitle of a connection in a list: its protocol, then user, host and port where it has an
 * address.
 */
public class ConnectionSubtitleFormatter {

    public String format(Connection connection) {
        String protocol = connection.getType().name();
        URI uri = connection.getUri();
        return uri != null ? protocol + ", " + NetworkUtils.buildUserHostPortFromUri(uri) : protocol;
    }
}
