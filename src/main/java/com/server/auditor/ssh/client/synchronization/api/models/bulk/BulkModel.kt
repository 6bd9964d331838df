package com.server.auditor.ssh.client.synchronization.api.models.bulk

import com.server.auditor.ssh.client.synchronization.api.models.group.GroupBulkV3
import com.server.auditor.ssh.client.synchronization.api.models.host.ChainHostsBulk
import com.server.auditor.ssh.client.synchronization.api.models.host.HostBulkV3
import com.server.auditor.ssh.client.synchronization.api.models.identity.CertificateBulkV3
import com.server.auditor.ssh.client.synchronization.api.models.identity.IdentityBulkV3
import com.server.auditor.ssh.client.synchronization.api.models.knownhost.KnownHostBulkV3
import com.server.auditor.ssh.client.synchronization.api.models.pfrule.RuleBulkV3
import com.server.auditor.ssh.client.synchronization.api.models.proxy.ProxyBulkV3
import com.server.auditor.ssh.client.synchronization.api.models.snippet.SnippetHostBulk
import com.server.auditor.ssh.client.synchronization.api.models.snippet.SnippetBulkV3
import com.server.auditor.ssh.client.synchronization.api.models.snippet.snippetPackage.PackageBulkV3
import com.server.auditor.ssh.client.synchronization.api.models.ssh.config.SshConfigBulkV3
import com.server.auditor.ssh.client.synchronization.api.models.ssh.key.SshKeyBulkV3
import com.server.auditor.ssh.client.synchronization.api.models.ssh.key.multi.MultiKeyBulkV3
import com.server.auditor.ssh.client.synchronization.api.models.tag.TagBulkV3
import com.server.auditor.ssh.client.synchronization.api.models.tag.TagHostBulk
import com.server.auditor.ssh.client.synchronization.api.models.telnet.config.TelnetConfigBulkV3
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * What a full sync posts: the changed items of each synced set, the server ids of the items deleted here
 * by set name, and the server time of the last sync (null for the first), after which the answer lists
 * the changes.
 */
@Serializable
data class BulkModel(
    @SerialName("group_set") val groups: List<GroupBulkV3> = emptyList(),
    @SerialName("host_set") val hosts: List<HostBulkV3> = emptyList(),
    @SerialName("sshconfig_set") val sshConfigs: List<SshConfigBulkV3> = emptyList(),
    @SerialName("telnetconfig_set") val telnetConfigs: List<TelnetConfigBulkV3> = emptyList(),
    @SerialName("identity_set") val identities: List<IdentityBulkV3> = emptyList(),
    @SerialName("sshkeycrypt_set") val sshKeys: List<SshKeyBulkV3> = emptyList(),
    @SerialName("tag_set") val tags: List<TagBulkV3> = emptyList(),
    @SerialName("taghost_set") val tagHosts: List<TagHostBulk> = emptyList(),
    @SerialName("package_set") val packages: List<PackageBulkV3> = emptyList(),
    @SerialName("snippet_set") val snippets: List<SnippetBulkV3> = emptyList(),
    @SerialName("pfrule_set") val pfRules: List<RuleBulkV3> = emptyList(),
    @SerialName("knownhost_set") val knownHosts: List<KnownHostBulkV3> = emptyList(),
    @SerialName("proxycommand_set") val proxies: List<ProxyBulkV3> = emptyList(),
    @SerialName("sshcertificate_set") val sshCertificates: List<CertificateBulkV3> = emptyList(),
    @SerialName("multikey_set") val multiKeys: List<MultiKeyBulkV3> = emptyList(),
    @SerialName("hostsnippet_set") val snippetHosts: List<SnippetHostBulk> = emptyList(),
    @SerialName("hostchain_set") val hostChains: List<ChainHostsBulk> = emptyList(),
    @SerialName("deleted_sets") val deletedSets: Map<String, List<Long>> = emptyMap(),
    @SerialName("last_synced") val lastSynced: String? = null,
)
