/*
 * Models a snippet package row that has a single label column on top of the sync columns. The
 * label is fixed at construction, reads as null when the column is absent or NULL, and is written
 * as NULL when null.
 */
package com.server.auditor.ssh.client.database.models;

import android.content.ContentValues;
import android.database.Cursor;

import app.teamkey.CollectingCipherWrapper;

/**
 * A named package that groups snippets.
 */
public class SnippetPackageDBModel extends SyncableModel {
    public static final String COLUMN_LABEL = "label";

    private final String label;

    public SnippetPackageDBModel(String label) {
        this.label = label;
    }

    public SnippetPackageDBModel(Cursor cursor) {
        super(cursor);
        label = getString(cursor, COLUMN_LABEL);
    }

    public String getLabel() {
        return label;
    }

    @Override
    public ContentValues toContentValues(CollectingCipherWrapper cryptor) {
        ContentValues values = super.toContentValues(cryptor);
        values.put(COLUMN_LABEL, label);
        return values;
    }
}
