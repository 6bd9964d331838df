package com.server.auditor.ssh.client.database.models;

import android.content.ContentValues;
import android.database.Cursor;

import app.teamkey.CollectingCipherWrapper;

/**
 * A trusted server key; hostname is host or [host]:port as written in known_hosts files.
 */
public class KnownHostsDBModel extends SyncableModel {
    public static final String COLUMN_HOSTNAME = "hostname";
    public static final String COLUMN_PUBLIC_KEY = "public_key";

    private final String hostname;
    private final String publicKey;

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

    @Override
    public ContentValues toContentValues(CollectingCipherWrapper cryptor) {
        ContentValues values = super.toContentValues(cryptor);
        values.put(COLUMN_HOSTNAME, hostname);
        values.put(COLUMN_PUBLIC_KEY, publicKey);
        return values;
    }
}
