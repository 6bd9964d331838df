/*
 * Represents one link row between a snippet and a host, read from a Cursor and written back as
 * ContentValues, with both ids nullable. snippetId can be changed after construction; hostId
 * cannot.
 */
package com.server.auditor.ssh.client.database.models;

import android.content.ContentValues;
import android.database.Cursor;

import app.teamkey.CollectingCipherWrapper;

import java.util.Objects;

/**
 * Links a snippet to a host it runs on. Two links are equal when they join the same snippet and
 * host, whatever their row ids.
 */
public class SnippetHostDBModel extends SyncableModel {
    public static final String COLUMN_SNIPPET_ID = "snippet_id";
    public static final String COLUMN_HOST_ID = "host_id";

    private Long snippetId;
    private final Long hostId;

    public SnippetHostDBModel(Long snippetId, Long hostId) {
        this.snippetId = snippetId;
        this.hostId = hostId;
    }

    public SnippetHostDBModel(Cursor cursor) {
        super(cursor);
        snippetId = getNullableLong(cursor, COLUMN_SNIPPET_ID);
        hostId = getNullableLong(cursor, COLUMN_HOST_ID);
    }

    public Long getSnippetId() {
        return snippetId;
    }

    public void setSnippetId(Long snippetId) {
        this.snippetId = snippetId;
    }

    public Long getHostId() {
        return hostId;
    }

    @Override
    public ContentValues toContentValues(CollectingCipherWrapper cryptor) {
        ContentValues values = super.toContentValues(cryptor);
        values.put(COLUMN_SNIPPET_ID, snippetId);
        values.put(COLUMN_HOST_ID, hostId);
        return values;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof SnippetHostDBModel)) {
            return false;
        }
        SnippetHostDBModel link = (SnippetHostDBModel) other;
        return Objects.equals(snippetId, link.snippetId) && Objects.equals(hostId, link.hostId);
    }

    @Override
    public int hashCode() {
        // Hashes the same two fields that equals compares, so equal links fall into the same
        // bucket of a HashSet. For example, a link of snippet 5 and host 9 gets the same hash
        // whatever its row id.
        return Objects.hash(snippetId, hostId);
    }
}
