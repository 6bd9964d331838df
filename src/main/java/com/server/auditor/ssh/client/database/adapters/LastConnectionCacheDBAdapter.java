/*
 * Reduces the cached last-connection rows to their largest server id, using the parent's
 * getFullItemsList to read them. The only other member swaps the table name to
 * last_connection_cache, so the inherited listing and removal methods act on the cache table.
 */
package com.server.auditor.ssh.client.database.adapters;

import android.content.ContentResolver;

import com.server.auditor.ssh.client.database.models.LastConnectionDbModel;

import app.teamkey.CollectingCipherWrapper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

import kotlin.collections.CollectionsKt;

public final class LastConnectionCacheDBAdapter extends LastConnectionDBAdapter {
    public LastConnectionCacheDBAdapter(final ContentResolver contentResolver, final CollectingCipherWrapper deprecatedCryptoWrapper) {
        super(contentResolver, deprecatedCryptoWrapper);
    }

    // Highest server id among all cached entries; throws if the cache is empty.
    public final long getHistoryLastId() {
        final List<LastConnectionDbModel> fullItemsList = this.getFullItemsList();
        final Iterable iterable = fullItemsList;
        // The ids are copied into a list presized to the entry count; collectionSizeOrDefault
        // returns the real size because a List is a Collection, and would use 10 only for a plain
        // Iterable.
        final Collection collection = new ArrayList(CollectionsKt.collectionSizeOrDefault(iterable, 10));
        final Iterator iterator = iterable.iterator();
        while (iterator.hasNext()) {
            collection.add(((LastConnectionDbModel)iterator.next()).getIdOnServer());
        }
        final List list = (List)collection;
        final Iterator iterator2 = list.iterator();
        if (!iterator2.hasNext()) {
            throw new NoSuchElementException();
        }
        // The first id seeds the maximum and each later id replaces it only if larger: for ids 5,
        // 9 and 3 the result is 9.
        long first = ((Number)iterator2.next()).longValue();
        while (iterator2.hasNext()) {
            final long longValue = ((Number)iterator2.next()).longValue();
            if (first < longValue) {
                first = longValue;
            }
        }
        return first;
    }

    @Override
    protected String getTable() {
        return "last_connection_cache";
    }
}
