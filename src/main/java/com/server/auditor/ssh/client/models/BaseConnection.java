/*
 * Holds the fields every connection shares and derives the rest from them. The connection type
 * comes from which protocol properties are set, and the host type, URI, charset and color scheme
 * follow from that type. Instances are built empty for subclasses, copied from another Connection,
 * or read from a parcel. writeToParcel must write fields in exactly the order the parcel
 * constructor reads them, and subclasses append their own fields after super's. cloneConnection
 * depends on that round trip.
 */
package com.server.auditor.ssh.client.models;

import android.os.Parcel;

import com.server.auditor.ssh.client.models.connections.Connection;
import com.server.auditor.ssh.client.models.properties.LocalProperties;
import com.server.auditor.ssh.client.models.properties.SerialProperties;
import com.server.auditor.ssh.client.models.properties.SshProperties;
import com.server.auditor.ssh.client.models.properties.TelnetProperties;

import connection.ConnectionType;
import hosttypes.HostType;
import osmodel.OsModelTypeMapper;

import java.net.URI;
import java.net.URISyntaxException;

/**
 * Fields common to every connection. The type follows from the properties that are set: local
 * and serial properties win, then SSH and Telnet, alone or both.
 */
public abstract class BaseConnection implements Connection {
    /**
     * Host reports this id as its host id only when it is above 0.
     */
    protected long id;
    /**
     * Boxed so it can be null; in this class only the copy and parcel constructors fill it.
     */
    protected Long hostId;
    protected String alias;
    protected String host;
    protected SshProperties sshProperties;
    protected TelnetProperties telnetProperties;
    protected LocalProperties localProperties;
    protected SerialProperties serialProperties;
    protected String createdAt;
    protected String uuid;

    protected BaseConnection() {
    }

    /**
     * Serial properties and the UUID are copied only from another BaseConnection; for other
     * Connection implementations they stay null, so getType never reports serial for such a copy.
     */
    protected BaseConnection(Connection connection) {
        id = connection.getId();
        hostId = connection.getHostId();
        alias = connection.getAlias();
        host = connection.getHost();
        sshProperties = connection.getSshProperties();
        telnetProperties = connection.getTelnetProperties();
        localProperties = connection.getLocalProperties();
        if (connection instanceof BaseConnection) {
            serialProperties = ((BaseConnection) connection).serialProperties;
            uuid = ((BaseConnection) connection).uuid;
        }
        createdAt = connection.getCreatedAt();
    }

