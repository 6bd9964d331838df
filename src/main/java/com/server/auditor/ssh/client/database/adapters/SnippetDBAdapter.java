/*
 * Binds the snippet table to SnippetDBModel and adds a lookup of one snippet by its title.
 */
package com.server.auditor.ssh.client.database.adapters;

import android.content.ContentResolver;
import android.database.Cursor;

import com.server.auditor.ssh.client.database.models.SnippetDBModel;
import com.server.auditor.ssh.client.database.models.SyncableModel;

import app.teamkey.CollectingCipherWrapper;

public class SnippetDBAdapter extends DbAdapterAbstract<SnippetDBModel> {
    public SnippetDBAdapter(final ContentResolver contentResolver, final CollectingCipherWrapper localCryptor) {
        super(contentResolver, localCryptor);
    }

    @Override
    public SnippetDBModel createItemFromCursor(final Cursor cursor) {
        return new SnippetDBModel(cursor);
    }

    @Override
    public SnippetDBModel createItemFromCursorWithExternalReferences(final Cursor cursor) {
        return createItemFromCursor(cursor);
    }

    /**
     * The first snippet with this title that is not marked deleted; null when there is none.
     */
    public SnippetDBModel getDBItemByLabel(final String label) {
        // The label is bound rather than inlined, so quotes in it need no escaping. Under SQLite's
        // default collation, = compares exactly, case included.
        return getSingleItem(SnippetDBModel.COLUMN_TITLE + " = ? AND " + SyncableModel.COLUMN_STATUS + " != ?",
                new String[]{label, String.valueOf(SyncableModel.STATUS_DELETED)});
    }

    @Override
    protected String getTable() {
        // Must match the snippet key in DatabaseHelper's table map.
        return "snippet";
    }
}
