/*
 * getHostById and getHosts turn stored host rows into Host objects through toHost. toHost resolves
 * the group and passes each config id to sshPropertiesOf, telnetPropertiesOf and
 * localPropertiesOf. The SSH and Telnet builders look up the config's identity through identityOf.
 * The SSH builder also resolves its proxy through proxyOf, which resolves that proxy's identity in
 * turn. Each lookup returns null instead of throwing when its id is null or no row is found, so a
 * host with missing pieces still becomes a Host with those parts null. The repository keeps no
 * state beyond the adapters, so every call reads afresh and needs no call order.
 */
package app.sync3;

import com.server.auditor.ssh.client.database.adapters.GroupDBAdapter;
import com.server.auditor.ssh.client.database.adapters.HostsDBAdapter;
import com.server.auditor.ssh.client.database.adapters.IdentityDBAdapter;
import com.server.auditor.ssh.client.database.adapters.LocalConfigDBAdapter;
import com.server.auditor.ssh.client.database.adapters.ProxyDBAdapter;
import com.server.auditor.ssh.client.database.adapters.SshConfigDBAdapter;
import com.server.auditor.ssh.client.database.adapters.SshKeyDBAdapter;
import com.server.auditor.ssh.client.database.adapters.TelnetConfigDBAdapter;
import com.server.auditor.ssh.client.database.models.GroupDBModel;
import com.server.auditor.ssh.client.database.models.HostDBModel;
import com.server.auditor.ssh.client.database.models.IdentityDBModel;
import com.server.auditor.ssh.client.database.models.ProxyDBModel;
import com.server.auditor.ssh.client.database.models.SshKeyDBModel;
import com.server.auditor.ssh.client.database.models.SyncableModel;
import com.server.auditor.ssh.client.database.models.config.LocalConfigDBModel;
import com.server.auditor.ssh.client.database.models.config.SshRemoteConfigDBModel;
import com.server.auditor.ssh.client.database.models.config.TelnetRemoteConfigDBModel;
import com.server.auditor.ssh.client.models.Host;
import com.server.auditor.ssh.client.models.Identity;
import com.server.auditor.ssh.client.models.proxy.Proxy;
import com.server.auditor.ssh.client.models.properties.LocalProperties;
import com.server.auditor.ssh.client.models.properties.SshProperties;
import com.server.auditor.ssh.client.models.properties.TelnetProperties;

import java.util.ArrayList;
import java.util.List;

import proxy.Notice;

/**
 * Builds Host models from the stored host rows: the group, the SSH, Telnet and local configs, and
 * the identity, key and proxy each config points to.
 */
public class HostDbRepository {
    /**
     * Set once in the constructor; no other state is kept, so no result is cached between calls.
     */
    private final HostsDBAdapter hostsDBAdapter;
    private final GroupDBAdapter groupDBAdapter;
    private final LocalConfigDBAdapter localConfigDBAdapter;
    private final SshConfigDBAdapter sshConfigDBAdapter;
    private final TelnetConfigDBAdapter telnetConfigDBAdapter;
    private final IdentityDBAdapter identityDBAdapter;
    private final SshKeyDBAdapter sshKeyDBAdapter;
    private final ProxyDBAdapter proxyDBAdapter;

    public HostDbRepository(HostsDBAdapter hostsDBAdapter, GroupDBAdapter groupDBAdapter,
                            LocalConfigDBAdapter localConfigDBAdapter, SshConfigDBAdapter sshConfigDBAdapter,
                            TelnetConfigDBAdapter telnetConfigDBAdapter, IdentityDBAdapter identityDBAdapter,
                            SshKeyDBAdapter sshKeyDBAdapter, ProxyDBAdapter proxyDBAdapter) {
        this.hostsDBAdapter = hostsDBAdapter;
        this.groupDBAdapter = groupDBAdapter;
        this.localConfigDBAdapter = localConfigDBAdapter;
        this.sshConfigDBAdapter = sshConfigDBAdapter;
        this.telnetConfigDBAdapter = telnetConfigDBAdapter;
        this.identityDBAdapter = identityDBAdapter;
        this.sshKeyDBAdapter = sshKeyDBAdapter;
        this.proxyDBAdapter = proxyDBAdapter;
    }

    /**
     * Null when no host has this local id or the host is marked deleted.
     */
    public Host getHostById(long hostId) {
        // The single-row lookup is checked for the deleted status here, whereas getHosts takes its
        // rows from getItemListWhichNotDeleted and makes no check of its own.
        HostDBModel model = hostsDBAdapter.getItemByLocalId(hostId);
        if (model == null || model.getStatus() == SyncableModel.STATUS_DELETED) {
            return null;
        }
        return toHost(model);
    }

    /**
     * Keeps the adapter's row order. Each row costs its own group, config, identity, key and proxy
     * lookups in toHost, so adapter calls grow with the host count. An empty table gives an empty
     * list.
     */
    public List<Host> getHosts() {
        List<Host> hosts = new ArrayList<>();
        for (HostDBModel model : hostsDBAdapter.getItemListWhichNotDeleted()) {
            hosts.add(toHost(model));
        }
        return hosts;
    }

