package com.server.auditor.ssh.client.synchronization.api.adapters;

import com.server.auditor.ssh.client.database.adapters.HostsDBAdapter;
import com.server.auditor.ssh.client.database.adapters.IdentityDBAdapter;
import com.server.auditor.ssh.client.database.adapters.SshConfigDBAdapter;
import com.server.auditor.ssh.client.database.models.HostDBModel;
import com.server.auditor.ssh.client.database.models.IdentityDBModel;
import com.server.auditor.ssh.client.database.models.SshKeyDBModel;
import com.server.auditor.ssh.client.database.models.config.SshRemoteConfigDBModel;
import com.server.auditor.ssh.client.models.Host;
import com.server.auditor.ssh.client.models.properties.SshProperties;
import com.server.auditor.ssh.client.synchronization.SyncServiceHelper;

import errors.DataException;

/**
 * Gives sync access to hosts. Updating a host writes its SSH credentials to the identity of its
 * SSH config and then asks for a sync of the changes.
 */
public final class HostsApiAdapter extends ApiAdapterAbstract<HostDBModel> {
    private final SshConfigDBAdapter sshConfigDBAdapter;
    private final IdentityDBAdapter identityDBAdapter;
    private final ApiAdapterAbstract<SshRemoteConfigDBModel> sshConfigApiAdapter;
    private final IdentityApiAdapter identityApiAdapter;
    private final SyncServiceHelper syncServiceHelper;

    public HostsApiAdapter(HostsDBAdapter hostsDBAdapter, SshConfigDBAdapter sshConfigDBAdapter,
                           IdentityDBAdapter identityDBAdapter, SyncServiceHelper syncServiceHelper) {
        super(hostsDBAdapter);
        this.sshConfigDBAdapter = sshConfigDBAdapter;
        this.identityDBAdapter = identityDBAdapter;
        this.sshConfigApiAdapter = new ApiAdapterAbstract<SshRemoteConfigDBModel>(sshConfigDBAdapter) {
        };
        this.identityApiAdapter = new IdentityApiAdapter(identityDBAdapter);
        this.syncServiceHelper = syncServiceHelper;
    }

    /**
     * Stores the SSH key of the host. A visible identity is shared with other hosts, so a host
     * without an identity of its own gets a hidden one with its username and password.
     */
    public void updateHost(Host host) throws DataException {
        HostDBModel model = mDbAdapter.getItemByLocalId(host.getId());
        if (model == null || model.getSshConfigId() == null) {
            throw new DataException("Host " + host.getId() + " has no stored SSH config");
        }
        SshRemoteConfigDBModel config = sshConfigDBAdapter.getItemByLocalId(model.getSshConfigId());
        if (config == null) {
            throw new DataException("SSH config " + model.getSshConfigId() + " is not stored");
        }

        SshProperties properties = host.getSafeSshProperties();
        IdentityDBModel identity = config.getIdentityId() != null
                ? identityDBAdapter.getItemByLocalId(config.getIdentityId()) : null;
        if (identity == null || identity.isVisible()) {
            identity = new IdentityDBModel(properties.getUser(), properties.getPassword(), null, false);
            setKey(identity, properties.getSshKey());
            config.setIdentityId(identityApiAdapter.postItem(identity));
            sshConfigApiAdapter.putItem(config);
        } else {
            setKey(identity, properties.getSshKey());
            identityApiAdapter.putItem(identity);
        }
        syncServiceHelper.startProfileAndBulkSync();
    }

    private static void setKey(IdentityDBModel identity, SshKeyDBModel sshKey) {
        Long keyId = sshKey != null ? sshKey.getIdInDatabase() : null;
        boolean biometric = sshKey != null && sshKey.getBiometricAlias() != null;
        identity.setSshKeyId(biometric ? null : keyId);
        identity.setBiometricKeyId(biometric ? keyId : null);
    }
}
