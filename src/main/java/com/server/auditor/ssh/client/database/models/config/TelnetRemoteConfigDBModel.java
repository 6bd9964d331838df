package com.server.auditor.ssh.client.database.models.config;

import android.content.ContentValues;
import android.database.Cursor;

import com.server.auditor.ssh.client.database.models.SyncableModel;

import app.teamkey.CollectingCipherWrapper;

/**
 * Telnet settings of a host or group; the identity gives the credentials.
 */
public class TelnetRemoteConfigDBModel extends SyncableModel {
    public static final String COLUMN_PORT = "port";
    public static final String COLUMN_IDENTITY_ID = "identity_id";

    private Integer port;
    private Long identityId;

    public TelnetRemoteConfigDBModel(Integer port) {
        this.port = port;
    }

    public TelnetRemoteConfigDBModel(Cursor cursor) {
        super(cursor);
        port = getNullableInt(cursor, COLUMN_PORT);
        identityId = getNullableLong(cursor, COLUMN_IDENTITY_ID);
    }

    public Integer getPort() {
        return port;
    }

    public void setPort(Integer port) {
        this.port = port;
    }

    public Long getIdentityId() {
        return identityId;
    }

    public void setIdentityId(Long identityId) {
        this.identityId = identityId;
    }

    @Override
    public ContentValues toContentValues(CollectingCipherWrapper cryptor) {
        ContentValues values = super.toContentValues(cryptor);
        values.put(COLUMN_PORT, port);
        values.put(COLUMN_IDENTITY_ID, identityId);
        return values;
    }
}
