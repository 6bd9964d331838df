/*
 * Deletes and lists connection-history entries, using either a cache table or the main table
 * depending on TermiusStorage's useLastConnectionCache flag, which is read on every call. With the
 * cache enabled, deleting an entry sets its status to 2, writes it into the main table, and drops
 * it from the cache by server id. The base class's deletion then runs in both modes.
 */
package com.server.auditor.ssh.client.synchronization.api.adapters;

import com.server.auditor.ssh.client.app.TermiusStorage;
import com.server.auditor.ssh.client.database.adapters.LastConnectionCacheDBAdapter;
import com.server.auditor.ssh.client.database.adapters.LastConnectionDBAdapter;
import com.server.auditor.ssh.client.database.models.LastConnectionDbModel;

import java.util.List;

public class HistoryApiAdapter extends ApiAdapterAbstract<LastConnectionDbModel> {

    private LastConnectionCacheDBAdapter mLastConnectionCacheDBAdapter;
    private LastConnectionDBAdapter mLastConnectionDBAdapter;

    public HistoryApiAdapter(LastConnectionCacheDBAdapter lastConnectionCacheDBAdapter,
                             LastConnectionDBAdapter lastConnectionDBAdapter) {
        // The main-table adapter goes to the base class, so inherited operations act on the main
        // table.
        super(lastConnectionDBAdapter);

        this.mLastConnectionCacheDBAdapter = lastConnectionCacheDBAdapter;
        this.mLastConnectionDBAdapter = lastConnectionDBAdapter;
    }

    /**
     * The entry is looked up in whichever table the flag selects; an unknown local id does
     * nothing.
     */
    public void deleteItemByLocalId(long localId) {
        LastConnectionDbModel localModelForDeletion;

        if (TermiusStorage.getInstance().useLastConnectionCache()) {
            localModelForDeletion = mLastConnectionCacheDBAdapter.getItemByLocalId(localId);
        } else {
            localModelForDeletion = mLastConnectionDBAdapter.getItemByLocalId(localId);
        }

        if (localModelForDeletion != null) {
            deleteItem(localModelForDeletion);
        }
    }

    public void deleteAllItems() {
        // Both tables get remove(null) whatever the cache flag says.
        mLastConnectionDBAdapter.remove(null);
        mLastConnectionCacheDBAdapter.remove(null);
    }

    public List<LastConnectionDbModel> getItemListWhichNotDeleted(){
        if (TermiusStorage.getInstance().useLastConnectionCache()) {
            // With the cache on, the cache's full getItemList(null) result is returned instead of
            // the main table's not-deleted filter.
            return mLastConnectionCacheDBAdapter.getItemList(null);
        } else {
            return mLastConnectionDBAdapter.getItemListWhichNotDeleted();
        }
    }

    @Override
    public void deleteItem(LastConnectionDbModel localModel) {
        if (TermiusStorage.getInstance().useLastConnectionCache()) {
            // The status is set before the copy so the row added to the main table carries status
            // 2; the cache row is then removed by server id.
            localModel.setStatus(2);
            mLastConnectionDBAdapter.add(localModel);
            mLastConnectionCacheDBAdapter.removeItemByRemoteId(localModel.getIdOnServer());
        }
        super.deleteItem(localModel);
    }
}
