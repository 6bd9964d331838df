package com.server.auditor.ssh.client.synchronization.api.adapters;

import com.server.auditor.ssh.client.database.adapters.SshKeyDBAdapter;
import com.server.auditor.ssh.client.database.models.SshKeyDBModel;

/**
 * Gives sync access to SSH keys, using only the behaviour inherited from ApiAdapterAbstract.
 */
public final class SshKeyApiAdapter extends ApiAdapterAbstract<SshKeyDBModel> {
    public SshKeyApiAdapter(SshKeyDBAdapter sshKeyDBAdapter) {
        super(sshKeyDBAdapter);
    }
}
