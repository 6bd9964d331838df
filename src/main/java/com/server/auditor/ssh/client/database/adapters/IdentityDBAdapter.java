/*
 * Binds the identity table to IdentityDBModel, whose constructor receives the local cipher
 * wrapper, and adds a count of visible identities.
 */
package com.server.auditor.ssh.client.database.adapters;

import android.content.ContentResolver;
import android.database.Cursor;

import com.server.auditor.ssh.client.database.models.IdentityDBModel;
import com.server.auditor.ssh.client.database.models.SyncableModel;

import app.teamkey.CollectingCipherWrapper;

public class IdentityDBAdapter extends DbAdapterAbstract<IdentityDBModel> {
    public IdentityDBAdapter(final ContentResolver contentResolver, final CollectingCipherWrapper localCryptor) {
        super(contentResolver, localCryptor);
    }

    @Override
    public IdentityDBModel createItemFromCursor(final Cursor cursor) {
        // Of the adapters shown, only this one passes localCryptor to its model constructor as
        // well as to toContentValues.
        return new IdentityDBModel(cursor, localCryptor);
    }

    @Override
    public IdentityDBModel createItemFromCursorWithExternalReferences(final Cursor cursor) {
        return createItemFromCursor(cursor);
    }

    /**
     * Identities listed in the keychain: visible and not marked deleted.
     */
    public int getVisibleItemsCountWhichNotDeleted() {
        // is_visible is NOT NULL DEFAULT 0, so a row written without it counts as hidden. The 1 is
        // written inline, while the status value is bound.
        return getItemCount(IdentityDBModel.COLUMN_IS_VISIBLE + " = 1 AND " + SyncableModel.COLUMN_STATUS + " != ?",
                new String[]{String.valueOf(SyncableModel.STATUS_DELETED)});
    }

    @Override
    protected String getTable() {
        return "identity";
    }
}
