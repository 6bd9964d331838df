/*
 * Models the settings row of a local shell session, holding one path that is fixed at
 * construction. The path reads as null from a Cursor when the column is absent or NULL, and is
 * written back next to the sync columns.
 */
package com.server.auditor.ssh.client.database.models.config;

import android.content.ContentValues;
import android.database.Cursor;

import com.server.auditor.ssh.client.database.models.SyncableModel;

import app.teamkey.CollectingCipherWrapper;

/**
 * Settings of a local shell connection: the path of the shell to start.
 */
public class LocalConfigDBModel extends SyncableModel {
    public static final String COLUMN_LOCAL_PATH = "local_path";

    private final String localPath;

    public LocalConfigDBModel(String localPath) {
        this.localPath = localPath;
    }

    public LocalConfigDBModel(Cursor cursor) {
        super(cursor);
        localPath = getString(cursor, COLUMN_LOCAL_PATH);
    }

    public String getLocalPath() {
        return localPath;
    }

    @Override
    public ContentValues toContentValues(CollectingCipherWrapper cryptor) {
        ContentValues values = super.toContentValues(cryptor);
        values.put(COLUMN_LOCAL_PATH, localPath);
        return values;
    }
}
