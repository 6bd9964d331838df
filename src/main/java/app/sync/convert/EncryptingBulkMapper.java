/*
 * Moves synced records from one key to another: each conversion method decrypts the incoming
 * full-data model with the team converter, copies the fields relevant to its record kind into the
 * matching V3 bulk model, and passes that model to the personal converter's encrypt before
 * returning it as the abstract bulk type. Links to other records such as groups, configs, keys,
 * identities, proxies, snippets, packages and hosts are reduced by ref to bare id numbers, or null
 * when absent. The two converters are fixed at construction and used by all thirteen methods; the
 * mapper itself holds no other state, so the methods can be called in any order.
 */
package app.sync.convert;

import com.server.auditor.ssh.client.synchronization.api.models.group.GroupBulk;
import com.server.auditor.ssh.client.synchronization.api.models.group.GroupBulkV3;
import com.server.auditor.ssh.client.synchronization.api.models.group.GroupFullData;
import com.server.auditor.ssh.client.synchronization.api.models.host.HostBulk;
import com.server.auditor.ssh.client.synchronization.api.models.host.HostBulkV3;
import com.server.auditor.ssh.client.synchronization.api.models.host.HostFullData;
import com.server.auditor.ssh.client.synchronization.api.models.identity.CertificateBulk;
import com.server.auditor.ssh.client.synchronization.api.models.identity.CertificateBulkV3;
import com.server.auditor.ssh.client.synchronization.api.models.identity.IdentityBulk;
import com.server.auditor.ssh.client.synchronization.api.models.identity.IdentityBulkV3;
import com.server.auditor.ssh.client.synchronization.api.models.identity.IdentityFullData;
import com.server.auditor.ssh.client.synchronization.api.models.knownhost.KnownHostBulk;
import com.server.auditor.ssh.client.synchronization.api.models.knownhost.KnownHostBulkV3;
import com.server.auditor.ssh.client.synchronization.api.models.knownhost.KnownHostFullData;
import com.server.auditor.ssh.client.synchronization.api.models.pfrule.RuleBulk;
import com.server.auditor.ssh.client.synchronization.api.models.pfrule.RuleBulkV3;
import com.server.auditor.ssh.client.synchronization.api.models.pfrule.RuleFullData;
import com.server.auditor.ssh.client.synchronization.api.models.proxy.ProxyBulk;
import com.server.auditor.ssh.client.synchronization.api.models.proxy.ProxyBulkV3;
import com.server.auditor.ssh.client.synchronization.api.models.proxy.ProxyFullData;
import com.server.auditor.ssh.client.synchronization.api.models.snippet.SnippetBulk;
import com.server.auditor.ssh.client.synchronization.api.models.snippet.SnippetBulkV3;
import com.server.auditor.ssh.client.synchronization.api.models.snippet.SnippetFullData;
import com.server.auditor.ssh.client.synchronization.api.models.snippet.snippetPackage.PackageBulk;
import com.server.auditor.ssh.client.synchronization.api.models.snippet.snippetPackage.PackageBulkV3;
import com.server.auditor.ssh.client.synchronization.api.models.snippet.snippetPackage.PackageFullData;
import com.server.auditor.ssh.client.synchronization.api.models.ssh.config.SshConfigBulk;
import com.server.auditor.ssh.client.synchronization.api.models.ssh.config.SshConfigBulkV3;
import com.server.auditor.ssh.client.synchronization.api.models.ssh.config.SshConfigFullData;
import com.server.auditor.ssh.client.synchronization.api.models.ssh.key.SshKeyBulk;
import com.server.auditor.ssh.client.synchronization.api.models.ssh.key.SshKeyBulkV3;
import com.server.auditor.ssh.client.synchronization.api.models.ssh.key.SshKeyFullData;
import com.server.auditor.ssh.client.synchronization.api.models.ssh.key.certificates.SshCertificateFullData;
import com.server.auditor.ssh.client.synchronization.api.models.tag.TagBulk;
import com.server.auditor.ssh.client.synchronization.api.models.tag.TagBulkV3;
import com.server.auditor.ssh.client.synchronization.api.models.tag.TagFullData;
import com.server.auditor.ssh.client.synchronization.api.models.telnet.config.TelnetConfigBulk;
import com.server.auditor.ssh.client.synchronization.api.models.telnet.config.TelnetConfigBulkV3;
import com.server.auditor.ssh.client.synchronization.api.models.telnet.config.TelnetConfigFullData;
import com.server.auditor.ssh.client.synchronization.api.submodels.WithRecourseId;

