package com.server.auditor.ssh.client.models.connections;

import android.os.Parcelable;

import com.server.auditor.ssh.client.models.properties.LocalProperties;
import com.server.auditor.ssh.client.models.properties.SerialProperties;
import com.server.auditor.ssh.client.models.properties.SshProperties;
import com.server.auditor.ssh.client.models.properties.TelnetProperties;

import connection.ConnectionType;
import hosttypes.HostType;

import java.net.URI;

/**
 * Anything a terminal session can be opened for: a saved host, a history entry or a running
 * session.
 */
public interface Connection extends Parcelable {
    long getId();

    /**
     * Id of the saved host this connection belongs to, or null when it is not a saved host.
     */
    Long getHostId();

    String getAlias();

    String getHost();

    ConnectionType getType();

    HostType getHostType();

    String getCreatedAt();

    URI getUri();

    SshProperties getSshProperties();

    /**
     * Never null: a connection without SSH properties gets an empty set.
     */
    SshProperties getSafeSshProperties();

    TelnetProperties getTelnetProperties();

    /**
     * Never null: a connection without Telnet properties gets an empty set.
     */
    TelnetProperties getSafeTelnetProperties();

    LocalProperties getLocalProperties();

    SerialProperties getSerialProperties();

    /**
     * The charset of the protocol the connection uses; null for the default.
     */
    String getCharset();

    /**
     * The terminal colour scheme of the protocol the connection uses; null for the default.
     */
    String getColorScheme();

    void setUUID(String uuid);

    Connection cloneConnection();
}
