/*
 * Supplies the shared base adapter with what it needs for rows of the snippet_host table: that
 * table name and a factory that builds a SnippetHostDBModel from a cursor row.
 */
package com.server.auditor.ssh.client.database.adapters;

import android.content.ContentResolver;
import android.database.Cursor;

import com.server.auditor.ssh.client.database.models.SnippetHostDBModel;

import app.teamkey.CollectingCipherWrapper;

public class SnippetHostDBAdapter extends DbAdapterAbstract<SnippetHostDBModel> {
    public SnippetHostDBAdapter(final ContentResolver contentResolver, final CollectingCipherWrapper localCryptor) {
        super(contentResolver, localCryptor);
    }

    @Override
    public SnippetHostDBModel createItemFromCursor(final Cursor cursor) {
        return new SnippetHostDBModel(cursor);
    }

    /**
     * Builds the same model as a plain read, since this method only calls createItemFromCursor;
     * nothing further is looked up.
     */
    @Override
    public SnippetHostDBModel createItemFromCursorWithExternalReferences(final Cursor cursor) {
        return createItemFromCursor(cursor);
    }

    @Override
    protected String getTable() {
        return "snippet_host";
    }
}
