/*
 * Binds the hosts table to HostDBModel and adds list and count queries scoped to a group, which
 * share one selection. The full host list for the UI comes from the hosts repository in
 * DependencyContainer instead of from a query here.
 */
package com.server.auditor.ssh.client.database.adapters;

import android.content.ContentResolver;
import android.database.Cursor;

import com.server.auditor.ssh.client.database.models.HostDBModel;
import com.server.auditor.ssh.client.database.models.SyncableModel;
import com.server.auditor.ssh.client.models.Host;

import app.di.DependencyContainer;
import app.teamkey.CollectingCipherWrapper;

import java.util.List;

public class HostsDBAdapter extends DbAdapterAbstract<HostDBModel> {
    /**
     * Has two placeholders, filled by groupArgs: the group id, then STATUS_DELETED.
     */
    private static final String BY_GROUP = HostDBModel.COLUMN_GROUP_ID + " = ? AND " + SyncableModel.COLUMN_STATUS + " != ?";

    public HostsDBAdapter(final ContentResolver contentResolver, final CollectingCipherWrapper localCryptor) {
        super(contentResolver, localCryptor);
    }

    @Override
    public HostDBModel createItemFromCursor(final Cursor cursor) {
        return new HostDBModel(cursor);
    }

    @Override
    public HostDBModel createItemFromCursorWithExternalReferences(final Cursor cursor) {
        return createItemFromCursor(cursor);
    }

    public List<HostDBModel> getItemsListByGroupId(final long groupId) {
        return getItemList(BY_GROUP, groupArgs(groupId));
    }

    /**
     * Counts the same rows as getItemsListByGroupId, by _id alone and without building models.
     */
    public int getItemsCountWhichNotDeleted(final long groupId) {
        return getItemCount(BY_GROUP, groupArgs(groupId));
    }

    /**
     * Every host that is not marked deleted, with its group and config properties resolved.
     */
    public List<Host> getItemsForBaseAdapter() {
        // This read bypasses the adapter's resolver and getTable.
        return DependencyContainer.getInstance().getHostsRepository().getHosts();
    }

    private static String[] groupArgs(final long groupId) {
        // The order must match BY_GROUP's placeholders.
        return new String[]{String.valueOf(groupId), String.valueOf(SyncableModel.STATUS_DELETED)};
    }

    @Override
    protected String getTable() {
        return "hosts";
    }
}
