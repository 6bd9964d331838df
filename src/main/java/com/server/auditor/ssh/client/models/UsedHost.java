/*
 * Turns a connection history row into a BaseConnection that can be opened again. The row's stored
 * connection type decides which protocol property sets get filled. In a parcel, the server id
 * follows the fields the base class writes, in both directions.
 */
package com.server.auditor.ssh.client.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.server.auditor.ssh.client.database.models.LastConnectionDbModel;
import com.server.auditor.ssh.client.models.properties.LocalProperties;
import com.server.auditor.ssh.client.models.properties.SshProperties;
import com.server.auditor.ssh.client.models.properties.TelnetProperties;

import connection.ConnectionType;

/**
 * A connection history entry as a connection that can be opened again. The id is the local id of
 * the history row, remoteId its id on the server.
 */
public class UsedHost extends BaseConnection {
    public static final Parcelable.Creator<UsedHost> CREATOR = new Parcelable.Creator<UsedHost>() {
        @Override
        public UsedHost createFromParcel(Parcel in) {
            return new UsedHost(in);
        }

        @Override
        public UsedHost[] newArray(int size) {
            return new UsedHost[size];
        }
    };

    /**
     * The history row's id on the server. It exists only in this class, not in the base
     * connection.
     */
    private final long remoteId;

    public UsedHost(LastConnectionDbModel model) {
        id = model.getId();
        remoteId = model.getIdOnServer();
        alias = model.getTitle();
        host = model.getHost();
        createdAt = model.getCreatedAt();
        // A null stored type becomes none, which fills no property set. A non-null string that
        // names no ConnectionType makes valueOf throw IllegalArgumentException.
        ConnectionType type = model.getConnectionType() == null
                ? ConnectionType.none : ConnectionType.valueOf(model.getConnectionType());
        switch (type) {
            case ssh:
                sshProperties = sshPropertiesOf(model);
                break;
            case telnet:
                telnetProperties = new TelnetProperties(model.getPort(), model.getUserName(), model.getPassword());
                break;
            // Builds both sets from the same port, user name and password of the row.
            case both_ssh_telnet:
                sshProperties = sshPropertiesOf(model);
                telnetProperties = new TelnetProperties(model.getPort(), model.getUserName(), model.getPassword());
                break;
            case local:
                localProperties = new LocalProperties(model.getLocalPath());
                break;
            // For none and any other type, every property set stays unset.
            default:
                break;
        }
    }

    /**
     * The base class reads its fields first, so remoteId must be read last to match writeToParcel.
     */
    protected UsedHost(Parcel in) {
        super(in);
        remoteId = in.readLong();
    }

    /**
     * The key is passed as null. Port, user name, password, mosh flag, mosh command and
     * environment variables all come from the row.
     */
    private static SshProperties sshPropertiesOf(LastConnectionDbModel model) {
        return new SshProperties(model.getPort(), model.getUserName(), model.getPassword(), null,
                model.isUseMosh(), model.getMoshServerCommand(), model.getEnvironmentVariables());
    }

    public long getRemoteId() {
        return remoteId;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // Written after the base fields because the parcel constructor reads it after super(in).
        dest.writeLong(remoteId);
    }
}
