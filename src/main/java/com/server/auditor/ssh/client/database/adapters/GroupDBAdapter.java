/*
 * Binds the groups table to GroupDBModel and adds a query for the child groups of one parent.
 */
package com.server.auditor.ssh.client.database.adapters;

import android.content.ContentResolver;
import android.database.Cursor;

import com.server.auditor.ssh.client.database.models.GroupDBModel;
import com.server.auditor.ssh.client.database.models.SyncableModel;

import app.teamkey.CollectingCipherWrapper;

import java.util.List;

public class GroupDBAdapter extends DbAdapterAbstract<GroupDBModel> {
    public GroupDBAdapter(final ContentResolver contentResolver, final CollectingCipherWrapper localCryptor) {
        super(contentResolver, localCryptor);
    }

    @Override
    public GroupDBModel createItemFromCursor(final Cursor cursor) {
        return new GroupDBModel(cursor);
    }

    @Override
    public GroupDBModel createItemFromCursorWithExternalReferences(final Cursor cursor) {
        return createItemFromCursor(cursor);
    }

    /**
     * Child groups of the given group that are not marked deleted.
     */
    public List<GroupDBModel> getItemsListByGroupId(final long parentGroupId) {
        // Arguments follow the placeholders: the parent id first, then STATUS_DELETED. A row whose
        // parent_group_id is NULL never matches =, whatever id is passed.
        return getItemList(GroupDBModel.COLUMN_PARENT_GROUP_ID + " = ? AND " + SyncableModel.COLUMN_STATUS + " != ?",
                new String[]{String.valueOf(parentGroupId), String.valueOf(SyncableModel.STATUS_DELETED)});
    }

    @Override
    protected String getTable() {
        // Key of DatabaseHelper's table map; the provider accepts only those names.
        return "groups";
    }
}
