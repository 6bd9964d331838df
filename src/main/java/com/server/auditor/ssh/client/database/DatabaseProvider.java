/*
 * Exposes every table of DatabaseHelper as an Android content provider, with one flat URI per
 * table. Each operation maps the URI to a table name through tableOf and runs the matching
 * SQLiteDatabase call. After a change it notifies the same URI that query registers cursors on, so
 * open cursors on a table learn of writes to it.
 */
package com.server.auditor.ssh.client.database;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import java.util.List;

/**
 * Serves each table of the local database at content://AUTHORITY/table.
 */
public class DatabaseProvider extends ContentProvider {
    public static final String AUTHORITY = "com.server.auditor.ssh.client.database";

    /**
     * Set in onCreate. The helper opens the database file only on the first getReadableDatabase or
     * getWritableDatabase call.
     */
    private DatabaseHelper databaseHelper;

    public static Uri getContentUri(String table) {
        return new Uri.Builder().scheme("content").authority(AUTHORITY).appendPath(table).build();
    }

    @Override
    public boolean onCreate() {
        databaseHelper = new DatabaseHelper(getContext());
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Cursor cursor = databaseHelper.getReadableDatabase()
                .query(tableOf(uri), projection, selection, selectionArgs, null, null, sortOrder);
        // Registers the cursor on the table URI that insert, update and delete notify, so
        // observers of it requery after a write.
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        // Every table is reported as a directory type, e.g.
        // vnd.android.cursor.dir/vnd.com.server.auditor.ssh.client.database.hosts.
        return "vnd.android.cursor.dir/vnd." + AUTHORITY + "." + tableOf(uri);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long id = databaseHelper.getWritableDatabase().insert(tableOf(uri), null, values);
        // SQLiteDatabase.insert returns -1 on failure. Returning null makes DbAdapterAbstract.add
        // return -1.
        if (id < 0) {
            return null;
        }
        getContext().getContentResolver().notifyChange(uri, null);
        // For id 5 this is the table URI with /5 appended. That URI has two path segments, which
        // tableOf rejects, so it names the row but cannot be passed back to this provider.
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // With a null selection SQLite does not count the removed rows; "1" matches them all and
        // keeps the count.
        int count = databaseHelper.getWritableDatabase()
                .delete(tableOf(uri), selection == null ? "1" : selection, selectionArgs);
        // Notifies only when rows were removed, so a delete that matched nothing does not make
        // observers requery.
        if (count > 0) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return count;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int count = databaseHelper.getWritableDatabase()
                .update(tableOf(uri), values, selection, selectionArgs);
        if (count > 0) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return count;
    }

    private static String tableOf(Uri uri) {
        List<String> segments = uri.getPathSegments();
        // Only names in DatabaseHelper.TABLES reach the SQL. hosts passes, while hosts/5 or an
        // unknown name throws IllegalArgumentException.
        if (segments.size() != 1 || !DatabaseHelper.TABLES.contains(segments.get(0))) {
            throw new IllegalArgumentException("Unknown uri " + uri);
        }
        return segments.get(0);
    }
}
