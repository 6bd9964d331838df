package com.server.auditor.ssh.client.synchronization.api.adapters;

import com.server.auditor.ssh.client.database.adapters.KnownHostsDBAdapter;
import com.server.auditor.ssh.client.database.models.KnownHostsDBModel;

/**
 * Gives sync access to known hosts, using only the behaviour inherited from ApiAdapterAbstract.
 */
public final class KnownHostsApiAdapter extends ApiAdapterAbstract<KnownHostsDBModel> {
    public KnownHostsApiAdapter(KnownHostsDBAdapter knownHostsDBAdapter) {
        super(knownHostsDBAdapter);
    }
}
