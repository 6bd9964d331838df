/*
 * Shows a popup menu for a host. It has an item to open a new terminal session, one item per
 * active session of that host, and a close item when there is at least one. onClick builds the
 * menu from the session manager's active connections. The chosen item id then decides, in
 * onMenuItemSelected, whether to disconnect, start or reopen a session. Ids -1 and -2 are reserved
 * for connect and close, while session items use the connection id cast to int.
 */
package app.hosts;

import android.content.Context;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.PopupMenu;

import com.valmenex.termius.libtermius.wrappers.SessionManager;
import com.valmenex.termius.libtermius.wrappers.TerminalConnectionManager;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.models.ActiveConnection;
import com.server.auditor.ssh.client.models.BaseConnection;
import com.server.auditor.ssh.client.models.Host;

public class HostMenuClickListener implements View.OnClickListener {

    private final Host host;

    public HostMenuClickListener(Host host) {
        this.host = host;
    }

    /**
     * Id -2 disconnects the host's terminal sessions, -1 queues a new session, and any other id is
     * taken as an active connection id to reopen. Returning true marks the click as consumed.
     */
    private boolean onMenuItemSelected(Context context, MenuItem menuItem) {
        if (menuItem.getItemId() == -2) {
            SessionManager.getInstance().disconnectTerminalSession(host);
        } else if (menuItem.getItemId() == -1) {
            TerminalConnectionManager.enqueueStartTerminalSession(host);
        } else {
            TerminalConnectionManager.openActiveTerminalSession(context, menuItem.getItemId());
        }
        return true;
    }

    @Override
    public void onClick(View v) {
        final Context context = v.getContext();
        PopupMenu popupMenu = new PopupMenu(context, v);
        // Starts at 1 and goes up by one per listed session, so after n sessions it is n + 1. It
        // both numbers the titles and picks the close label.
        int activeConnectionsCount = 1;

        popupMenu.getMenu().add(0, -1, 0, context.getString(R.string.connect));
        Iterable<ActiveConnection> activeConnection = SessionManager.getInstance().getActiveTerminalConnection();

        for (ActiveConnection connection : activeConnection) {
            // Lists only sessions whose host id equals this host's id. With a null host no session
            // matches, and the menu holds just Connect.
            if (host == null || connection.getHostId() == null || !connection.getHostId().equals(host.getId())) {
                continue;
            }
            String connectionTitle = connection.getAlias();
            // Without an alias, the title falls back to the host name. For SSH types with user
            // info in the URI, it becomes user@host.
            if (TextUtils.isEmpty(connectionTitle)) {
                switch (connection.getType()) {
                    case telnet:
                        connectionTitle = connection.getHost();
                        break;
                    case ssh:
                    case both_ssh_telnet:
                        if (connection.getUri() != null && !TextUtils.isEmpty(connection.getUri().getUserInfo())) {
                            connectionTitle = String.format("%s@%s", connection.getUri().getUserInfo(),
                                    connection.getHost());
                        } else {
                            connectionTitle = connection.getHost();
                        }
                }
            }
            // The first session keeps its plain title, and later ones get their position appended,
            // e.g. "server  (2)" for the second.
            if (activeConnectionsCount > 1) {
                connectionTitle = String.format("%s  (%d)", connectionTitle, activeConnectionsCount);
            } else {
                connectionTitle = String.format("%s", connectionTitle);
            }
            popupMenu.getMenu().add(0, (int) connection.getId(), 0, connectionTitle);
            activeConnectionsCount++;
        }
        // A count of 2 means one session, so the singular close label is used; 3 or more means
        // several sessions, so close all is shown.
        if (activeConnectionsCount != 1) {
            popupMenu.getMenu().add(0, -2, 0, activeConnectionsCount == 2
                    ? context.getString(R.string.close_connection)
                    : context.getString(R.string.close_all_connection));
        }
        popupMenu.setOnMenuItemClickListener(item -> onMenuItemSelected(context, item));
        popupMenu.show();
    }
}
