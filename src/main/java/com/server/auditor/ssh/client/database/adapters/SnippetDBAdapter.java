package com.server.auditor.ssh.client.database.adapters;

import android.content.ContentResolver;
import android.database.Cursor;

import com.server.auditor.ssh.client.database.models.SnippetDBModel;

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

    @Override
    protected String getTable() {
        return "snippet";
    }
}
