/*
 * Converts each kind of synced record into its V5 bulk form in three steps. The record is
 * decrypted with teamEncryptor, its content, id, updatedAt and any references are copied into a
 * new V5 bulk, and that bulk is encrypted with personalEncryptor and returned as the base bulk
 * type. Each reference held as a WithRecourseId is reduced to its numeric id, or to null when
 * absent. Both encryptors are fixed at construction and used by every conversion method, and the
 * class keeps no other state.
 */
package app.sync.convert;

import com.server.auditor.ssh.client.synchronization.api.models.group.GroupBulk;
import com.server.auditor.ssh.client.synchronization.api.models.group.GroupBulkV5;
import com.server.auditor.ssh.client.synchronization.api.models.group.GroupFullData;
import com.server.auditor.ssh.client.synchronization.api.models.host.HostBulk;
import com.server.auditor.ssh.client.synchronization.api.models.host.HostBulkV5;
import com.server.auditor.ssh.client.synchronization.api.models.host.HostFullData;
import com.server.auditor.ssh.client.synchronization.api.models.identity.CertificateBulk;
import com.server.auditor.ssh.client.synchronization.api.models.identity.CertificateBulkV5;
import com.server.auditor.ssh.client.synchronization.api.models.identity.IdentityBulk;
import com.server.auditor.ssh.client.synchronization.api.models.identity.IdentityBulkV5;
import com.server.auditor.ssh.client.synchronization.api.models.identity.IdentityFullData;
import com.server.auditor.ssh.client.synchronization.api.models.knownhost.KnownHostBulk;
import com.server.auditor.ssh.client.synchronization.api.models.knownhost.KnownHostBulkV5;
import com.server.auditor.ssh.client.synchronization.api.models.knownhost.KnownHostFullData;
import com.server.auditor.ssh.client.synchronization.api.models.pfrule.RuleBulk;
import com.server.auditor.ssh.client.synchronization.api.models.pfrule.RuleBulkV5;
import com.server.auditor.ssh.client.synchronization.api.models.pfrule.RuleFullData;
import com.server.auditor.ssh.client.synchronization.api.models.proxy.ProxyBulk;
import com.server.auditor.ssh.client.synchronization.api.models.proxy.ProxyBulkV5;
import com.server.auditor.ssh.client.synchronization.api.models.proxy.ProxyFullData;
import com.server.auditor.ssh.client.synchronization.api.models.snippet.SnippetBulk;
import com.server.auditor.ssh.client.synchronization.api.models.snippet.SnippetBulkV5;
import com.server.auditor.ssh.client.synchronization.api.models.snippet.SnippetFullData;
import com.server.auditor.ssh.client.synchronization.api.models.snippet.snippetPackage.PackageBulk;
import com.server.auditor.ssh.client.synchronization.api.models.snippet.snippetPackage.PackageBulkV5;
import com.server.auditor.ssh.client.synchronization.api.models.snippet.snippetPackage.PackageFullData;
import com.server.auditor.ssh.client.synchronization.api.models.ssh.config.SshConfigBulk;
import com.server.auditor.ssh.client.synchronization.api.models.ssh.config.SshConfigBulkV5;
import com.server.auditor.ssh.client.synchronization.api.models.ssh.config.SshConfigFullData;
import com.server.auditor.ssh.client.synchronization.api.models.ssh.key.SshKeyBulk;
import com.server.auditor.ssh.client.synchronization.api.models.ssh.key.SshKeyBulkV5;
import com.server.auditor.ssh.client.synchronization.api.models.ssh.key.SshKeyFullData;
import com.server.auditor.ssh.client.synchronization.api.models.ssh.key.certificates.SshCertificateFullData;
import com.server.auditor.ssh.client.synchronization.api.models.tag.TagBulk;
import com.server.auditor.ssh.client.synchronization.api.models.tag.TagBulkV5;
import com.server.auditor.ssh.client.synchronization.api.models.tag.TagFullData;
import com.server.auditor.ssh.client.synchronization.api.models.telnet.config.TelnetConfigBulk;
import com.server.auditor.ssh.client.synchronization.api.models.telnet.config.TelnetConfigBulkV5;
import com.server.auditor.ssh.client.synchronization.api.models.telnet.config.TelnetConfigFullData;
import com.server.auditor.ssh.client.synchronization.api.submodels.WithRecourseId;

import app.teamkey.CryptoConverter;

// Passes data through the team encryptor and wraps the result into V5 bulk models
// that are handed to the personal encryptor.
public final class BulkModelConverter extends BulkMapper {

    /**
     * Its result is cast to the full-data class passed along with the record, so decrypt must
     * return an instance of that class or the cast throws ClassCastException.
     */
    private final CryptoConverter teamEncryptor;
    /**
     * Receives the finished V5 bulk; its result is cast to the matching base bulk type.
     */
    private final CryptoConverter personalEncryptor;