import app.teamkey.CryptoConverter;
import kotlinx.serialization.json.JsonElementKt;
import kotlinx.serialization.json.JsonPrimitive;

import kotlin.jvm.internal.Intrinsics;

/**
 * Decrypts each model with the team converter and encrypts the resulting bulk model
 * with the personal converter.
 */
public final class EncryptingBulkMapper extends BulkMapper {
    /**
     * Used in every method below for decrypt only, always before any field is read.
     */
    private final CryptoConverter teamEncryptor;

    /**
     * Used in every method below for encrypt only, always on the freshly built V3 bulk model.
     */
    private final CryptoConverter personalEncryptor;

    /**
     * Both converters are required; a null argument makes the null check throw before any field is
     * set.
     */
    public EncryptingBulkMapper(CryptoConverter teamEncryptor, CryptoConverter personalEncryptor) {
        Intrinsics.checkNotNullParameter(teamEncryptor, "teamEncryptor");
        Intrinsics.checkNotNullParameter(personalEncryptor, "personalEncryptor");
        this.teamEncryptor = teamEncryptor;
        this.personalEncryptor = personalEncryptor;
    }

    /**
     * Turns a linked record into the JSON form the bulk models expect: a JSON number primitive
     * holding its id, so a reference with id 42 becomes the primitive 42. A missing link maps to
     * null rather than throwing, which keeps optional links optional in every bulk model.
     */
    private static JsonPrimitive ref(WithRecourseId reference) {
        return reference != null ? JsonElementKt.JsonPrimitive(reference.getId()) : null;
    }

    @Override
    public CertificateBulk toCertificateBulk(SshCertificateFullData data) {
        // Each method checks its argument this way, so a null model fails at once instead of
        // inside the team converter.
        Intrinsics.checkNotNullParameter(data, "data");
        // Decryption takes the target class so the converter can return a typed copy, and every
        // field below is read from this copy rather than from data. The cast assumes the converter
        // returns the requested class; anything else raises ClassCastException.
        SshCertificateFullData model = (SshCertificateFullData) this.teamEncryptor.decrypt(data, SshCertificateFullData.class);
        // The certificate text and the linked SSH key id are carried over along with id and
        // updated time. Encrypt is given the V3 class, and its result is cast back to the base
        // CertificateBulk type that the abstract method promises.
        return (CertificateBulk) this.personalEncryptor.encrypt(new CertificateBulkV3(model.certificate, ref(model.getSshKeyId()), null, model.getId(), model.getUpdatedAt(), null), CertificateBulkV3.class);
    }

    @Override
    public GroupBulk toGroupBulk(GroupFullData data) {
        Intrinsics.checkNotNullParameter(data, "data");
        // A group can point to a parent group as well as to SSH and telnet configs, and all three
        // links are optional.
        GroupFullData model = (GroupFullData) this.teamEncryptor.decrypt(data, GroupFullData.class);
        WithRecourseId parentGroup = model.getParentGroupId();
        Long parentGroupId = parentGroup != null ? Long.valueOf(parentGroup.getId()) : null;
        String label = model.label;
        WithRecourseId sshConfig = model.getSshConfigId();
        Long sshConfigId = sshConfig != null ? Long.valueOf(sshConfig.getId()) : null;
        WithRecourseId telnetConfig = model.getTelnetConfigId();
        Long telnetConfigId = telnetConfig != null ? Long.valueOf(telnetConfig.getId()) : null;
        long id = model.getId();
        String updatedAt = model.getUpdatedAt();
        // Constructor order is label, parent group, SSH config, telnet config, then id and updated
        // time; swapping the three reference arguments would silently attach the wrong records,
        // because all of them are the same JsonPrimitive type.
        return (GroupBulk) this.personalEncryptor.encrypt(new GroupBulkV3(label, ref(parentGroup), ref(sshConfig), ref(telnetConfig), null, id, updatedAt, null), GroupBulkV3.class);
    }

