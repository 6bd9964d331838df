package com.server.auditor.ssh.client.synchronization.api.adapters;

import com.server.auditor.ssh.client.database.adapters.SshConfigIdentityDBAdapter;
import com.server.auditor.ssh.client.database.models.SshConfigIdentityDBModel;

/**
 * Gives SSH-config identity records the shared ApiAdapterAbstract behaviour, with no overrides;
 * its only role is handing the config-identity database adapter to the base class when
 * constructed.
 */
public final class SshConfigIdentityApiAdapter extends ApiAdapterAbstract<SshConfigIdentityDBModel> {
    public static final int $stable = 0;

    public SshConfigIdentityApiAdapter(SshConfigIdentityDBAdapter sshConfigIdentityDBAdapter) {
        super(sshConfigIdentityDBAdapter);
    }
}
