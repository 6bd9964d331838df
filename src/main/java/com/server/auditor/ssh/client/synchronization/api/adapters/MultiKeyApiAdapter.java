package com.server.auditor.ssh.client.synchronization.api.adapters;

import com.server.auditor.ssh.client.database.adapters.MultiKeyDBAdapter;
import com.server.auditor.ssh.client.database.models.MultiKeyDBModel;

/**
 * Gives multi-key records the shared ApiAdapterAbstract sync behaviour, adding nothing of its own
 * beyond the database adapter passed to the base class.
 */
public final class MultiKeyApiAdapter extends ApiAdapterAbstract<MultiKeyDBModel> {
    public static final int $stable = 0;

    public MultiKeyApiAdapter(MultiKeyDBAdapter multiKeyDBAdapter) {
        super(multiKeyDBAdapter);
    }
}
