/*
 * Supplies the shared base adapter with what it needs for rows of the tag table: that table name
 * and a factory that builds a TagDBModel from a cursor row.
 */
package com.server.auditor.ssh.client.database.adapters;

import android.content.ContentResolver;
import android.database.Cursor;

import com.server.auditor.ssh.client.database.models.TagDBModel;

import app.teamkey.CollectingCipherWrapper;

public class TagDBAdapter extends DbAdapterAbstract<TagDBModel> {
    public TagDBAdapter(final ContentResolver contentResolver, final CollectingCipherWrapper localCryptor) {
        super(contentResolver, localCryptor);
    }

    @Override
    public TagDBModel createItemFromCursor(final Cursor cursor) {
        return new TagDBModel(cursor);
    }

    /**
     * Builds the same model as a plain read; nothing further is looked up.
     */
    @Override
    public TagDBModel createItemFromCursorWithExternalReferences(final Cursor cursor) {
        return createItemFromCursor(cursor);
    }

    @Override
    protected String getTable() {
        return "tag";
    }
}