    /**
     * Reads in the same order, and with the matching methods, as writeToParcel; readValue restores
     * a null hostId, and readParcelable returns null for a property that was written as null.
     */
    protected BaseConnection(Parcel in) {
        id = in.readLong();
        hostId = (Long) in.readValue(Long.class.getClassLoader());
        alias = in.readString();
        host = in.readString();
        sshProperties = in.readParcelable(SshProperties.class.getClassLoader());
        telnetProperties = in.readParcelable(TelnetProperties.class.getClassLoader());
        localProperties = in.readParcelable(LocalProperties.class.getClassLoader());
        serialProperties = in.readParcelable(SerialProperties.class.getClassLoader());
        createdAt = in.readString();
        uuid = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeValue(hostId);
        dest.writeString(alias);
        dest.writeString(host);
        dest.writeParcelable(sshProperties, flags);
        dest.writeParcelable(telnetProperties, flags);
        dest.writeParcelable(localProperties, flags);
        dest.writeParcelable(serialProperties, flags);
        dest.writeString(createdAt);
        dest.writeString(uuid);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public long getId() {
        return id;
    }

    @Override
    public Long getHostId() {
        return hostId;
    }

    @Override
    public String getAlias() {
        return alias;
    }

    @Override
    public String getHost() {
        return host;
    }

    @Override
    public ConnectionType getType() {
        // The order of the checks decides the result. SSH and Telnet together with local gives
        // local, SSH alone gives ssh, and nothing set gives none.
        if (localProperties != null) {
            return ConnectionType.local;
        }
        if (serialProperties != null) {
            return ConnectionType.serial;
        }
        if (sshProperties != null && telnetProperties != null) {
            return ConnectionType.both_ssh_telnet;
        }
        if (sshProperties != null) {
            return ConnectionType.ssh;
        }
        if (telnetProperties != null) {
            return ConnectionType.telnet;
        }
        return ConnectionType.none;
    }

    @Override
    public HostType getHostType() {
        // Only local counts as local; serial, SSH, Telnet and none all report remote.
        return getType() == ConnectionType.local ? HostType.local : HostType.remote;
    }

    @Override
    public String getCreatedAt() {
        return createdAt;
    }

    /**
     * ssh://user@host:port for SSH, telnet://user@host:port for Telnet; null for the other types
     * or when the parts do not form a URI.
     */
    @Override
    public URI getUri() {
        String scheme;
        String user;
        int port;
        // A case is reached only when getType found the matching properties non-null, so these
        // getters are not called on null; both_ssh_telnet uses the SSH settings.
        switch (getType()) {
            case ssh:
            case both_ssh_telnet:
                scheme = "ssh";
                user = sshProperties.getUser();
                port = sshProperties.getPortOrDefaultValue();
                break;
            case telnet:
                scheme = "telnet";
                user = telnetProperties.getUser();
                port = telnetProperties.getPortOrDefaultValue();
                break;
            default:
                return null;
        }
        try {
            return new URI(scheme, user == null || user.isEmpty() ? null : user, host, port, null, null, null);
        } catch (URISyntaxException e) {
            return null;
        }
    }

    @Override
    public SshProperties getSshProperties() {
        return sshProperties;
    }

    @Override
    public SshProperties getSafeSshProperties() {
        return sshProperties != null ? sshProperties : new SshProperties();
    }

    @Override
    public TelnetProperties getTelnetProperties() {
        return telnetProperties;
    }

    @Override
    public TelnetProperties getSafeTelnetProperties() {
        return telnetProperties != null ? telnetProperties : new TelnetProperties();
    }

    @Override
    public LocalProperties getLocalProperties() {
        return localProperties;
    }

    @Override
    public SerialProperties getSerialProperties() {
        return serialProperties;
    }

    @Override
    public String getCharset() {
        // A telnet type guarantees telnetProperties is set. Every other type, both_ssh_telnet
        // included, takes the SSH charset, and a connection with no SSH properties gets null.
        if (getType() == ConnectionType.telnet) {
            return telnetProperties.getCharset();
        }
        return sshProperties != null ? sshProperties.getCharset() : null;
    }

    @Override
    public String getColorScheme() {
        // Only a pure Telnet connection uses the Telnet scheme; the safe getters supply default
        // properties when none are set.
        return getType() == ConnectionType.telnet
                ? getSafeTelnetProperties().getColorScheme()
                : getSafeSshProperties().getColorScheme();
    }

    /**
     * The operating system the host was seen to run; null when not known.
     */
    public OsModelTypeMapper.OsModelType getOsModelType() {
        // The base has no OS information; Host and ActiveConnection override this with their own
        // value.
        return null;
    }

    @Override
    public void setUUID(String uuid) {
        this.uuid = uuid;
    }

    public String getUuid() {
        return uuid;
    }

    /**
     * A deep copy made through a parcel, so the copy shares no properties with this connection.
     */
    @Override
    public Connection cloneConnection() {
        // writeParcelable records the runtime class, so readParcelable looks up that class's
        // CREATOR, and each subclass needs its own CREATOR to be copied as its own type.
        // setDataPosition(0) rewinds before reading, and finally recycles the parcel even when
        // reading throws.
        Parcel parcel = Parcel.obtain();
        try {
            parcel.writeParcelable(this, 0);
            parcel.setDataPosition(0);
            return parcel.readParcelable(getClass().getClassLoader());
        } finally {
            parcel.recycle();
        }
    }
}
