/*
 * Binds the proxy table to ProxyDBModel and adds no queries of its own. List reads and single-row
 * reads build the same model, and everything else comes from DbAdapterAbstract.
 */
package com.server.auditor.ssh.client.database.adapters;

import android.content.ContentResolver;
import android.database.Cursor;

import com.server.auditor.ssh.client.database.models.ProxyDBModel;

import app.teamkey.CollectingCipherWrapper;

public class ProxyDBAdapter extends DbAdapterAbstract<ProxyDBModel> {
    public ProxyDBAdapter(final ContentResolver contentResolver, final CollectingCipherWrapper localCryptor) {
        super(contentResolver, localCryptor);
    }

    @Override
    public ProxyDBModel createItemFromCursor(final Cursor cursor) {
        return new ProxyDBModel(cursor);
    }

    @Override
    public ProxyDBModel createItemFromCursorWithExternalReferences(final Cursor cursor) {
        return createItemFromCursor(cursor);
    }

    @Override
    protected String getTable() {
        // Must match the proxy key in DatabaseHelper's table map.
        return "proxy";
    }
}
