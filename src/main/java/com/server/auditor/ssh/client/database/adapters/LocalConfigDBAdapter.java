/*
 * Adapts local_config rows into LocalConfigDBModel objects built from the cursor alone, without
 * the cryptor that is handed to the parent.
 */
package com.server.auditor.ssh.client.database.adapters;

import android.content.ContentResolver;
import android.database.Cursor;

import com.server.auditor.ssh.client.database.models.config.LocalConfigDBModel;

import app.teamkey.CollectingCipherWrapper;

public class LocalConfigDBAdapter extends DbAdapterAbstract<LocalConfigDBModel> {
    public LocalConfigDBAdapter(final ContentResolver contentResolver, final CollectingCipherWrapper deprecatedLocalCryptor) {
        super(contentResolver, deprecatedLocalCryptor);
    }

    @Override
    public LocalConfigDBModel createItemFromCursor(final Cursor cursor) {
        return new LocalConfigDBModel(cursor);
    }

    @Override
    public LocalConfigDBModel createItemFromCursorWithExternalReferences(final Cursor cursor) {
        // Built exactly as createItemFromCursor builds it, so loading with external references
        // adds nothing for these rows.
        return new LocalConfigDBModel(cursor);
    }

    @Override
    protected String getTable() {
        return "local_config";
    }
}
