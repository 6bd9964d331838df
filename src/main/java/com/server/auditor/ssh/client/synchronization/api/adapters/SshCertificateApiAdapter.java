package com.server.auditor.ssh.client.synchronization.api.adapters;

import com.server.auditor.ssh.client.database.adapters.SshCertificateDBAdapter;
import com.server.auditor.ssh.client.database.models.SshCertificateDBModel;

/**
 * Gives SSH certificate records the shared ApiAdapterAbstract behaviour; its only role is handing
 * the certificate database adapter to the base class at construction.
 */
public final class SshCertificateApiAdapter extends ApiAdapterAbstract<SshCertificateDBModel> {
    public static final int $stable = 0;

    public SshCertificateApiAdapter(SshCertificateDBAdapter sshCertificateDBAdapter) {
        super(sshCertificateDBAdapter);
    }
}
