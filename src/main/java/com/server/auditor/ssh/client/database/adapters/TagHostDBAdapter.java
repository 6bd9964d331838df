/*
 * Supplies the shared base adapter with what it needs for rows of the tag_host table: that table
 * name and a factory that builds a TagHostDBModel from a cursor row.
 */
package com.server.auditor.ssh.client.database.adapters;

import android.content.ContentResolver;
import android.database.Cursor;

import com.server.auditor.ssh.client.database.models.TagHostDBModel;

import app.teamkey.CollectingCipherWrapper;

public class TagHostDBAdapter extends DbAdapterAbstract<TagHostDBModel> {
    public TagHostDBAdapter(final ContentResolver contentResolver, final CollectingCipherWrapper localCryptor) {
        super(contentResolver, localCryptor);
    }

    @Override
    public TagHostDBModel createItemFromCursor(final Cursor cursor) {
        return new TagHostDBModel(cursor);
    }

    /**
     * Builds the same model as a plain read; nothing further is looked up.
     */
    @Override
    public TagHostDBModel createItemFromCursorWithExternalReferences(final Cursor cursor) {
        return createItemFromCursor(cursor);
    }

    @Override
    protected String getTable() {
        return "tag_host";
    }
}
