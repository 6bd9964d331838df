/*
 * Writes a host edited in the app, with its configs, credentials, proxy and tags, into the local
 * database as rows marked for sync. saveHost first stores the SSH and Telnet configs through
 * saveSshConfig and saveTelnetConfig, which store credentials through saveCredentials and, for
 * SSH, a proxy through saveProxy; it then stores the host row holding the returned config ids, and
 * then its tags. Every row goes through saveItem, so each written row ends with the changed
 * status. Visible identities are only referred to by id, while hidden ones belong to a single
 * config or proxy and are created or overwritten in place. updateHost and saveHost each end by
 * starting a sync.
 */
package com.server.auditor.ssh.client.synchronization.api.adapters;

import com.server.auditor.ssh.client.database.adapters.HostsDBAdapter;
import com.server.auditor.ssh.client.database.adapters.IdentityDBAdapter;
import com.server.auditor.ssh.client.database.adapters.SshConfigDBAdapter;
import com.server.auditor.ssh.client.database.models.HostDBModel;
import com.server.auditor.ssh.client.database.models.IdentityDBModel;
import com.server.auditor.ssh.client.database.models.ProxyDBModel;
import com.server.auditor.ssh.client.database.models.SshKeyDBModel;
import com.server.auditor.ssh.client.database.models.SyncableModel;
import com.server.auditor.ssh.client.database.models.TagDBModel;
import com.server.auditor.ssh.client.database.models.config.LocalConfigDBModel;
import com.server.auditor.ssh.client.database.models.config.SshRemoteConfigDBModel;
import com.server.auditor.ssh.client.database.models.config.TelnetRemoteConfigDBModel;
import com.server.auditor.ssh.client.models.Host;
import com.server.auditor.ssh.client.models.Identity;
import com.server.auditor.ssh.client.models.proxy.Proxy;
import com.server.auditor.ssh.client.models.properties.ConnectionRemoteProperties;
import com.server.auditor.ssh.client.models.properties.SshProperties;
import com.server.auditor.ssh.client.models.properties.TelnetProperties;
import com.server.auditor.ssh.client.synchronization.SyncServiceHelper;

import java.util.Date;
import java.util.List;

import app.di.DependencyContainer;
import app.util.DateTimeUtils;
import errors.DataException;
import repositories.TagRepository;

/**
 * Gives sync access to hosts. Saving or updating a host writes its configs and the identities that
 * hold its credentials, marks what changed for sync and then asks for a sync of the changes.
 */
public final class HostsApiAdapter extends ApiAdapterAbstract<HostDBModel> {
    /**
     * Holds the adapter for reading SSH configs by local id; writes to them go through
     * sshConfigApiAdapter, which marks them for sync.
     */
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
        // ApiAdapterAbstract is abstract, so an empty anonymous subclass is enough to get its
        // post, put and delete behaviour for SSH configs.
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
        // Both lookups are checked before anything is written, so a missing host, config id or
        // config throws DataException and leaves the database unchanged.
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
        // When the config has no identity or points at a visible one, a new hidden identity is
        // posted and the config is repointed and put, so both rows are marked changed. Otherwise
        // only the key of the existing hidden identity is replaced; its username and password are
        // kept.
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

