package com.server.auditor.ssh.client.synchronization.api.adapters;

import com.server.auditor.ssh.client.database.adapters.DbAdapterAbstract;
import com.server.auditor.ssh.client.database.models.SyncableModel;

import java.util.List;

/**
 * Local changes that sync has to send: a posted or put item is stored with status 1, a deleted
 * item that the server knows gets status 2 and stays until sync removes it. An item the server
 * has never seen is removed right away.
 */
public abstract class ApiAdapterAbstract<T extends SyncableModel> {
    private static final int STATUS_CHANGED = 1;

    protected final DbAdapterAbstract<T> mDbAdapter;

    public ApiAdapterAbstract(DbAdapterAbstract<T> dbAdapter) {
        this.mDbAdapter = dbAdapter;
    }

    /**
     * Stores the item as a new row and returns its local id.
     */
    public long postItem(T item) {
        item.setStatus(STATUS_CHANGED);
        return mDbAdapter.add(item);
    }

    public void putItem(T item) {
        item.setStatus(STATUS_CHANGED);
        mDbAdapter.editByLocalId(item.getIdInDatabase(), item);
    }

    public void deleteItem(T item) {
        if (item.getIdOnServer() > 0) {
            item.setStatus(SyncableModel.STATUS_DELETED);
            mDbAdapter.editByLocalId(item.getIdInDatabase(), item);
        } else {
            mDbAdapter.removeItemByLocalId(item.getIdInDatabase());
        }
    }

    public List<T> getItemListWhichNotDeleted() {
        return mDbAdapter.getItemListWhichNotDeleted();
    }
}
