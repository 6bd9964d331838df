/*
 * Models one link row between a tag and a host, with both ids nullable and fixed at construction.
 * Unlike SnippetHostDBModel, it keeps Object equality, so two links with the same tag and host
 * count as different objects in a Set.
 */
package com.server.auditor.ssh.client.database.models;

import android.content.ContentValues;
import android.database.Cursor;

import app.teamkey.CollectingCipherWrapper;

/**
 * Links a tag to a host it is set on.
 */
public class TagHostDBModel extends SyncableModel {
    public static final String COLUMN_TAG_ID = "tag_id";
    public static final String COLUMN_HOST_ID = "host_id";

    private final Long tagId;
    private final Long hostId;

    public TagHostDBModel(Long tagId, Long hostId) {
        this.tagId = tagId;
        this.hostId = hostId;
    }

    public TagHostDBModel(Cursor cursor) {
        super(cursor);
        tagId = getNullableLong(cursor, COLUMN_TAG_ID);
        hostId = getNullableLong(cursor, COLUMN_HOST_ID);
    }

    public Long getTagId() {
        return tagId;
    }

    public Long getHostId() {
        return hostId;
    }

    @Override
    public ContentValues toContentValues(CollectingCipherWrapper cryptor) {
        // Both ids are put as boxed Longs, so a null id becomes a NULL column.
        ContentValues values = super.toContentValues(cryptor);
        values.put(COLUMN_TAG_ID, tagId);
        values.put(COLUMN_HOST_ID, hostId);
        return values;
    }
}
