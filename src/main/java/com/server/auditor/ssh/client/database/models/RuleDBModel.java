/*
 * Holds one port forwarding rule as a row model whose fields never change after construction. The
 * Cursor constructor reads each column through the null-aware helpers of SyncableModel, and
 * toContentValues writes the same columns back on top of the shared sync columns. The ports and
 * hostId are boxed, so a NULL or absent column reads as null rather than 0, and a null field is
 * written as a NULL column.
 */
package com.server.auditor.ssh.client.database.models;

import android.content.ContentValues;
import android.database.Cursor;

import app.teamkey.CollectingCipherWrapper;

/**
 * A port forwarding rule run over the SSH connection of hostId. type names the direction of the
 * forwarding; host and remotePort are the destination, boundAddress and localPort the listening
 * side.
 */
public class RuleDBModel extends SyncableModel {
    public static final String COLUMN_LABEL = "label";
    public static final String COLUMN_TYPE = "type";
    public static final String COLUMN_BOUND_ADDRESS = "bound_address";
    public static final String COLUMN_LOCAL_PORT = "local_port";
    public static final String COLUMN_HOST = "host";
    public static final String COLUMN_REMOTE_PORT = "remote_port";
    public static final String COLUMN_HOST_ID = "host_id";

    private final String label;
    private final String type;
    private final String boundAddress;
    private final Integer localPort;
    private final String host;
    private final Integer remotePort;
    private final Long hostId;

    public RuleDBModel(String label, String type, String boundAddress, Integer localPort, String host,
                       Integer remotePort, Long hostId) {
        this.label = label;
        this.type = type;
        this.boundAddress = boundAddress;
        this.localPort = localPort;
        this.host = host;
        this.remotePort = remotePort;
        this.hostId = hostId;
    }

    /**
     * Reads a row returned by a query. A column left out of the projection gives null for this
     * rule's own fields, while super(cursor) sets the sync fields to 0 or null in that case.
     */
    public RuleDBModel(Cursor cursor) {
        super(cursor);
        label = getString(cursor, COLUMN_LABEL);
        type = getString(cursor, COLUMN_TYPE);
        boundAddress = getString(cursor, COLUMN_BOUND_ADDRESS);
        localPort = getNullableInt(cursor, COLUMN_LOCAL_PORT);
        host = getString(cursor, COLUMN_HOST);
        remotePort = getNullableInt(cursor, COLUMN_REMOTE_PORT);
        hostId = getNullableLong(cursor, COLUMN_HOST_ID);
    }

    public String getLabel() {
        return label;
    }

    public String getType() {
        return type;
    }

    public String getBoundAddress() {
        return boundAddress;
    }

    public Integer getLocalPort() {
        return localPort;
    }

    public String getHost() {
        return host;
    }

    public Integer getRemotePort() {
        return remotePort;
    }

    public Long getHostId() {
        return hostId;
    }

    @Override
    public ContentValues toContentValues(CollectingCipherWrapper cryptor) {
        // The base values carry id_on_server, status, updated_at, encrypted_with and is_shared but
        // not _id, so the same map works for an insert or an update. No rule field goes through
        // cryptor; it is only passed on to the base class.
        ContentValues values = super.toContentValues(cryptor);
        values.put(COLUMN_LABEL, label);
        values.put(COLUMN_TYPE, type);
        values.put(COLUMN_BOUND_ADDRESS, boundAddress);
        values.put(COLUMN_LOCAL_PORT, localPort);
        values.put(COLUMN_HOST, host);
        values.put(COLUMN_REMOTE_PORT, remotePort);
        values.put(COLUMN_HOST_ID, hostId);
        return values;
    }
}
