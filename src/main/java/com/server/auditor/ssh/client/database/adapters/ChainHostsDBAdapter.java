/*
 * Binds the chain_hosts table to ChainHostsDBModel. List reads and single-row reads build the same
 * model, and every query and write comes from DbAdapterAbstract.
 */
package com.server.auditor.ssh.client.database.adapters;

import android.content.ContentResolver;
import android.database.Cursor;

import com.server.auditor.ssh.client.database.models.ChainHostsDBModel;

import app.teamkey.CollectingCipherWrapper;

public class ChainHostsDBAdapter extends DbAdapterAbstract<ChainHostsDBModel> {
    public ChainHostsDBAdapter(final ContentResolver contentResolver, final CollectingCipherWrapper localCryptor) {
        super(contentResolver, localCryptor);
    }

    @Override
    public ChainHostsDBModel createItemFromCursor(final Cursor cursor) {
        return new ChainHostsDBModel(cursor);
    }

    @Override
    public ChainHostsDBModel createItemFromCursorWithExternalReferences(final Cursor cursor) {
        return createItemFromCursor(cursor);
    }

    @Override
    protected String getTable() {
        // Must equal a key in DatabaseHelper's table map, or every provider call throws.
        return "chain_hosts";
    }
}