    /**
     * Both encryptors are stored as given and not checked for null, so a null one fails only when
     * a conversion calls it.
     */
    public BulkModelConverter(
            CryptoConverter teamEncryptor,
            CryptoConverter personalEncryptor
    ) {
        this.teamEncryptor = teamEncryptor;
        this.personalEncryptor = personalEncryptor;
    }

    /**
     * Unlike identities, the certificate's key reference is passed on exactly as getSshKeyId()
     * returns it, without unwrapping; the two remaining slots are null.
     */
    @Override
    public CertificateBulk toCertificateBulk(SshCertificateFullData data) {
        SshCertificateFullData decrypted =
                (SshCertificateFullData) teamEncryptor.decrypt(data, SshCertificateFullData.class);
        return (CertificateBulk) personalEncryptor.encrypt(new CertificateBulkV5(decrypted.content,
                decrypted.getSshKeyId(), null, decrypted.getId(), decrypted.getUpdatedAt(), null),
                CertificateBulkV5.class);
    }

    /**
     * Reads every field from the decrypted copy, never from data. Example: a group whose parent
     * has id 42 and which has no SSH or Telnet config yields GroupBulkV5(content, null, null, 42L,
     * null, id, updatedAt, null, null, null).
     */
    @Override
    public GroupBulk toGroupBulk(GroupFullData data) {
        GroupFullData decrypted = (GroupFullData) teamEncryptor.decrypt(data, GroupFullData.class);
        String content = decrypted.content;
        // Each of the three references becomes a boxed id or null, in the order SSH config, Telnet
        // config, parent group.
        WithRecourseId sshConfigId = decrypted.getSshConfigId();
        Long sshConfig = sshConfigId != null ? Long.valueOf(sshConfigId.getId()) : null;
        WithRecourseId telnetConfigId = decrypted.getTelnetConfigId();
        Long telnetConfig = telnetConfigId != null ? Long.valueOf(telnetConfigId.getId()) : null;
        WithRecourseId parentGroupId = decrypted.getParentGroupId();
        Long parentGroup = parentGroupId != null ? Long.valueOf(parentGroupId.getId()) : null;
        long id = decrypted.getId();
        String updatedAt = decrypted.getUpdatedAt();
        return (GroupBulk) personalEncryptor.encrypt(new GroupBulkV5(content, sshConfig, telnetConfig, parentGroup,
                null, id, updatedAt, null, null, null), GroupBulkV5.class);
    }

    /**
     * Same shape as the group conversion, with the host's SSH config, Telnet config and group
     * references in that order, and two trailing nulls instead of three.
     */
    @Override
    public HostBulk toHostBulk(HostFullData data) {
        HostFullData decrypted = (HostFullData) teamEncryptor.decrypt(data, HostFullData.class);
        String content = decrypted.content;
        WithRecourseId sshConfig = decrypted.getSshConfig();
        Long sshConfigId = sshConfig != null ? Long.valueOf(sshConfig.getId()) : null;
        WithRecourseId telnetConfig = decrypted.getTelnetConfig();
        Long telnetConfigId = telnetConfig != null ? Long.valueOf(telnetConfig.getId()) : null;
        WithRecourseId group = decrypted.getGroup();
        Long groupId = group != null ? Long.valueOf(group.getId()) : null;
        long id = decrypted.getId();
        String updatedAt = decrypted.getUpdatedAt();
        return (HostBulk) personalEncryptor.encrypt(new HostBulkV5(content, sshConfigId, telnetConfigId, groupId,
                null, id, updatedAt, null, null), HostBulkV5.class);
    }

    /**
     * A missing key reference becomes null rather than failing; if present, it becomes the key's
     * id as a Long.
     */
    @Override
    public IdentityBulk toIdentityBulk(IdentityFullData data) {
        IdentityFullData decrypted = (IdentityFullData) teamEncryptor.decrypt(data, IdentityFullData.class);
        WithRecourseId sshKeyId = decrypted.getSshKeyId();
        IdentityBulkV5 bulk = new IdentityBulkV5(decrypted.content,
                sshKeyId != null ? Long.valueOf(sshKeyId.getId()) : null, null, decrypted.getId(),
                decrypted.getUpdatedAt(), null);
        return (IdentityBulk) personalEncryptor.encrypt(bulk, IdentityBulkV5.class);
    }

    /**
     * Known hosts, packages, SSH keys, tags and Telnet configs carry no references, so only
     * content, id and updatedAt are copied, with nulls in the second and last slots.
     */
    @Override
    public KnownHostBulk toKnownHostBulk(KnownHostFullData data) {
        KnownHostFullData decrypted = (KnownHostFullData) teamEncryptor.decrypt(data, KnownHostFullData.class);
        return (KnownHostBulk) personalEncryptor.encrypt(new KnownHostBulkV5(decrypted.content, null,
                decrypted.getId(), decrypted.getUpdatedAt(), null), KnownHostBulkV5.class);
    }

