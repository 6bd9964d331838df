package app.util;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import app.di.DependencyContainer;
import app.sync3.HostDbRepository;

import com.valmenex.termius.libtermius.wrappers.TerminalConnectionManager;
import com.server.auditor.ssh.client.models.BaseConnection;
import com.server.auditor.ssh.client.models.Host;

import java.util.ArrayList;

public abstract class ConnectionIdUtils {

    /**
     * Returns the string of host ids
     *
     * @param ids list of hosts whose ids are converted to string
     * @return String - stringified host ids, delimited by space
     */
    @NonNull
    public static String hostsToIdString(ArrayList ids) {
        // Each id gets a trailing space, so [3, 7] gives "3 7 "; null or empty input gives "".
        String result = "";
        if (ids != null && !ids.isEmpty()) {
            for (Object connection : ids) {
                // Every element must be a Host, or the cast throws.
                Host item = (Host) connection;
                result = result.concat(String.valueOf(item.getId())).concat(" ");
            }
        }
        return result;
    }

    @NonNull
    public static String longsToIdString(ArrayList ids) {
        // Same format as for hosts: [3, 7] gives "3 7 ".
        String result = "";
        if (ids != null && !ids.isEmpty()) {
            for (Object id : ids) {
                Long value = (Long) id;
                result = result.concat(String.valueOf(value)).concat(" ");
            }
        }
        return result;
    }

    /**
     * Takes id string and builds the array of saved connections
     *
     * @param idString String - stringified connection ids delimited by space
     * @return ArrayList<BaseConnection> Array of connections, or null if the id string is empty
     */
    public static ArrayList<BaseConnection> idStringToConnections(String idString) {
        // Null or empty input returns null, not an empty list.
        if (TextUtils.isEmpty(idString)) return null;
        HostDbRepository syncManager = DependencyContainer.getInstance().getHostsRepository();
        // split drops the trailing empty piece, so "3 7 " gives ["3", "7"]; a double space leaves
        // an empty piece and parseLong throws.
        String[] ids = idString.split(" ");
        ArrayList<BaseConnection> result = new ArrayList<>();
        for (String id : ids) {
            BaseConnection connection = syncManager.getHostById(Long.parseLong(id));
            // Ids with no stored connection are skipped silently.
            if (connection != null) {
                // Group config is merged before the port is checked, so an inherited port counts.
                TerminalConnectionManager.mergeGroupConfig(connection);
                if (connection.getSshProperties() != null && (connection.getSshProperties().getPort() == null || connection.getSshProperties().getPort() == 0)) {
                    // An unset or zero port defaults to 22.
                    connection.getSshProperties().setPort(22);
                }
                result.add(connection);
            }
        }
        return result;
    }

    /**
     * Takes id string and builds the array of ids
     *
     * @param idString String - stringified connection ids delimited by space
     * @return ArrayList<Long> Array of connections ids or an empty array
     */
    public static ArrayList<Long> idStringToLongs(String idString) {
        // Unlike idStringToConnections, empty input gives an empty list here.
        if (idString == null || idString.length() == 0) return new ArrayList<>();
        String[] ids = idString.split(" ");
        ArrayList<Long> result = new ArrayList<>();
        for (String id : ids) {
            // A non-numeric token throws NumberFormatException.
            result.add(Long.valueOf(id));
        }
        return result;
    }
}
