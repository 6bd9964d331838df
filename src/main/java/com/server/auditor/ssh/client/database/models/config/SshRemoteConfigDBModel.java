/*
 * Models the SSH settings row of a host or group. The Cursor constructor reads each column
 * null-aware, the setters change the fields in memory, and toContentValues writes them all back on
 * top of the sync columns. The id fields point at other rows (identity, proxy, startup snippet,
 * host chain) and are boxed, so a missing link reads as null rather than 0. Only port can be given
 * at construction; every other field starts as null or false until its setter is called.
 */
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
    public static final String COLUMN_CHARSET = "charset";
    public static final String COLUMN_COLOR_SCHEME = "color_scheme";
    public static final String COLUMN_STARTUP_SNIPPET_ID = "startup_snippet_id";
    public static final String COLUMN_USE_AGENT_FORWARDING = "use_agent_forwarding";
    public static final String COLUMN_HOST_CHAIN_ID = "host_chain_id";

    private Integer port;
    private Long identityId;
    private Long proxyId;
    private boolean useMosh;
    private String moshServerCommand;
    private String environmentVariables;
    private String charset;
    private String colorScheme;
    private Long startupSnippetId;
    private boolean useAgentForwarding;
    private Long hostChainId;

    /**
     * A null port is allowed and is stored as a NULL column; idInDatabase and idOnServer stay 0
     * until they are set.
     */
    public SshRemoteConfigDBModel(Integer port) {
        this.port = port;
    }

    /**
     * A flag column that is absent or NULL reads as false, because getInt returns 0 in those cases
     * and getBoolean tests for non-zero. For example, use_mosh stored as 1 gives true, and NULL
     * gives false.
     */
    public SshRemoteConfigDBModel(Cursor cursor) {
        super(cursor);
        port = getNullableInt(cursor, COLUMN_PORT);
        identityId = getNullableLong(cursor, COLUMN_IDENTITY_ID);
        proxyId = getNullableLong(cursor, COLUMN_PROXY_ID);
        useMosh = getBoolean(cursor, COLUMN_USE_MOSH);
        moshServerCommand = getString(cursor, COLUMN_MOSH_SERVER_COMMAND);
        // environmentVariables stays the raw string from the column; nothing here parses or checks
        // it.
        environmentVariables = getString(cursor, COLUMN_ENVIRONMENT_VARIABLES);
        charset = getString(cursor, COLUMN_CHARSET);
        colorScheme = getString(cursor, COLUMN_COLOR_SCHEME);
        startupSnippetId = getNullableLong(cursor, COLUMN_STARTUP_SNIPPET_ID);
        useAgentForwarding = getBoolean(cursor, COLUMN_USE_AGENT_FORWARDING);
        hostChainId = getNullableLong(cursor, COLUMN_HOST_CHAIN_ID);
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

    public void setUseMosh(boolean useMosh) {
        this.useMosh = useMosh;
    }

    public void setMoshServerCommand(String moshServerCommand) {
        this.moshServerCommand = moshServerCommand;
    }

    public void setEnvironmentVariables(String environmentVariables) {
        this.environmentVariables = environmentVariables;
    }

    public String getCharset() {
        return charset;
    }

    public void setCharset(String charset) {
        this.charset = charset;
    }

    public String getColorScheme() {
        return colorScheme;
    }

    public void setColorScheme(String colorScheme) {
        this.colorScheme = colorScheme;
    }

    public Long getStartupSnippetId() {
        return startupSnippetId;
    }

    public void setStartupSnippetId(Long startupSnippetId) {
        this.startupSnippetId = startupSnippetId;
    }

    public boolean isUseAgentForwarding() {
        return useAgentForwarding;
    }

    public void setUseAgentForwarding(boolean useAgentForwarding) {
        this.useAgentForwarding = useAgentForwarding;
    }

    public Long getHostChainId() {
        return hostChainId;
    }

    public void setHostChainId(Long hostChainId) {
        this.hostChainId = hostChainId;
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
        // No field of this model goes through cryptor, so all settings, including the mosh command
        // and environment variables, are stored as given.
        ContentValues values = super.toContentValues(cryptor);
        // port is a boxed Integer, so a null port writes a NULL column rather than 0.
        values.put(COLUMN_PORT, port);
        values.put(COLUMN_IDENTITY_ID, identityId);
        values.put(COLUMN_PROXY_ID, proxyId);
        // The flags are written as 1 or 0 to match getBoolean on the way back. For example,
        // useAgentForwarding set to true becomes 1 and reads back as true.
        values.put(COLUMN_USE_MOSH, useMosh ? 1 : 0);
        values.put(COLUMN_MOSH_SERVER_COMMAND, moshServerCommand);
        values.put(COLUMN_ENVIRONMENT_VARIABLES, environmentVariables);
        values.put(COLUMN_CHARSET, charset);
        values.put(COLUMN_COLOR_SCHEME, colorScheme);
        values.put(COLUMN_STARTUP_SNIPPET_ID, startupSnippetId);
        values.put(COLUMN_USE_AGENT_FORWARDING, useAgentForwarding ? 1 : 0);
        values.put(COLUMN_HOST_CHAIN_ID, hostChainId);
        return values;
    }
}