    /**
     * Same reference-free layout as the known-host conversion, applied to a package record.
     */
    @Override
    public PackageBulk toPackageBulk(PackageFullData data) {
        PackageFullData decrypted = (PackageFullData) teamEncryptor.decrypt(data, PackageFullData.class);
        return (PackageBulk) personalEncryptor.encrypt(new PackageBulkV5(decrypted.content, null,
                decrypted.getId(), decrypted.getUpdatedAt(), null), PackageBulkV5.class);
    }

    /**
     * The host reference is boxed as an Integer here, not as a Long as in the other conversions.
     */
    @Override
    public RuleBulk toRuleBulk(RuleFullData data) {
        RuleFullData decrypted = (RuleFullData) teamEncryptor.decrypt(data, RuleFullData.class);
        WithRecourseId hostId = decrypted.getHostId();
        RuleBulkV5 bulk = new RuleBulkV5(decrypted.content,
                hostId != null ? Integer.valueOf(hostId.getId()) : null, null, decrypted.getId(),
                decrypted.getUpdatedAt(), null);
        return (RuleBulk) personalEncryptor.encrypt(bulk, RuleBulkV5.class);
    }

    /**
     * The proxy's identity reference is unwrapped the same way and placed second, ahead of the
     * null slot.
     */
    @Override
    public ProxyBulk toProxyBulk(ProxyFullData data) {
        ProxyFullData decrypted = (ProxyFullData) teamEncryptor.decrypt(data, ProxyFullData.class);
        WithRecourseId identityId = decrypted.getIdentityId();
        ProxyBulkV5 bulk = new ProxyBulkV5(decrypted.content,
                identityId != null ? Long.valueOf(identityId.getId()) : null, null, decrypted.getId(),
                decrypted.getUpdatedAt(), null);
        return (ProxyBulk) personalEncryptor.encrypt(bulk, ProxyBulkV5.class);
    }

    /**
     * The package reference is read from a public field, not a getter. It goes into the last
     * constructor slot, after the nulls, whereas the other bulks take their references right after
     * content.
     */
    @Override
    public SnippetBulk toSnippetBulk(SnippetFullData data) {
        SnippetFullData decrypted = (SnippetFullData) teamEncryptor.decrypt(data, SnippetFullData.class);
        WithRecourseId packageId = decrypted.packageId;
        SnippetBulkV5 bulk = new SnippetBulkV5(decrypted.content, null, decrypted.getId(), decrypted.getUpdatedAt(),
                null, packageId != null ? Long.valueOf(packageId.getId()) : null);
        return (SnippetBulk) personalEncryptor.encrypt(bulk, SnippetBulkV5.class);
    }

    /**
     * The two references are unwrapped independently, so either may be null while the other
     * carries an id; the proxy comes before the startup snippet.
     */
    @Override
    public SshConfigBulk toSshConfigBulk(SshConfigFullData data) {
        SshConfigFullData decrypted = (SshConfigFullData) teamEncryptor.decrypt(data, SshConfigFullData.class);
        WithRecourseId proxyId = decrypted.getProxyId();
        WithRecourseId startupSnippetId = decrypted.getStartupSnippetId();
        SshConfigBulkV5 bulk = new SshConfigBulkV5(decrypted.content,
                proxyId != null ? Long.valueOf(proxyId.getId()) : null,
                startupSnippetId != null ? Long.valueOf(startupSnippetId.getId()) : null,
                null, decrypted.getId(), decrypted.getUpdatedAt(), null);
        return (SshConfigBulk) personalEncryptor.encrypt(bulk, SshConfigBulkV5.class);
    }

    /**
     * No references: content, id and updatedAt are copied, with nulls in the second and last
     * slots.
     */
    @Override
    public SshKeyBulk toSshKeyBulk(SshKeyFullData data) {
        SshKeyFullData decrypted = (SshKeyFullData) teamEncryptor.decrypt(data, SshKeyFullData.class);
        return (SshKeyBulk) personalEncryptor.encrypt(new SshKeyBulkV5(decrypted.content, null,
                decrypted.getId(), decrypted.getUpdatedAt(), null), SshKeyBulkV5.class);
    }

    /**
     * Same reference-free layout, applied to tags.
     */
    @Override
    public TagBulk toTagBulk(TagFullData data) {
        TagFullData decrypted = (TagFullData) teamEncryptor.decrypt(data, TagFullData.class);
        return (TagBulk) personalEncryptor.encrypt(new TagBulkV5(decrypted.content, null,
                decrypted.getId(), decrypted.getUpdatedAt(), null), TagBulkV5.class);
    }

    /**
     * Same reference-free layout; the encrypted result is cast to the Telnet config base bulk.
     */
    @Override
    public TelnetConfigBulk toTelnetConfigBulk(TelnetConfigFullData data) {
        TelnetConfigFullData decrypted =
                (TelnetConfigFullData) teamEncryptor.decrypt(data, TelnetConfigFullData.class);
        return (TelnetConfigBulk) personalEncryptor.encrypt(new TelnetConfigBulkV5(decrypted.content, null,
                decrypted.getId(), decrypted.getUpdatedAt(), null), TelnetConfigBulkV5.class);
    }
}
