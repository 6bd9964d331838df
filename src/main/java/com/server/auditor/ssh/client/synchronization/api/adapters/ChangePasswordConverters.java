/*
 * Converts local database records for identities, groups, hosts, SSH keys, snippets, snippet
 * packages, certificates, proxies, rules, tags and known hosts into change-password API models,
 * with one stateless nested converter per record type implementing ConverterToApi. Eight of the
 * eleven converters return null unless the record already has a positive server id, so callers
 * must handle null results. The SSH key, proxy and known-host converters always build a model. The
 * group and host converters also fetch the linked SSH config through the shared
 * DependencyContainer and carry over only its environment variables.
 */
package com.server.auditor.ssh.client.synchronization.api.adapters;

import com.server.auditor.ssh.client.database.models.GroupDBModel;
import com.server.auditor.ssh.client.database.models.HostDBModel;
import com.server.auditor.ssh.client.database.models.IdentityDBModel;
import com.server.auditor.ssh.client.database.models.KnownHostsDBModel;
import com.server.auditor.ssh.client.database.models.ProxyDBModel;
import com.server.auditor.ssh.client.database.models.RuleDBModel;
import com.server.auditor.ssh.client.database.models.SnippetDBModel;
import com.server.auditor.ssh.client.database.models.SnippetPackageDBModel;
import com.server.auditor.ssh.client.database.models.SshCertificateDBModel;
import com.server.auditor.ssh.client.database.models.SshKeyDBModel;
import com.server.auditor.ssh.client.database.models.TagDBModel;
import com.server.auditor.ssh.client.database.models.config.SshRemoteConfigDBModel;
import com.server.auditor.ssh.client.synchronization.api.models.changepassword.EntityChangePasswordModel;
import com.server.auditor.ssh.client.synchronization.api.models.changepassword.GroupChangePasswordModel;
import com.server.auditor.ssh.client.synchronization.api.models.changepassword.HostChangePasswordModel;
import com.server.auditor.ssh.client.synchronization.api.models.changepassword.IdentityChangePasswordModel;
import com.server.auditor.ssh.client.synchronization.api.models.changepassword.KnownHostChangePasswordModel;
import com.server.auditor.ssh.client.synchronization.api.models.changepassword.PackageChangePasswordModel;
import com.server.auditor.ssh.client.synchronization.api.models.changepassword.ProxyChangePasswordModel;
import com.server.auditor.ssh.client.synchronization.api.models.changepassword.RuleChangePasswordModel;
import com.server.auditor.ssh.client.synchronization.api.models.changepassword.SnippetChangePasswordModel;
import com.server.auditor.ssh.client.synchronization.api.models.changepassword.SshCertificateChangePasswordModel;
import com.server.auditor.ssh.client.synchronization.api.models.changepassword.SshKeyChangePasswordModel;
import com.server.auditor.ssh.client.synchronization.api.models.changepassword.TagChangePasswordModel;

import app.di.DependencyContainer;

public class ChangePasswordConverters {
    /**
     * T is the local database model and Ta the API model, which must extend
     * EntityChangePasswordModel so every converter's output shares one base type.
     */
    public interface ConverterToApi<T, Ta extends  EntityChangePasswordModel> {
        Ta toApiModel(T model);
    }

    public static class IdentityConverter implements ConverterToApi<IdentityDBModel, IdentityChangePasswordModel> {
        @Override
        public IdentityChangePasswordModel toApiModel(IdentityDBModel model) {
            // Only records already known to the server convert; an identity with server id 0 or
            // below yields null.
            if (model.getIdOnServer() > 0) {
                return new IdentityChangePasswordModel(
                        model.getUsername(),
                        model.getTitle(), model.getPassword(),
                        model.isVisible(),
                        model.getIdOnServer(),
                        model.isShared(),
                        model.getEncryptedWith()
                );
            }
            return null;
        }
    }

