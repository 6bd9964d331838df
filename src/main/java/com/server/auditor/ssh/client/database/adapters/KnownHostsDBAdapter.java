/*
 * Binds the known_hosts table to KnownHostsDBModel. It offers two reads: every raw row, and the
 * not-deleted rows wrapped as KnownHost objects.
 */
package com.server.auditor.ssh.client.database.adapters;

import android.content.ContentResolver;
import android.database.Cursor;

import com.server.auditor.ssh.client.database.models.KnownHostsDBModel;
import com.server.auditor.ssh.client.models.KnownHost;

import app.teamkey.CollectingCipherWrapper;

import java.util.ArrayList;
import java.util.List;

public class KnownHostsDBAdapter extends DbAdapterAbstract<KnownHostsDBModel> {
    public KnownHostsDBAdapter(final ContentResolver contentResolver, final CollectingCipherWrapper localCryptor) {
        super(contentResolver, localCryptor);
    }

    @Override
    public KnownHostsDBModel createItemFromCursor(final Cursor cursor) {
        return new KnownHostsDBModel(cursor);
    }

    @Override
    public KnownHostsDBModel createItemFromCursorWithExternalReferences(final Cursor cursor) {
        return createItemFromCursor(cursor);
    }

    /**
     * Every stored row, deleted ones included.
     */
    public List<KnownHostsDBModel> getAllItems() {
        // Passes a null selection, which reaches SQLite as no WHERE clause.
        return getItemList(null);
    }

    public List<KnownHost> getKnownHostsItems() {
        final List<KnownHost> items = new ArrayList<>();
        // Filters out rows with STATUS_DELETED, then wraps each model one to one, keeping the
        // query order.
        for (final KnownHostsDBModel model : getItemListWhichNotDeleted()) {
            items.add(new KnownHost(model));
        }
        return items;
    }

    @Override
    protected String getTable() {
        // Must match the known_hosts key in DatabaseHelper's table map.
        return "known_hosts";
    }
}
