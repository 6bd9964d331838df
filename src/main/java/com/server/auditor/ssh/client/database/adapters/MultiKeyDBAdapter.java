/*
 * Binds the multi_key table to MultiKeyDBModel and turns the not-deleted rows into keychain list
 * items.
 */
package com.server.auditor.ssh.client.database.adapters;

import android.content.ContentResolver;
import android.database.Cursor;

import com.server.auditor.ssh.client.database.models.MultiKeyDBModel;

import app.teamkey.CollectingCipherWrapper;
import keys.MultiKeyItem;

import java.util.ArrayList;
import java.util.List;

public class MultiKeyDBAdapter extends DbAdapterAbstract<MultiKeyDBModel> {
    public MultiKeyDBAdapter(final ContentResolver contentResolver, final CollectingCipherWrapper localCryptor) {
        super(contentResolver, localCryptor);
    }

    @Override
    public MultiKeyDBModel createItemFromCursor(final Cursor cursor) {
        return new MultiKeyDBModel(cursor);
    }

    @Override
    public MultiKeyDBModel createItemFromCursorWithExternalReferences(final Cursor cursor) {
        return createItemFromCursor(cursor);
    }

    /**
     * The multi-keys that are not marked deleted, as keychain list items. The keychain asks only
     * when the account's multi-key password is stored.
     */
    public List<MultiKeyItem> getItemsForBaseAdapter(final String multiKeyPassword) {
        final List<MultiKeyItem> items = new ArrayList<>();
        // Each item takes the row's local id, name and encrypted_with value, in query order. The
        // base query has already excluded deleted rows.
        for (MultiKeyDBModel model : getItemListWhichNotDeleted()) {
            items.add(new MultiKeyItem(model.getIdInDatabase(), model.getName(), model.getEncryptedWith()));
        }
        return items;
    }

    @Override
    protected String getTable() {
        // Matches the multi_key entry in DatabaseHelper, whose columns after the sync prefix are
        // name and username.
        return "multi_key";
    }
}
