/*
 * Extends the base contract with showing synced results and saving a sync timestamp.
 */
package com.server.auditor.ssh.client.contracts;

import java.util.List;

public interface ListSyncView extends SimpleContractView {
    void showSyncedItems(List resultUrls);

    void saveSyncTime(String licenseInfo, long syncTimestamp);
}