    private Host toHost(HostDBModel model) {
        // A null group id skips the lookup and leaves the group null; a group row that is found is
        // used without any status check.
        GroupDBModel group = model.getGroupId() != null ? groupDBAdapter.getItemByLocalId(model.getGroupId()) : null;
        // The three config ids are resolved independently, so a host can carry any mix of SSH,
        // Telnet and local settings, each null when its id is null or points to no row.
        Host host = new Host(model.getIdInDatabase(), model.getTitle(), model.getAddress(), model.getOsModelType(), group,
                sshPropertiesOf(model.getSshConfigId()), telnetPropertiesOf(model.getTelnetConfigId()),
                localPropertiesOf(model.getLocalConfigId()), model.getUseCounter());
        // HostSelectionDataSource compares this value with a vault id to keep only the hosts of
        // one vault.
        host.setEncryptedWith(model.getEncryptedWith());
        // The date the host was last saved, which the sort by date orders by.
        host.setCreatedAt(model.getUpdatedAtTime());
        return host;
    }

    /**
     * The SSH settings of a host's or group's config; null when there is none.
     */
    public SshProperties sshPropertiesOf(Long sshConfigId) {
        SshRemoteConfigDBModel config = sshConfigId != null ? sshConfigDBAdapter.getItemByLocalId(sshConfigId) : null;
        if (config == null) {
            return null;
        }
        // With no identity, the username, password and key passed below are all null, and the
        // identity set on the properties is null too.
        Identity identity = identityOf(config.getIdentityId());
        SshProperties properties = new SshProperties(config.getPort(),
                identity != null ? identity.getUsername() : null,
                identity != null ? identity.getPassword() : null,
                identity != null ? identity.getSshKey() : null, config.isUseMosh(), config.getMoshServerCommand(),
                config.getEnvironmentVariables());
        properties.setIdentity(identity);
        // A missing proxy id or row leaves the proxy null; otherwise the proxy's own identity is
        // resolved as well.
        properties.setProxy(proxyOf(config.getProxyId()));
        properties.setCharset(config.getCharset());
        properties.setColorScheme(config.getColorScheme());
        properties.setStartupSnippetId(config.getStartupSnippetId());
        properties.setUseAgentForwarding(config.isUseAgentForwarding());
        properties.setHostChainId(config.getHostChainId());
        return properties;
    }

    /**
     * The Telnet settings of a host's or group's config; null when there is none.
     */
    public TelnetProperties telnetPropertiesOf(Long telnetConfigId) {
        TelnetRemoteConfigDBModel config = telnetConfigId != null ? telnetConfigDBAdapter.getItemByLocalId(telnetConfigId) : null;
        if (config == null) {
            return null;
        }
        // Telnet takes only the username and password from the identity; its key is not passed
        // here.
        Identity identity = identityOf(config.getIdentityId());
        TelnetProperties properties = new TelnetProperties(config.getPort(),
                identity != null ? identity.getUsername() : null,
                identity != null ? identity.getPassword() : null);
        properties.setIdentity(identity);
        properties.setCharset(config.getCharset());
        properties.setColorScheme(config.getColorScheme());
        return properties;
    }

    private Proxy proxyOf(Long proxyId) {
        ProxyDBModel proxy = proxyId != null ? proxyDBAdapter.getItemByLocalId(proxyId) : null;
        if (proxy == null) {
            return null;
        }
        // Matches the stored type string against the constant names, which are unique, so at most
        // one matches. A null or unknown type leaves the type null rather than failing.
        Notice type = null;
        for (Notice notice : Notice.values()) {
            if (notice.name().equals(proxy.getType())) {
                type = notice;
            }
        }
        return new Proxy(proxy.getIdInDatabase(), type, proxy.getHost(), proxy.getPort(), identityOf(proxy.getIdentityId()));
    }

    private LocalProperties localPropertiesOf(Long localConfigId) {
        LocalConfigDBModel config = localConfigId != null ? localConfigDBAdapter.getItemByLocalId(localConfigId) : null;
        return config != null ? new LocalProperties(config.getLocalPath()) : null;
    }

    /**
     * The identity with its key; a biometric key counts when no other key is set.
     */
    private Identity identityOf(Long identityId) {
        IdentityDBModel model = identityId != null ? identityDBAdapter.getItemByLocalId(identityId) : null;
        if (model == null) {
            return null;
        }
        // The SSH key id takes precedence. With sshKeyId 5 and biometricKeyId 9, key 5 is loaded;
        // with sshKeyId null and biometricKeyId 9, key 9 is loaded. Both null, or an id with no
        // row, gives a null key, but the identity is still built.
        Long keyId = model.getSshKeyId() != null ? model.getSshKeyId() : model.getBiometricKeyId();
        SshKeyDBModel sshKey = keyId != null ? sshKeyDBAdapter.getItemByLocalId(keyId) : null;
        // The identity row is used without a deleted-status check, unlike
        // IdentityDbRepository.getIdentity.
        return new Identity(model.getTitle(), model.getUsername(), model.getPassword(), sshKey, model.getIdInDatabase(),
                model.isVisible(), model.getEncryptedWith());
    }
}
