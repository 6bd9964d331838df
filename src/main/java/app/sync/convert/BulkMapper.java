/*
 * Declares the conversion contract used when synced records are turned into bulk upload models:
 * for each of thirteen record kinds there is one abstract method that takes that kind's full-data
 * model and returns the matching bulk model. The class keeps no state of its own, so each subclass
 * decides how fields are copied and whether anything is decrypted or encrypted on the way.
 */
package app.sync.convert;

import com.server.auditor.ssh.client.synchronization.api.models.group.GroupBulk;
import com.server.auditor.ssh.client.synchronization.api.models.group.GroupFullData;
import com.server.auditor.ssh.client.synchronization.api.models.host.HostBulk;
import com.server.auditor.ssh.client.synchronization.api.models.host.HostFullData;
import com.server.auditor.ssh.client.synchronization.api.models.identity.CertificateBulk;
import com.server.auditor.ssh.client.synchronization.api.models.identity.IdentityBulk;
import com.server.auditor.ssh.client.synchronization.api.models.identity.IdentityFullData;
import com.server.auditor.ssh.client.synchronization.api.models.knownhost.KnownHostBulk;
import com.server.auditor.ssh.client.synchronization.api.models.knownhost.KnownHostFullData;
import com.server.auditor.ssh.client.synchronization.api.models.pfrule.RuleBulk;
import com.server.auditor.ssh.client.synchronization.api.models.pfrule.RuleFullData;
import com.server.auditor.ssh.client.synchronization.api.models.proxy.ProxyBulk;
import com.server.auditor.ssh.client.synchronization.api.models.proxy.ProxyFullData;
import com.server.auditor.ssh.client.synchronization.api.models.snippet.SnippetBulk;
import com.server.auditor.ssh.client.synchronization.api.models.snippet.SnippetFullData;
import com.server.auditor.ssh.client.synchronization.api.models.snippet.snippetPackage.PackageBulk;
import com.server.auditor.ssh.client.synchronization.api.models.snippet.snippetPackage.PackageFullData;
import com.server.auditor.ssh.client.synchronization.api.models.ssh.config.SshConfigBulk;
import com.server.auditor.ssh.client.synchronization.api.models.ssh.config.SshConfigFullData;
import com.server.auditor.ssh.client.synchronization.api.models.ssh.key.SshKeyBulk;
import com.server.auditor.ssh.client.synchronization.api.models.ssh.key.SshKeyFullData;
import com.server.auditor.ssh.client.synchronization.api.models.ssh.key.certificates.SshCertificateFullData;
import com.server.auditor.ssh.client.synchronization.api.models.tag.TagBulk;
import com.server.auditor.ssh.client.synchronization.api.models.tag.TagFullData;
import com.server.auditor.ssh.client.synchronization.api.models.telnet.config.TelnetConfigBulk;
import com.server.auditor.ssh.client.synchronization.api.models.telnet.config.TelnetConfigFullData;

import kotlin.jvm.internal.DefaultConstructorMarker;

/**
 * Subclasses must implement every conversion; callers hold a BulkMapper and need not know which
 * implementation they use.
 */
public abstract class BulkMapper {
    public static final Companion Companion = new Companion(null);

    /**
     * Certificates are the one kind whose input and output names differ: an SshCertificateFullData
     * in, a CertificateBulk out.
     */
    public abstract CertificateBulk toCertificateBulk(SshCertificateFullData data);

    public abstract GroupBulk toGroupBulk(GroupFullData data);

    public abstract HostBulk toHostBulk(HostFullData data);

    public abstract IdentityBulk toIdentityBulk(IdentityFullData data);

    public abstract KnownHostBulk toKnownHostBulk(KnownHostFullData data);

    public abstract PackageBulk toPackageBulk(PackageFullData data);

    public abstract RuleBulk toRuleBulk(RuleFullData data);

    public abstract ProxyBulk toProxyBulk(ProxyFullData data);

    public abstract SnippetBulk toSnippetBulk(SnippetFullData data);

    public abstract SshConfigBulk toSshConfigBulk(SshConfigFullData data);

    public abstract SshKeyBulk toSshKeyBulk(SshKeyFullData data);

    public abstract TagBulk toTagBulk(TagFullData data);

    public abstract TelnetConfigBulk toTelnetConfigBulk(TelnetConfigFullData data);

    /**
     * Holds no fields or methods, so the single instance in the static Companion field carries
     * nothing beyond its own existence.
     */
    public static final class Companion {
        /**
         * The marker argument is ignored and only selects this overload; it delegates to the
         * private no-argument constructor, which the static Companion field uses with a null
         * marker.
         */
        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        private Companion() {
        }
    }
}
