/*
 * Holds one multi-key row of a name and a username, read from a cursor or built by code, and
 * written back through toContentValues with the same column keys.
 */
package com.server.auditor.ssh.client.database.models;

import android.content.ContentValues;
import android.database.Cursor;

import app.teamkey.CollectingCipherWrapper;

/**
 * A multi-key: a set of public keys shared under one name for a username.
 */
public class MultiKeyDBModel extends SyncableModel {
    public static final String COLUMN_NAME = "name";
    public static final String COLUMN_USERNAME = "username";

    private String name;
    /**
     * Final: set only by a constructor, so unlike name it cannot be changed after the model is
     * built.
     */
    private final String username;

    /**
     * Base fields are left to the implicit superclass constructor; only name and username are set
     * here.
     */
    public MultiKeyDBModel(String name, String username) {
        this.name = name;
        this.username = username;
    }

    public MultiKeyDBModel(Cursor cursor) {
        super(cursor);
        name = getString(cursor, COLUMN_NAME);
        username = getString(cursor, COLUMN_USERNAME);
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUsername() {
        return username;
    }

    @Override
    public ContentValues toContentValues(CollectingCipherWrapper cryptor) {
        ContentValues values = super.toContentValues(cryptor);
        values.put(COLUMN_NAME, name);
        values.put(COLUMN_USERNAME, username);
        return values;
    }
}