    @Override
    public HostBulk toHostBulk(HostFullData data) {
        Intrinsics.checkNotNullParameter(data, "data");
        // Hosts carry the most plain fields here: label, address and OS name, then three optional
        // links.
        HostFullData model = (HostFullData) this.teamEncryptor.decrypt(data, HostFullData.class);
        String label = model.label;
        String address = model.address;
        String osName = model.getOsName();
        WithRecourseId sshConfig = model.getSshConfig();
        Long sshConfigId = sshConfig != null ? Long.valueOf(sshConfig.getId()) : null;
        WithRecourseId telnetConfig = model.getTelnetConfig();
        Long telnetConfigId = telnetConfig != null ? Long.valueOf(telnetConfig.getId()) : null;
        WithRecourseId group = model.getGroup();
        Long groupId = group != null ? Long.valueOf(group.getId()) : null;
        long id = model.getId();
        String updatedAt = model.getUpdatedAt();
        // Group comes before the SSH and telnet configs in this constructor, unlike the group
        // conversion, where the parent group leads the references.
        return (HostBulk) this.personalEncryptor.encrypt(new HostBulkV3(label, address, osName, ref(group), ref(sshConfig), ref(telnetConfig), null, id, updatedAt, null), HostBulkV3.class);
    }

    @Override
    public IdentityBulk toIdentityBulk(IdentityFullData data) {
        Intrinsics.checkNotNullParameter(data, "data");
        // Identities hold credentials, so label, username, password and the visibility flag all
        // come from the decrypted copy before being encrypted again.
        IdentityFullData model = (IdentityFullData) this.teamEncryptor.decrypt(data, IdentityFullData.class);
        WithRecourseId sshKey = model.getSshKeyId();
        Long sshKeyId = sshKey != null ? Long.valueOf(sshKey.getId()) : null;
        // The SSH key link is the only reference an identity carries; a missing key becomes null
        // through ref.
        IdentityBulkV3 bulk = new IdentityBulkV3(model.label, model.username, model.password, model.isVisible(), ref(sshKey), null, model.getId(), model.getUpdatedAt(), null);
        return (IdentityBulk) this.personalEncryptor.encrypt(bulk, IdentityBulkV3.class);
    }

    @Override
    public KnownHostBulk toKnownHostBulk(KnownHostFullData data) {
        Intrinsics.checkNotNullParameter(data, "data");
        KnownHostFullData model = (KnownHostFullData) this.teamEncryptor.decrypt(data, KnownHostFullData.class);
        // A known host needs no references: the hostname and public key are copied with id and
        // updated time.
        return (KnownHostBulk) this.personalEncryptor.encrypt(new KnownHostBulkV3(model.hostname, model.publicKey, null, model.getId(), model.getUpdatedAt(), null), KnownHostBulkV3.class);
    }

    @Override
    public PackageBulk toPackageBulk(PackageFullData data) {
        Intrinsics.checkNotNullParameter(data, "data");
        PackageFullData model = (PackageFullData) this.teamEncryptor.decrypt(data, PackageFullData.class);
        // Packages keep only their label plus id and updated time.
        return (PackageBulk) this.personalEncryptor.encrypt(new PackageBulkV3(model.label, null, model.getId(), model.getUpdatedAt(), null), PackageBulkV3.class);
    }

    @Override
    public RuleBulk toRuleBulk(RuleFullData data) {
        Intrinsics.checkNotNullParameter(data, "data");
        // Forwarding rules copy type, bound address, local port, target host text and remote port,
        // and link to their host record by id.
        RuleFullData model = (RuleFullData) this.teamEncryptor.decrypt(data, RuleFullData.class);
        WithRecourseId host = model.getHostId();
        Integer hostId = host != null ? Integer.valueOf((int) host.getId()) : null;
        // Updated time and encryption marker are taken from the incoming data, not the decrypted copy.
        return (RuleBulk) this.personalEncryptor.encrypt(new RuleBulkV3(model.label, model.getType(), model.boundAddress, model.getLocalPort(), model.host, model.getRemotePort(), ref(host), null, model.getId(), data.getUpdatedAt(), null), RuleBulkV3.class);
    }

    @Override
    public ProxyBulk toProxyBulk(ProxyFullData data) {
        Intrinsics.checkNotNullParameter(data, "data");
        ProxyFullData model = (ProxyFullData) this.teamEncryptor.decrypt(data, ProxyFullData.class);
        WithRecourseId identity = model.getIdentityId();
        Long identityId = identity != null ? Long.valueOf(identity.getId()) : null;
        // The proxy keeps type, hostname and port, and its identity link becomes an id number
        // through ref.
        ProxyBulkV3 bulk = new ProxyBulkV3(model.getType(), model.hostname, model.getPort(), ref(identity), null, model.getId(), model.getUpdatedAt(), null);
        return (ProxyBulk) this.personalEncryptor.encrypt(bulk, ProxyBulkV3.class);
    }