    public static class GroupConverter implements ConverterToApi<GroupDBModel, GroupChangePasswordModel> {
        /**
         * Builds the group-level config payload straight from a config record, with the same
         * positive-server-id rule and only the environment variables copied.
         */
        public GroupChangePasswordModel.SshConfig toSshConfigApiModel(SshRemoteConfigDBModel model){
            if (model.getIdOnServer() > 0) {
                return new GroupChangePasswordModel.SshConfig(model.getEnvironmentVariables());
            }
            return null;
        }

        @Override
        public GroupChangePasswordModel toApiModel(GroupDBModel model){
            // A group with server id 5 passes this check, while one with 0 returns null without
            // any config lookup.
            final long groupId = model.getIdOnServer();
            if(groupId > 0) {
                final Long sshConfigId = model.getSshConfigId();
                GroupChangePasswordModel.SshConfig sshConfig = null;

                // The config id is a local id held as a boxed Long; null means no config is
                // linked, and sshConfig then stays null.
                if (sshConfigId != null) {
                    // The config is looked up by local id on each call; if no record is found, the
                    // group is still converted, with a null config.
                    final SshRemoteConfigDBModel sshRemoteConfigDBModel =
                            DependencyContainer.getInstance().getSshConfigDbAdapter().getItemByLocalId(sshConfigId);

                    if (sshRemoteConfigDBModel != null) {
                        // Unlike toSshConfigApiModel, this path does not check the config's own
                        // server id, only that the record exists.
                        sshConfig = new GroupChangePasswordModel.SshConfig(sshRemoteConfigDBModel.getEnvironmentVariables());
                    }
                }

                return new GroupChangePasswordModel(
                        model.getIdOnServer(),
                        model.getTitle(),
                        sshConfig,
                        model.isShared(),
                        model.getEncryptedWith());
            }
            return null;
        }
    }

    public static class HostConverter implements ConverterToApi<HostDBModel, HostChangePasswordModel> {
        /**
         * Same rule as the group variant, producing the host-specific SshConfig type.
         */
        public HostChangePasswordModel.SshConfig toSshConfigApiModel(SshRemoteConfigDBModel model){
            if (model.getIdOnServer() > 0) {
                return new HostChangePasswordModel.SshConfig(model.getEnvironmentVariables());
            }
            return null;
        }

        @Override
        public HostChangePasswordModel toApiModel(HostDBModel model){
            // Hosts without a positive server id yield null.
            if(model.getIdOnServer() > 0) {
                final Long sshConfigId = model.getSshConfigId();
                HostChangePasswordModel.SshConfig sshConfig = null;

                // As with groups, a missing config id or missing config record leaves sshConfig
                // null rather than failing the conversion.
                if (sshConfigId != null) {
                    final SshRemoteConfigDBModel sshRemoteConfigDBModel =
                            DependencyContainer.getInstance().getSshConfigDbAdapter().getItemByLocalId(sshConfigId);

                    if (sshRemoteConfigDBModel != null) {
                        sshConfig = new HostChangePasswordModel.SshConfig(sshRemoteConfigDBModel.getEnvironmentVariables());
                    }
                }

                // The OS type goes by its name, "none" when it is not known.
                return new HostChangePasswordModel(model.getAddress(),
                        model.getTitle(),
                        model.getOsModelType().toString(),
                        model.getIdOnServer(),
                        sshConfig,
                        model.isShared(),
                        model.getEncryptedWith());
            }
            return null;
        }
    }

    public static  class SshKeyConverter implements ConverterToApi<SshKeyDBModel, SshKeyChangePasswordModel> {
        @Override
        public SshKeyChangePasswordModel toApiModel(SshKeyDBModel model){
            // No server-id check here, so a key that was never synced still produces a model with
            // whatever id it holds, for example 0.
            return new SshKeyChangePasswordModel(
                        model.getLabel(),
                        model.getPassphrase(),
                        model.getPrivateKey(),
                        model.getPublicKey(),
                        model.getIdOnServer(),
                        model.isShared(),
                        model.getEncryptedWith());
        }
    }

