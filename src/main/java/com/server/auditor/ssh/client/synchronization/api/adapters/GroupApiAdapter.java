package com.server.auditor.ssh.client.synchronization.api.adapters;

import com.server.auditor.ssh.client.database.adapters.GroupDBAdapter;
import com.server.auditor.ssh.client.database.models.GroupDBModel;

/**
 * Gives sync access to groups, using only the behaviour inherited from ApiAdapterAbstract.
 */
public final class GroupApiAdapter extends ApiAdapterAbstract<GroupDBModel> {
    public GroupApiAdapter(GroupDBAdapter groupDBAdapter) {
        super(groupDBAdapter);
    }
}
