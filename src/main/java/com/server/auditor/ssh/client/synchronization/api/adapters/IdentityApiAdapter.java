package com.server.auditor.ssh.client.synchronization.api.adapters;

import com.server.auditor.ssh.client.database.adapters.IdentityDBAdapter;
import com.server.auditor.ssh.client.database.models.IdentityDBModel;

/**
 * Gives sync access to identities, using only the behaviour inherited from ApiAdapterAbstract.
 */
public final class IdentityApiAdapter extends ApiAdapterAbstract<IdentityDBModel> {
    public IdentityApiAdapter(IdentityDBAdapter identityDBAdapter) {
        super(identityDBAdapter);
    }
}