    public static  class SnippetConverter implements ConverterToApi<SnippetDBModel, SnippetChangePasswordModel> {
        @Override
        public SnippetChangePasswordModel toApiModel(SnippetDBModel model){
            if (model.getIdOnServer() > 0) {
                // The snippet's default close-after-run flag is sent alongside its title and
                // command expression.
                return new SnippetChangePasswordModel(model.getTitle(),
                        model.getExpression(),
                        model.getCloseAfterRunDefault(),
                        model.getIdOnServer(),
                        model.isShared(),
                        model.getEncryptedWith());
            }
            return null;
        }
    }

    public static  class PackageConverter implements ConverterToApi<SnippetPackageDBModel, PackageChangePasswordModel> {
        @Override
        public PackageChangePasswordModel toApiModel(SnippetPackageDBModel model){
            // Packages send only their label plus the common id, sharing and encryption fields.
            if (model.getIdOnServer() > 0) {
                return new PackageChangePasswordModel(model.getLabel(),
                        model.getIdOnServer(),
                        model.isShared(),
                        model.getEncryptedWith());
            }
            return null;
        }
    }

    public static  class SshCertificateConverter implements ConverterToApi<SshCertificateDBModel, SshCertificateChangePasswordModel> {
        @Override
        public SshCertificateChangePasswordModel toApiModel(SshCertificateDBModel model){
            if (model.getIdOnServer() > 0) {
                // Certificates send only their material plus the common fields.
                return new SshCertificateChangePasswordModel(model.getMaterial(),
                        model.getIdOnServer(),
                        model.isShared(),
                        model.getEncryptedWith());
            }
            return null;
        }
    }

    public static  class ProxyConverter implements ConverterToApi<ProxyDBModel, ProxyChangePasswordModel> {
        @Override
        public ProxyChangePasswordModel toApiModel(ProxyDBModel model){
            // Like the SSH key converter, this never returns null, whatever the server id.
            return new ProxyChangePasswordModel(model.getType(),
                    model.getHost(),
                    model.getPort(),
                    model.getIdOnServer(),
                    model.isShared(),
                    model.getEncryptedWith());
        }
    }

    public static  class RuleConverter implements ConverterToApi<RuleDBModel, RuleChangePasswordModel> {
        @Override
        public RuleChangePasswordModel toApiModel(RuleDBModel model){
            if (model.getIdOnServer() > 0) {
                // The rule's label, type, bound address, host and both ports are all sent, so
                // every forwarding setting travels with it.
                return new RuleChangePasswordModel(model.getLabel(),
                        model.getType(),
                        model.getBoundAddress(),
                        model.getHost(),
                        model.getLocalPort(),
                        model.getRemotePort(),
                        model.getIdOnServer(),
                        model.isShared(),
                        model.getEncryptedWith());
            }
            return null;
        }
    }

    public static  class TagConverter implements ConverterToApi<TagDBModel, TagChangePasswordModel> {
        @Override
        public TagChangePasswordModel toApiModel(TagDBModel model){
            // Tags send only their title plus the common fields.
            if (model.getIdOnServer() > 0) {
                return new TagChangePasswordModel(model.getTitle(),
                        model.getIdOnServer(),
                        model.isShared(),
                        model.getEncryptedWith());
            }
            return null;
        }
    }

    public static  class KnownHostConverter implements ConverterToApi<KnownHostsDBModel, KnownHostChangePasswordModel> {
        @Override
        public KnownHostChangePasswordModel toApiModel(KnownHostsDBModel model){
            // Always builds a model, copying hostname and public key whether or not the entry has
            // a server id.
            return new KnownHostChangePasswordModel(model.getHostname(),
                    model.getPublicKey(),
                    model.getIdOnServer(),
                    model.isShared(),
                    model.getEncryptedWith());
        }
    }
}