    /**
     * Stores the host of an editor: the stored host with this local id, or a new one when the id is
     * null or not stored. Its SSH and Telnet configs, its local config and its tags are written with
     * it. Returns the host's local id.
     */
    public long saveHost(Host host, Long hostId, List<TagDBModel> tags) {
        DependencyContainer container = DependencyContainer.getInstance();
        // A null id and an id with no stored row both lead to a new model, whose local id is not
        // yet positive, so saveItem posts it.
        HostDBModel model = hostId != null ? mDbAdapter.getItemByLocalId(hostId) : null;
        if (model == null) {
            model = new HostDBModel(host.getAlias(), host.getHost());
        }
        model.setTitle(host.getAlias());
        model.setAddress(host.getHost());
        // A host without a group is stored with a null group id.
        model.setGroupId(host.getGroup() != null ? host.getGroup().getIdInDatabase() : null);
        model.setEncryptedWith(host.getEncryptedWith());
        model.setShared(host.isShared());
        model.setUpdatedAtTime(DateTimeUtils.createUtcFormat("yyyy-MM-dd'T'HH:mm:ss").format(new Date()));

        // Configs are saved before the host so the host row is written with their ids. Null
        // properties leave the existing config id as it is rather than clearing it.
        if (host.getSshProperties() != null) {
            model.setSshConfigId(saveSshConfig(model.getSshConfigId(), host.getSshProperties()));
        }
        if (host.getTelnetProperties() != null) {
            model.setTelnetConfigId(saveTelnetConfig(model.getTelnetConfigId(), host.getTelnetProperties()));
        }
        // A local config is created only when the host has none; an existing one is left as it is.
        if (host.getLocalProperties() != null && model.getLocalConfigId() == null) {
            model.setLocalConfigId(new ApiAdapterAbstract<LocalConfigDBModel>(container.getLocalConfigDbAdapter()) {
            }.postItem(new LocalConfigDBModel(host.getLocalProperties().getLocalPath())));
        }
        // The host is saved after its configs and before its tags, because setHostTags needs the
        // id this returns.
        long savedId = saveItem(this, model);

        new TagRepository(container.getTagHostDbAdapter(), container.getTagDbAdapter(),
                container.getTagHostApiAdapter(), container.getTagApiAdapter()).setHostTags(savedId, tags);
        syncServiceHelper.startFullSync();
        return savedId;
    }

    /**
     * Writes the SSH settings of a host or group to its config, a new one when the id is null, and
     * returns the config's id.
     */
    public long saveSshConfig(Long configId, SshProperties properties) {
        // Same lookup-or-create rule as saveHost: null id or no stored row gives a new config.
        SshRemoteConfigDBModel config = configId != null ? sshConfigDBAdapter.getItemByLocalId(configId) : null;
        if (config == null) {
            config = new SshRemoteConfigDBModel(properties.getPort());
        }
        config.setPort(properties.getPort());
        config.setIdentityId(saveCredentials(config.getIdentityId(), properties));
        // A null proxy clears the config's proxy id; the proxy row itself is not deleted here.
        config.setProxyId(properties.getProxy() != null ? saveProxy(properties.getProxy()) : null);
        config.setUseMosh(properties.isUseMosh());
        config.setMoshServerCommand(properties.getMoshServerCommand());
        config.setEnvironmentVariables(properties.getEnvironmentVariables());
        config.setCharset(properties.getCharset());
        config.setColorScheme(properties.getColorScheme());
        config.setStartupSnippetId(properties.getStartupSnippetId());
        config.setUseAgentForwarding(properties.isUseAgentForwarding());
        config.setHostChainId(properties.getHostChainId());
        return saveItem(sshConfigApiAdapter, config);
    }

    /**
     * The same for the Telnet settings.
     */
    public long saveTelnetConfig(Long configId, TelnetProperties properties) {
        // A fresh anonymous adapter over the container's Telnet config table is made on each call.
        DependencyContainer container = DependencyContainer.getInstance();
        ApiAdapterAbstract<TelnetRemoteConfigDBModel> telnetConfigApiAdapter =
                new ApiAdapterAbstract<TelnetRemoteConfigDBModel>(container.getTelnetConfigDbAdapter()) {
                };
        TelnetRemoteConfigDBModel config = configId != null ? container.getTelnetConfigDbAdapter().getItemByLocalId(configId) : null;
        if (config == null) {
            config = new TelnetRemoteConfigDBModel(properties.getPort());
        }
        config.setPort(properties.getPort());
        config.setIdentityId(saveCredentials(config.getIdentityId(), properties));
        config.setCharset(properties.getCharset());
        config.setColorScheme(properties.getColorScheme());
        return saveItem(telnetConfigApiAdapter, config);
    }

