package com.server.auditor.ssh.client.database.models;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.Objects;

import app.teamkey.CollectingCipherWrapper;

/**
 * A trusted server key; hostname is host or [host]:port as written in known_hosts files.
 */
public class KnownHostsDBModel extends SyncableModel {
    public static final String COLUMN_HOSTNAME = "hostname";
    public static final String COLUMN_PUBLIC_KEY = "public_key";

    private final String hostname;
    private final String publicKey;

    public KnownHostsDBModel(String hostname, String publicKey) {
        this.hostname = hostname;
        this.publicKey = publicKey;
    }

    /**
     * The hostname as known_hosts files write it: host for port 22, [host]:port otherwise.
     */
    public static String hostnameOf(String host, int port) {
        return port == 22 ? host : "[" + host + "]:" + port;
    }

    public KnownHostsDBModel(Cursor cursor) {
        super(cursor);
        hostname = getString(cursor, COLUMN_HOSTNAME);
        publicKey = getString(cursor, COLUMN_PUBLIC_KEY);
    }

    public String getHostname() {
        return hostname;
    }

    public String getPublicKey() {
        return publicKey;
    }

    /**
     * Rows are the same known host when they name the same host and key.
     */
    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof KnownHostsDBModel)) {
            return false;
        }
        KnownHostsDBModel that = (KnownHostsDBModel) other;
        return Objects.equals(hostname, that.hostname) && Objects.equals(publicKey, that.publicKey);
    }

    @Override
    public int hashCode() {
        return Objects.hash(hostname, publicKey);
    }

    @Override
    public ContentValues toContentValues(CollectingCipherWrapper cryptor) {
        ContentValues values = super.toContentValues(cryptor);
        values.put(COLUMN_HOSTNAME, hostname);
        values.put(COLUMN_PUBLIC_KEY, publicKey);
        return values;
    }
}