    @Override
    public SnippetBulk toSnippetBulk(SnippetFullData data) {
        Intrinsics.checkNotNullParameter(data, "data");
        SnippetFullData model = (SnippetFullData) this.teamEncryptor.decrypt(data, SnippetFullData.class);
        String label = model.label;
        String script = model.script;
        Boolean autoClose = model.getAutoClose();
        long id = model.getId();
        String updatedAt = model.getUpdatedAt();
        // The package link is read from the public field instead of through a getter; ref turns it
        // into the snippet's package id, or null for a snippet without a package.
        WithRecourseId snippetPackage = model.packageId;
        Long packageId = snippetPackage != null ? Long.valueOf(snippetPackage.getId()) : null;
        // The auto-close flag is a Boolean object and is passed through unchanged, so a null value
        // stays null in the bulk model.
        return (SnippetBulk) this.personalEncryptor.encrypt(new SnippetBulkV3(label, script, autoClose, ref(snippetPackage), null, id, updatedAt, null), SnippetBulkV3.class);
    }

    @Override
    public SshConfigBulk toSshConfigBulk(SshConfigFullData data) {
        Intrinsics.checkNotNullParameter(data, "data");
        // SSH configs have the widest field set: port, charset, colour scheme, mosh settings,
        // environment variables and agent forwarding, plus four optional links.
        SshConfigFullData model = (SshConfigFullData) this.teamEncryptor.decrypt(data, SshConfigFullData.class);
        WithRecourseId proxy = model.getProxyId();
        Long proxyId = proxy != null ? Long.valueOf(proxy.getId()) : null;
        WithRecourseId startupSnippet = model.getStartupSnippetId();
        Long startupSnippetId = startupSnippet != null ? Long.valueOf(startupSnippet.getId()) : null;
        // The identity and host chain links go through ref inline, while the startup snippet and
        // proxy use the locals above; all four end up as id numbers or null in the positions the
        // V3 constructor expects.
        SshConfigBulkV3 sshConfigBulkV3 = new SshConfigBulkV3(model.getPort(), ref(model.getIdentityId()), model.getCharset(), model.getColorScheme(), model.getUseMosh(), model.getMoshServerCommand(), model.envVariables, ref(startupSnippet), model.getUseAgentForwarding(), ref(proxy), ref(model.getHostChainId()), null, model.getId(), model.getUpdatedAt(), null);
        return (SshConfigBulk) this.personalEncryptor.encrypt(sshConfigBulkV3, SshConfigBulkV3.class);
    }

    @Override
    public SshKeyBulk toSshKeyBulk(SshKeyFullData data) {
        Intrinsics.checkNotNullParameter(data, "data");
        // Key material (passphrase, private and public key) and the key type come from the
        // decrypted copy, so the personal converter receives the key fields as the team converter
        // returned them.
        SshKeyFullData model = (SshKeyFullData) this.teamEncryptor.decrypt(data, SshKeyFullData.class);
        return (SshKeyBulk) this.personalEncryptor.encrypt(new SshKeyBulkV3(model.label, model.passphrase, model.privateKey, model.publicKey, model.getKeyType(), null, model.getId(), model.getUpdatedAt(), null), SshKeyBulkV3.class);
    }

    @Override
    public TagBulk toTagBulk(TagFullData data) {
        Intrinsics.checkNotNullParameter(data, "data");
        TagFullData model = (TagFullData) this.teamEncryptor.decrypt(data, TagFullData.class);
        // Tags keep only their label plus id and updated time.
        return (TagBulk) this.personalEncryptor.encrypt(new TagBulkV3(model.label, null, model.getId(), model.getUpdatedAt(), null), TagBulkV3.class);
    }

    @Override
    public TelnetConfigBulk toTelnetConfigBulk(TelnetConfigFullData data) {
        Intrinsics.checkNotNullParameter(data, "data");
        // Telnet configs reuse the port, identity link, charset and colour scheme fields of SSH
        // configs but have no proxy, snippet or mosh settings.
        TelnetConfigFullData model = (TelnetConfigFullData) this.teamEncryptor.decrypt(data, TelnetConfigFullData.class);
        return (TelnetConfigBulk) this.personalEncryptor.encrypt(new TelnetConfigBulkV3(model.getPort(), ref(model.getIdentityId()), model.getCharset(), model.getColorScheme(), null, model.getId(), model.getUpdatedAt(), null), TelnetConfigBulkV3.class);
    }
}
