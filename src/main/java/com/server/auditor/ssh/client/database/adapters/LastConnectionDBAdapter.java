/*
 * Reads last-connection rows into LastConnectionDbModel objects, passing the parent's localCryptor
 * to each model, and wraps them as UsedHost items for display. Both list readers query the content
 * URI sorted by created_at newest first, build each row through createItemFromCursor and close the
 * cursor themselves. getFullItemsList reads every row, while getItemList passes a selection and
 * its arguments straight to the resolver. The remove overrides only delegate to the parent.
 */
package com.server.auditor.ssh.client.database.adapters;

import android.content.ContentResolver;
import android.database.Cursor;

import com.server.auditor.ssh.client.database.models.LastConnectionDbModel;
import com.server.auditor.ssh.client.models.UsedHost;

import app.teamkey.CollectingCipherWrapper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class LastConnectionDBAdapter extends DbAdapterAbstract<LastConnectionDbModel> {
    public LastConnectionDBAdapter(final ContentResolver contentResolver, final CollectingCipherWrapper deprecatedLocalCryptor) {
        super(contentResolver, deprecatedLocalCryptor);
    }

    /**
     * Null-aware equality: two null ports are equal, and a null port never equals a set one, so
     * null and 22 compare unequal.
     */
    private boolean portsAreEqual(final Integer n, final Integer n2) {
        if (n != null) {
            return n.equals(n2);
        }
        return n2 == null;
    }

    public List<LastConnectionDbModel> getFullItemsList() {
        // ContentResolver.query can return null, and then the method returns an empty list instead
        // of failing.
        final Cursor query = this.mContentResolver.query(this.getContentUri(), null, null, null, String.format("%s desc", "created_at"));
        final List<LastConnectionDbModel> list = new ArrayList<>();
        if (query != null) {
            if (query.moveToFirst()) {
                do {
                    list.add(this.createItemFromCursor(query));
                } while (query.moveToNext());
            }
            // The cursor is closed once every row is read; an empty result makes moveToFirst
            // false, so the list stays empty.
            query.close();
        }
        return list;
    }

    @Override
    public List<LastConnectionDbModel> getItemList(final String s, final String[] array) {
        final List<LastConnectionDbModel> list = new ArrayList<>();
        // A null selection and argument array match every row, the same rows getFullItemsList
        // reads.
        final Cursor query = this.mContentResolver.query(this.getContentUri(), null, s, array, String.format("%s desc", "created_at"));
        if (query != null) {
            if (query.moveToFirst()) {
                LastConnectionDbModel lastConnectionDbModel;
                do {
                    lastConnectionDbModel = this.createItemFromCursor(query);
                    if (lastConnectionDbModel != null) {
                        list.add(lastConnectionDbModel);
                    }
                } while (query.moveToNext());
            }
            query.close();
        }
        return list;
    }

    /**
     * One UsedHost is built per model, keeping the order of the given list.
     */
    public List<UsedHost> getItemsForBaseAdapter(final List<LastConnectionDbModel> list) {
        final ArrayList<UsedHost> list2 = new ArrayList<UsedHost>();
        final Iterator<LastConnectionDbModel> iterator = list.iterator();
        while (iterator.hasNext()) {
            list2.add(new UsedHost(iterator.next()));
        }
        return list2;
    }

    @Override
    public int remove(final String s) {
        return super.remove(s);
    }

    @Override
    public int removeItemByLocalId(final long n) {
        return super.removeItemByLocalId(n);
    }

    @Override
    public int removeItemByRemoteId(final long n) {
        return super.removeItemByRemoteId(n);
    }

    @Override
    public LastConnectionDbModel createItemFromCursor(final Cursor cursor) {
        // The cryptor held by the parent is handed to the model, so no other key source is used
        // here.
        return new LastConnectionDbModel(cursor, this.localCryptor);
    }

    @Override
    public LastConnectionDbModel createItemFromCursorWithExternalReferences(final Cursor cursor) {
        // Last connections carry no external references to resolve, so both cursor factories give
        // the same model.
        return this.createItemFromCursor(cursor);
    }

    @Override
    public int remove(final String s, final String[] array) {
        return super.remove(s, array);
    }

    @Override
    protected String getTable() {
        // This name is the one LastConnectionCacheDBAdapter overrides to reuse all of this logic
        // on its cache table.
        return "last_connection";
    }
}
