/*
 * Base of the per-table adapters. It builds the table URI from the subclass's getTable and sends
 * queries, inserts, updates and deletes through the ContentResolver to DatabaseProvider. Each
 * returned cursor row becomes a model through the subclass factories, and models write themselves
 * with toContentValues, given the shared cipher wrapper. Rows are found by local _id or by
 * id_on_server, and the not-deleted reads exclude STATUS_DELETED through a bound argument.
 */
package com.server.auditor.ssh.client.database.adapters;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.server.auditor.ssh.client.database.DatabaseProvider;
import com.server.auditor.ssh.client.database.models.SyncableModel;

import app.teamkey.CollectingCipherWrapper;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads and writes one table through the content provider. Subclasses name the table and map a
 * cursor row to their model; rows with status 2 are marked for deletion and are left out of the
 * "which not deleted" queries.
 */
public abstract class DbAdapterAbstract<T extends SyncableModel> {
    /**
     * Used with STATUS_DELETED as its one argument. Because status is NOT NULL, != never drops a
     * row through a NULL comparison.
     */
    private static final String NOT_DELETED = SyncableModel.COLUMN_STATUS + " != ?";

    protected final ContentResolver mContentResolver;
    /**
     * Passed to each model's toContentValues on writes; a subclass may also give it to its model
     * constructor.
     */
    protected final CollectingCipherWrapper localCryptor;

    public DbAdapterAbstract(final ContentResolver contentResolver, final CollectingCipherWrapper localCryptor) {
        this.mContentResolver = contentResolver;
        this.localCryptor = localCryptor;
    }

    protected abstract String getTable();

    public abstract T createItemFromCursor(Cursor cursor);

    /**
     * Used by getSingleItem, while list reads use createItemFromCursor. Both receive a cursor
     * already on the row to read.
     */
    public abstract T createItemFromCursorWithExternalReferences(Cursor cursor);

    public Uri getContentUri() {
        return DatabaseProvider.getContentUri(getTable());
    }

    /**
     * Inserts the item as a new row and stores the new local id on it; returns that id, or -1
     * when the insert failed.
     */
    public long add(final T item) {
        // Example: a new hosts row with id 12 comes back as the table URI ending in /12, and
        // parseId reads that last segment.
        final Uri uri = mContentResolver.insert(getContentUri(), item.toContentValues(localCryptor));
        if (uri == null) {
            return -1L;
        }
        final long id = ContentUris.parseId(uri);
        // Leaves the caller's object carrying its row's local id.
        item.setIdInDatabase(id);
        return id;
    }

    public int editByLocalId(final long localId, final T item) {
        final ContentValues values = item.toContentValues(localCryptor);
        // Selects by _id on the table URI because the provider rejects URIs that carry an id
        // segment. Returns the number of rows changed, which is 0 when the id is absent.
        return mContentResolver.update(getContentUri(), values, idSelection(), idArgs(localId));
    }

    public List<T> getItemList(final String selection) {
        return getItemList(selection, null);
    }

    public List<T> getItemList(final String selection, final String[] selectionArgs) {
        final List<T> list = new ArrayList<>();
        final Cursor cursor = mContentResolver.query(getContentUri(), null, selection, selectionArgs, null);
        if (cursor != null) {
            // moveToFirst is false on an empty result, which gives an empty list. Rows for which
            // the factory returns null are skipped.
            if (cursor.moveToFirst()) {
                do {
                    final T item = createItemFromCursor(cursor);
                    if (item != null) {
                        list.add(item);
                    }
                } while (cursor.moveToNext());
            }
            cursor.close();
        }
        return list;
    }

    public List<T> getItemListWhichNotDeleted() {
        return getItemList(NOT_DELETED, new String[]{String.valueOf(SyncableModel.STATUS_DELETED)});
    }

    protected int getItemCount(final String selection, final String[] selectionArgs) {
        // Projects only _id, since getCount needs no column data. A null cursor counts as 0.
        final Cursor cursor = mContentResolver.query(getContentUri(), new String[]{SyncableModel.COLUMN_ID}, selection, selectionArgs, null);
        if (cursor == null) {
            return 0;
        }
        final int count = cursor.getCount();
        cursor.close();
        return count;
    }

    /**
     * The number of rows that the selection picks; null counts them all.
     */
    public int getItemCount(final String selection) {
        return getItemCount(selection, null);
    }

    /**
     * The server ids of the rows marked deleted, which the next sync tells the server of.
     */
    public List<Long> getDeletedRemoteId() {
        final List<Long> ids = new ArrayList<>();
        // A row never given a server id keeps the default 0 in id_on_server, so a deleted row that
        // was never synced adds a 0 here.
        final Cursor cursor = mContentResolver.query(getContentUri(), new String[]{SyncableModel.COLUMN_ID_ON_SERVER},
                SyncableModel.COLUMN_STATUS + " = ?", new String[]{String.valueOf(SyncableModel.STATUS_DELETED)}, null);
        if (cursor != null) {
            // On a fresh cursor moveToNext moves to the first row, so no moveToFirst is needed.
            while (cursor.moveToNext()) {
                ids.add(cursor.getLong(0));
            }
            cursor.close();
        }
        return ids;
    }

    public int getItemsCountWhichNotDeleted() {
        return getItemCount(NOT_DELETED, new String[]{String.valueOf(SyncableModel.STATUS_DELETED)});
    }

    public T getItemByLocalId(final long localId) {
        return getSingleItem(idSelection(), idArgs(localId));
    }

    public T getItemByRemoteId(final long remoteId) {
        // remoteId 0 matches any row not yet given a server id, and this returns whichever of them
        // the query yields first.
        return getSingleItem(remoteIdSelection(), idArgs(remoteId));
    }

    protected T getSingleItem(final String selection, final String[] selectionArgs) {
        T item = null;
        final Cursor cursor = mContentResolver.query(getContentUri(), null, selection, selectionArgs, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                // Only the first row is read when several match.
                item = createItemFromCursorWithExternalReferences(cursor);
            }
            cursor.close();
        }
        return item;
    }

    /**
     * A null selection removes every row of the table.
     */
    public int remove(final String selection) {
        return remove(selection, null);
    }

    public int remove(final String selection, final String[] selectionArgs) {
        // Deletes rows outright rather than marking their status, and returns how many were
        // removed.
        return mContentResolver.delete(getContentUri(), selection, selectionArgs);
    }

    public int removeItemByLocalId(final long localId) {
        return remove(idSelection(), idArgs(localId));
    }

    public int removeItemByRemoteId(final long remoteId) {
        // As with getItemByRemoteId, 0 removes every row that has no server id yet.
        return remove(remoteIdSelection(), idArgs(remoteId));
    }

    private static String idSelection() {
        return SyncableModel.COLUMN_ID + " = ?";
    }

    private static String remoteIdSelection() {
        return SyncableModel.COLUMN_ID_ON_SERVER + " = ?";
    }

    private static String[] idArgs(final long id) {
        // Example: 42 becomes {"42"}. SQLite compares the text with the INTEGER column by the
        // column's numeric affinity.
        return new String[]{String.valueOf(id)};
    }
}
