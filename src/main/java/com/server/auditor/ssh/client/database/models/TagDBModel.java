/*
 * Models a tag row whose title can be renamed through setTitle. The title reads as null from a
 * Cursor when the column is absent or NULL, and is written back next to the sync columns.
 */
package com.server.auditor.ssh.client.database.models;

import android.content.ContentValues;
import android.database.Cursor;

import app.teamkey.CollectingCipherWrapper;

/**
 * A tag that hosts are labelled with; hosts are linked to it through TagHostDBModel rows.
 */
public class TagDBModel extends SyncableModel {
    public static final String COLUMN_TITLE = "title";

    private String title;

    public TagDBModel(String title) {
        this.title = title;
    }

    public TagDBModel(Cursor cursor) {
        super(cursor);
        title = getString(cursor, COLUMN_TITLE);
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public ContentValues toContentValues(CollectingCipherWrapper cryptor) {
        ContentValues values = super.toContentValues(cryptor);
        values.put(COLUMN_TITLE, title);
        return values;
    }
}
