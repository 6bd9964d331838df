/*
 * Supplies the shared base adapter with what it needs for rows of the telnet_config table: that
 * table name and a factory that builds a TelnetRemoteConfigDBModel from a cursor row.
 */
package com.server.auditor.ssh.client.database.adapters;

import android.content.ContentResolver;
import android.database.Cursor;

import com.server.auditor.ssh.client.database.models.config.TelnetRemoteConfigDBModel;

import app.teamkey.CollectingCipherWrapper;

public class TelnetConfigDBAdapter extends DbAdapterAbstract<TelnetRemoteConfigDBModel> {
    public TelnetConfigDBAdapter(final ContentResolver contentResolver, final CollectingCipherWrapper localCryptor) {
        super(contentResolver, localCryptor);
    }

    @Override
    public TelnetRemoteConfigDBModel createItemFromCursor(final Cursor cursor) {
        return new TelnetRemoteConfigDBModel(cursor);
    }

    /**
     * Builds the same model as a plain read, since this method only calls createItemFromCursor;
     * nothing further is looked up.
     */
    @Override
    public TelnetRemoteConfigDBModel createItemFromCursorWithExternalReferences(final Cursor cursor) {
        return createItemFromCursor(cursor);
    }

    @Override
    protected String getTable() {
        return "telnet_config";
    }
}
