package com.server.auditor.ssh.client.database.models.config;

import android.content.ContentValues;
import android.database.Cursor;

import com.server.auditor.ssh.client.database.models.SyncableModel;

import app.teamkey.CollectingCipherWrapper;

/**
 * SSH settings of a host or group. The identity gives the credentials; environmentVariables is a
 * JSON list of name and value pairs.
 */
public class SshRemoteConfigDBModel extends SyncableModel {
    public static final String COLUMN_PORT = "port";
    public static final String COLUMN_IDENTITY_ID = "identity_id";
    public static final String COLUMN_PROXY_ID = "proxy_id";
    public static final String COLUMN_USE_MOSH = "use_mosh";
    public static final String COLUMN_MOSH_SERVER_COMMAND = "mosh_server_command";
    public static final String COLUMN_ENVIRONMENT_VARIABLES = "environment_variables";

    private Integer port;
    private Long identityId;
    private Long proxyId;
    private boolean useMosh;
    private String moshServerCommand;
    private String environmentVariables;

    public SshRemoteConfigDBModel(Integer port) {
        this.port = port;
    }

    public SshRemoteConfigDBModel(Cursor cursor) {
        super(cursor);
        port = getNullableInt(cursor, COLUMN_PORT);
        identityId = getNullableLong(cursor, COLUMN_IDENTITY_ID);
        proxyId = getNullableLong(cursor, COLUMN_PROXY_ID);
        useMosh = getBoolean(cursor, COLUMN_USE_MOSH);
        moshServerCommand = getString(cursor, COLUMN_MOSH_SERVER_COMMAND);
        environmentVariables = getString(cursor, COLUMN_ENVIRONMENT_VARIABLES);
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

    public Long getProxyId() {
        return proxyId;
    }

    public void setProxyId(Long proxyId) {
        this.proxyId = proxyId;
    }

    public boolean isUseMosh() {
        return useMosh;
    }

    public String getMoshServerCommand() {
        return moshServerCommand;
    }

    public String getEnvironmentVariables() {
        return environmentVariables;
    }

    @Override
    public ContentValues toContentValues(CollectingCipherWrapper cryptor) {
        ContentValues values = super.toContentValues(cryptor);
        values.put(COLUMN_PORT, port);
        values.put(COLUMN_IDENTITY_ID, identityId);
        values.put(COLUMN_PROXY_ID, proxyId);
        values.put(COLUMN_USE_MOSH, useMosh ? 1 : 0);
        values.put(COLUMN_MOSH_SERVER_COMMAND, moshServerCommand);
        values.put(COLUMN_ENVIRONMENT_VARIABLES, environmentVariables);
        return values;
    }
}
