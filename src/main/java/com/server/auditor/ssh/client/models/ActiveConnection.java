package com.server.auditor.ssh.client.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.server.auditor.ssh.client.models.connections.Connection;
import com.server.auditor.ssh.client.models.properties.LocalProperties;
import com.server.auditor.ssh.client.models.properties.SshProperties;
import com.server.auditor.ssh.client.models.properties.TelnetProperties;

import connectionstate.ConnectionStatus;
import osmodel.OsModelTypeMapper;

import java.util.Collections;
import java.util.List;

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
    private String errorMessage;
    private OsModelTypeMapper.OsModelType osModelType = OsModelTypeMapper.OsModelType.none;
    private List<String> historyCommands = Collections.emptyList();
    private long sessionLogSize;
    private String metaHostAddress;
    private String metaPort;

    public ActiveConnection(long sessionId, Connection connection) {
        super(connection);
        id = sessionId;
    }

    /**
     * A copy of a running session's connection keeps its session id; any other connection keeps
     * its own id.
     */
    public ActiveConnection(Connection connection) {
        super(connection);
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

    /**
     * The last line of the connection log of a failed connection.
     */
    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    @Override
    public OsModelTypeMapper.OsModelType getOsModelType() {
        return osModelType;
    }

    public void setOsModelType(OsModelTypeMapper.OsModelType osModelType) {
        this.osModelType = osModelType;
    }

    /**
     * The commands typed in the session so far.
     */
    public List<String> getHistoryCommands() {
        return historyCommands;
    }

    public void setHistoryCommands(List<String> historyCommands) {
        this.historyCommands = historyCommands != null ? historyCommands : Collections.emptyList();
    }

    /**
     * Size in bytes of the session's log; 0 while the session keeps none.
     */
    public long getSessionLogSize() {
        return sessionLogSize;
    }

    public void setSessionLogSize(long sessionLogSize) {
        this.sessionLogSize = sessionLogSize;
    }

    /**
     * Makes the connection use these protocol settings only (the chosen protocol of a connection
     * that had both, or neither).
     */
    public void useProperties(SshProperties ssh, TelnetProperties telnet, LocalProperties local) {
        sshProperties = ssh;
        telnetProperties = telnet;
        localProperties = local;
    }

    public void setHost(String host) {
        this.host = host;
    }

    /**
     * The real address of a connection that goes through a host chain's local forward.
     */
    public String getMetaHostAddress() {
        return metaHostAddress;
    }

    public void setMetaHostAddress(String metaHostAddress) {
        this.metaHostAddress = metaHostAddress;
    }

    public String getMetaPort() {
        return metaPort;
    }

    public void setMetaPort(String metaPort) {
        this.metaPort = metaPort;
    }
}
