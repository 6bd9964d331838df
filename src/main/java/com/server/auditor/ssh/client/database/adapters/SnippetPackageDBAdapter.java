/*
 * Supplies the shared base adapter with what it needs for rows of the snippet_package table: that
 * table name and a factory that builds a SnippetPackageDBModel from a cursor row.
 */
package com.server.auditor.ssh.client.database.adapters;

import android.content.ContentResolver;
import android.database.Cursor;

import com.server.auditor.ssh.client.database.models.SnippetPackageDBModel;

import app.teamkey.CollectingCipherWrapper;

public class SnippetPackageDBAdapter extends DbAdapterAbstract<SnippetPackageDBModel> {
    public SnippetPackageDBAdapter(final ContentResolver contentResolver, final CollectingCipherWrapper localCryptor) {
        super(contentResolver, localCryptor);
    }

    @Override
    public SnippetPackageDBModel createItemFromCursor(final Cursor cursor) {
        return new SnippetPackageDBModel(cursor);
    }

    /**
     * Builds the same model as a plain read, since this method only calls createItemFromCursor;
     * nothing further is looked up.
     */
    @Override
    public SnippetPackageDBModel createItemFromCursorWithExternalReferences(final Cursor cursor) {
        return createItemFromCursor(cursor);
    }

    @Override
    protected String getTable() {
        return "snippet_package";
    }
}
