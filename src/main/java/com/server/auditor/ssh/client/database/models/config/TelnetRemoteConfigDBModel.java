/*
 * Models the Telnet settings row of a host or group, a smaller counterpart of the SSH settings
 * that holds only the port, the identity link, the charset and the color scheme. Only port is
 * given at construction; the other fields start null and are set through setters. Every field is
 * read null-aware from a Cursor and written back on top of the sync columns.
 */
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
    public static final String COLUMN_CHARSET = "charset";
    public static final String COLUMN_COLOR_SCHEME = "color_scheme";

    private Integer port;
    private Long identityId;
    private String charset;
    private String colorScheme;

    public TelnetRemoteConfigDBModel(Integer port) {
        this.port = port;
    }

    /**
     * port and identityId read as null, not 0, when their columns are absent or NULL, so an unset
     * port can be told apart from one stored as 0.
     */
    public TelnetRemoteConfigDBModel(Cursor cursor) {
        super(cursor);
        port = getNullableInt(cursor, COLUMN_PORT);
        identityId = getNullableLong(cursor, COLUMN_IDENTITY_ID);
        charset = getString(cursor, COLUMN_CHARSET);
        colorScheme = getString(cursor, COLUMN_COLOR_SCHEME);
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
        // None of these fields passes through cryptor; they are stored as given.
        ContentValues values = super.toContentValues(cryptor);
        values.put(COLUMN_PORT, port);
        values.put(COLUMN_IDENTITY_ID, identityId);
        values.put(COLUMN_CHARSET, charset);
        values.put(COLUMN_COLOR_SCHEME, colorScheme);
        return values;
    }
}