    /**
     * A visible identity is shared with other hosts, so the config points at it as it is. The
     * user name, password and key of the host's own go to the config's hidden identity, a new one
     * when it has none. Without any, the config keeps no identity.
     */
    private Long saveCredentials(Long identityId, ConnectionRemoteProperties properties) {
        Identity chosen = properties.getIdentity();
        // A visible identity chosen in the editor wins, and its id is returned whatever user or
        // password fields the properties also carry.
        if (chosen != null && chosen.isVisible() && chosen.getId() != null) {
            return chosen.getId();
        }
        // Only SSH properties carry a key; Telnet passes null, so setKey later clears both key ids
        // of the hidden identity.
        SshKeyDBModel sshKey = properties instanceof SshProperties ? ((SshProperties) properties).getSshKey() : null;
        // With no user, password or key there is nothing to store, and the null returned leaves
        // the config without an identity.
        if (properties.getUser() == null && properties.getPassword() == null && sshKey == null) {
            return null;
        }
        IdentityDBModel identity = identityId != null ? identityDBAdapter.getItemByLocalId(identityId) : null;
        // A visible identity at this id is never overwritten here; a new hidden one is created
        // instead, so other hosts sharing it stay unaffected.
        if (identity == null || identity.isVisible()) {
            identity = new IdentityDBModel(properties.getUser(), properties.getPassword(), null, false);
        }
        identity.setUsername(properties.getUser());
        identity.setPassword(properties.getPassword());
        setKey(identity, sshKey);
        return saveItem(identityApiAdapter, identity);
    }

    /**
     * Stores the proxy, a new row when it has no id, with the identity it signs in with.
     */
    private long saveProxy(Proxy proxy) {
        ApiAdapterAbstract<ProxyDBModel> proxyApiAdapter =
                new ApiAdapterAbstract<ProxyDBModel>(DependencyContainer.getInstance().getProxyDbAdapter()) {
                };
        ProxyDBModel model = proxy.getId() != null
                ? DependencyContainer.getInstance().getProxyDbAdapter().getItemByLocalId(proxy.getId()) : null;
        // The proxy type is stored as its enum constant name, or null when unset.
        String type = proxy.getType() != null ? proxy.getType().name() : null;
        if (model == null) {
            model = new ProxyDBModel(type, proxy.getHost(), proxy.getPort(), null);
        }
        model.setType(type);
        model.setHost(proxy.getHost());
        model.setPort(proxy.getPort());
        Identity identity = proxy.getIdentity();
        // The proxy's identity follows the same rule as a host's: a visible one is referenced by
        // id, a hidden one is reused when stored and hidden or else created, and no identity
        // clears the reference.
        if (identity != null && identity.isVisible()) {
            model.setIdentityId(identity.getId());
        } else if (identity != null) {
            IdentityDBModel hidden = model.getIdentityId() != null
                    ? identityDBAdapter.getItemByLocalId(model.getIdentityId()) : null;
            if (hidden == null || hidden.isVisible()) {
                hidden = new IdentityDBModel(identity.getUsername(), identity.getPassword(), null, false);
            }
            hidden.setUsername(identity.getUsername());
            hidden.setPassword(identity.getPassword());
            model.setIdentityId(saveItem(identityApiAdapter, hidden));
        } else {
            model.setIdentityId(null);
        }
        return saveItem(proxyApiAdapter, model);
    }

    /**
     * A positive local id means the row is stored: it is put and keeps its id, e.g. an item with
     * id 5 is put and 5 returned. An item with id 0 is posted and the id returned by the table's
     * add is used.
     */
    private static <T extends SyncableModel> long saveItem(ApiAdapterAbstract<T> apiAdapter, T item) {
        if (item.getIdInDatabase() > 0) {
            apiAdapter.putItem(item);
            return item.getIdInDatabase();
        }
        return apiAdapter.postItem(item);
    }

    /**
     * A key with a biometric alias goes to the biometric key slot and a plain key to the SSH key
     * slot, the other slot being cleared; e.g. plain key 12 gives sshKeyId 12 and biometricKeyId
     * null. A null key clears both.
     */
    private static void setKey(IdentityDBModel identity, SshKeyDBModel sshKey) {
        Long keyId = sshKey != null ? sshKey.getIdInDatabase() : null;
        boolean biometric = sshKey != null && sshKey.getBiometricAlias() != null;
        identity.setSshKeyId(biometric ? null : keyId);
        identity.setBiometricKeyId(biometric ? keyId : null);
    }
}
