package com.server.auditor.ssh.client.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.server.auditor.ssh.client.models.connections.Connection;

import connectionstate.ConnectionStatus;

/**
 * A running session. The id is the session id; hostId still names the saved host the session was
 * opened for, if any.
 */
public class ActiveConnection extends BaseConnection {
    public static final Parcelable.Creator<ActiveConnection> CREATOR = new Parcelable.Creator<ActiveConnection>() {
        @Override
        public ActiveConnection createFromParcel(Parcel in) {
            return new ActiveConnection(in);
        }

        @Override
        public ActiveConnection[] newArray(int size) {
            return new ActiveConnection[size];
        }
    };

    private ConnectionStatus connectionStatus = ConnectionStatus.connecting;

    public ActiveConnection(long sessionId, Connection connection) {
        super(connection);
        id = sessionId;
    }

    protected ActiveConnection(Parcel in) {
        super(in);
    }

    public ConnectionStatus getConnectionStatus() {
        return connectionStatus;
    }

    public void setConnectionStatus(ConnectionStatus connectionStatus) {
        this.connectionStatus = connectionStatus;
    }
}
