/*
 * Supplies the shared base adapter with what it needs for rows of the ssh_config table: that table
 * name and a factory that builds an SshRemoteConfigDBModel from a cursor row.
 */
package com.server.auditor.ssh.client.database.adapters;

import android.content.ContentResolver;
import android.database.Cursor;

import com.server.auditor.ssh.client.database.models.config.SshRemoteConfigDBModel;

import app.teamkey.CollectingCipherWrapper;

public class SshConfigDBAdapter extends DbAdapterAbstract<SshRemoteConfigDBModel> {
    public SshConfigDBAdapter(final ContentResolver contentResolver, final CollectingCipherWrapper localCryptor) {
        super(contentResolver, localCryptor);
    }

    @Override
    public SshRemoteConfigDBModel createItemFromCursor(final Cursor cursor) {
        return new SshRemoteConfigDBModel(cursor);
    }

    /**
     * Builds the same model as a plain read, since this method only calls createItemFromCursor;
     * nothing further is looked up.
     */
    @Override
    public SshRemoteConfigDBModel createItemFromCursorWithExternalReferences(final Cursor cursor) {
        return createItemFromCursor(cursor);
    }

    @Override
    protected String getTable() {
        return "ssh_config";
    }
}
