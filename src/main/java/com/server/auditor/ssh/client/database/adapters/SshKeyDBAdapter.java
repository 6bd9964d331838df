/*
 * Supplies the shared base adapter with the table name ssh_key and a factory that builds an
 * SshKeyDBModel from a cursor row. The factory also hands the model the base adapter's
 * localCryptor, so each key read here, plain or with external references, is built with it.
 */
package com.server.auditor.ssh.client.database.adapters;

import android.content.ContentResolver;
import android.database.Cursor;

import com.server.auditor.ssh.client.database.models.SshKeyDBModel;

import app.teamkey.CollectingCipherWrapper;

public class SshKeyDBAdapter extends DbAdapterAbstract<SshKeyDBModel> {
    public SshKeyDBAdapter(final ContentResolver contentResolver, final CollectingCipherWrapper localCryptor) {
        super(contentResolver, localCryptor);
    }

    @Override
    public SshKeyDBModel createItemFromCursor(final Cursor cursor) {
        return new SshKeyDBModel(cursor, localCryptor);
    }

    @Override
    public SshKeyDBModel createItemFromCursorWithExternalReferences(final Cursor cursor) {
        return createItemFromCursor(cursor);
    }

    @Override
    protected String getTable() {
        return "ssh_key";
    }
}
