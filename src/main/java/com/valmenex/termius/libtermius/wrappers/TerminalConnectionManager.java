package com.valmenex.termius.libtermius.wrappers;

import android.content.Context;
import android.content.Intent;

import com.server.auditor.ssh.client.models.ActiveConnection;
import com.server.auditor.ssh.client.models.Host;
import com.server.auditor.ssh.client.models.connections.Connection;
import com.server.auditor.ssh.client.models.properties.SshProperties;

import java.util.function.IntConsumer;

import app.sync3.GroupSettingsResolver;

/**
 * Starts terminal sessions for connections and opens the terminal screen of a running session.
 */
public final class TerminalConnectionManager {

    public static final String ACTION_OPEN_TERMINAL_SESSION = "com.server.auditor.ssh.client.OPEN_TERMINAL_SESSION";
    public static final String EXTRA_SESSION_ID = "session_id";

    private TerminalConnectionManager() {
    }

    /**
     * Queues the connection; its session is opened as soon as the session storage service is
     * bound, at once if it already is.
     */
    public static void enqueueStartTerminalSession(Connection connection) {
        mergeGroupConfig(connection);
        NewConnectionFlowQueue.INSTANCE.enqueueTerminalConnection(connection);
        SessionManager.getInstance().startQueuedTerminalSessions();
    }

    /**
     * A saved host connects with its group's SSH and Telnet settings where it sets none.
     */
    public static void mergeGroupConfig(Connection connection) {
        if (!(connection instanceof Host) || ((Host) connection).getGroup() == null) {
            return;
        }
        long groupId = ((Host) connection).getGroup().getIdInDatabase();
        SshProperties inheritedSsh = GroupSettingsResolver.resolve(groupId);
        if (connection.getSshProperties() != null && inheritedSsh != null) {
            GroupSettingsResolver.merge(connection.getSshProperties(), inheritedSsh);
        }
        if (connection.getTelnetProperties() != null) {
            GroupSettingsResolver.mergeRemote(connection.getTelnetProperties(), GroupSettingsResolver.load(groupId));
        }
    }

    /**
     * Queues the connection like the above; onStarted gets the session id once the session is
     * opened.
     */
    public static void enqueueStartTerminalSession(Connection connection, IntConsumer onStarted) {
        SessionManager.getInstance().setSessionStartedListener(connection, onStarted);
        enqueueStartTerminalSession(connection);
    }

    /**
     * Opens the terminal screen of the most recently started session of the saved host this
     * connection is; nothing is opened when the host has no session.
     */
    public static void openLastActiveTerminalSession(Context context, Connection connection) {
        long lastSessionId = -1;
        for (ActiveConnection activeConnection : SessionManager.getInstance().getActiveTerminalConnection()) {
            if (activeConnection.getHostId() != null && activeConnection.getHostId().equals(connection.getId())) {
                lastSessionId = Math.max(lastSessionId, activeConnection.getId());
            }
        }
        if (lastSessionId != -1) {
            openActiveTerminalSession(context, (int) lastSessionId);
        }
    }

    /**
     * Opens the terminal screen of the session with this id, when a terminal screen is
     * installed to handle it.
     */
    public static void openActiveTerminalSession(Context context, int sessionId) {
        Intent intent = new Intent(ACTION_OPEN_TERMINAL_SESSION)
                .setPackage(context.getPackageName())
                .putExtra(EXTRA_SESSION_ID, sessionId);
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        if (canOpenTerminalSession(context)) {
            context.startActivity(intent);
        }
    }

    /**
     * Whether a terminal screen is installed to open sessions.
     */
    public static boolean canOpenTerminalSession(Context context) {
        return new Intent(ACTION_OPEN_TERMINAL_SESSION).setPackage(context.getPackageName())
                .resolveActivity(context.getPackageManager()) != null;
    }
}
