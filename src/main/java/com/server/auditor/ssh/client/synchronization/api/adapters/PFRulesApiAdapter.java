package com.server.auditor.ssh.client.synchronization.api.adapters;

import com.server.auditor.ssh.client.database.adapters.PFRulesDBAdapter;
import com.server.auditor.ssh.client.database.models.RuleDBModel;

/**
 * Gives sync access to port forwarding rules. A missing id is ignored on deletion.
 */
public final class PFRulesApiAdapter extends ApiAdapterAbstract<RuleDBModel> {
    public PFRulesApiAdapter(PFRulesDBAdapter pfRulesDBAdapter) {
        super(pfRulesDBAdapter);
    }

    public void deleteItemByLocalId(long localId) {
        RuleDBModel model = mDbAdapter.getItemByLocalId(localId);
        if (model != null) {
            deleteItem(model);
        }
    }
}
