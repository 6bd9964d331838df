/*
 * Holds one host-chain row as a single chaining_hosts string, read from a cursor or set by code,
 * and written back alongside the base model's values by toContentValues.
 */
package com.server.auditor.ssh.client.database.models;

import android.content.ContentValues;
import android.database.Cursor;

import app.teamkey.CollectingCipherWrapper;

/**
 * A host chain: the hosts a connection jumps through, in order.
 */
public class ChainHostsDBModel extends SyncableModel {
    public static final String COLUMN_CHAINING_HOSTS = "chaining_hosts";

    private String chainigHosts;

    public ChainHostsDBModel(String chainigHosts) {
        this.chainigHosts = chainigHosts;
    }

    public ChainHostsDBModel(Cursor cursor) {
        super(cursor);
        chainigHosts = getString(cursor, COLUMN_CHAINING_HOSTS);
    }

    public String getChainigHosts() {
        return chainigHosts;
    }

    public void setChainigHosts(String chainigHosts) {
        this.chainigHosts = chainigHosts;
    }

    @Override
    public ContentValues toContentValues(CollectingCipherWrapper cryptor) {
        ContentValues values = super.toContentValues(cryptor);
        // Uses the same key the Cursor constructor reads, so a saved row reads back into the same
        // chain string; the cryptor is only passed on to the base class.
        values.put(COLUMN_CHAINING_HOSTS, chainigHosts);
        return values;
    }
}
