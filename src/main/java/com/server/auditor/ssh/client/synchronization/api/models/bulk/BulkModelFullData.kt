package com.server.auditor.ssh.client.synchronization.api.models.bulk

import com.server.auditor.ssh.client.synchronization.api.models.group.GroupFullData
import com.server.auditor.ssh.client.synchronization.api.models.host.ChainHostsFullData
import com.server.auditor.ssh.client.synchronization.api.models.host.HostFullData
import com.server.auditor.ssh.client.synchronization.api.models.identity.IdentityFullData
import com.server.auditor.ssh.client.synchronization.api.models.knownhost.KnownHostFullData
import com.server.auditor.ssh.client.synchronization.api.models.pfrule.RuleFullData
import com.server.auditor.ssh.client.synchronization.api.models.proxy.ProxyFullData
import com.server.auditor.ssh.client.synchronization.api.models.snippet.SnippetHostFullData
import com.server.auditor.ssh.client.synchronization.api.models.snippet.SnippetFullData
import com.server.auditor.ssh.client.synchronization.api.models.snippet.snippetPackage.PackageFullData
import com.server.auditor.ssh.client.synchronization.api.models.ssh.config.SshConfigFullData
import com.server.auditor.ssh.client.synchronization.api.models.ssh.key.SshKeyFullData
import com.server.auditor.ssh.client.synchronization.api.models.ssh.key.certificates.SshCertificateFullData
import com.server.auditor.ssh.client.synchronization.api.models.ssh.key.multi.MultiKeyFullData
import com.server.auditor.ssh.client.synchronization.api.models.tag.TagFullData
import com.server.auditor.ssh.client.synchronization.api.models.tag.TagHostFullData
import com.server.auditor.ssh.client.synchronization.api.models.telnet.config.TelnetConfigFullData
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The server's answer to a sync: every item of each set changed after the last sync, with its server id
 * (and the local id it was posted with, for the items of this bulk), the server ids deleted since by set
 * name, and the server time to send as the next last-synced time.
 */
@Serializable
data class BulkModelFullData(
    @SerialName("group_set") val groups: List<GroupFullData> = emptyList(),
    @SerialName("host_set") val hosts: List<HostFullData> = emptyList(),
    @SerialName("sshconfig_set") val sshConfigs: List<SshConfigFullData> = emptyList(),
    @SerialName("telnetconfig_set") val telnetConfigs: List<TelnetConfigFullData> = emptyList(),
    @SerialName("identity_set") val sshIdentities: List<IdentityFullData> = emptyList(),
    @SerialName("sshkeycrypt_set") val sshKeys: List<SshKeyFullData> = emptyList(),
    @SerialName("tag_set") val tags: List<TagFullData> = emptyList(),
    @SerialName("taghost_set") val tagHosts: List<TagHostFullData> = emptyList(),
    @SerialName("package_set") val packages: List<PackageFullData> = emptyList(),
    @SerialName("snippet_set") val snippets: List<SnippetFullData> = emptyList(),
    @SerialName("pfrule_set") val pfRules: List<RuleFullData> = emptyList(),
    @SerialName("knownhost_set") val knownHosts: List<KnownHostFullData> = emptyList(),
    @SerialName("proxycommand_set") val proxies: List<ProxyFullData> = emptyList(),
    @SerialName("sshcertificate_set") val sshCertificates: List<SshCertificateFullData> = emptyList(),
    @SerialName("multikey_set") val multiKeys: List<MultiKeyFullData> = emptyList(),
    @SerialName("hostsnippet_set") val snippetHosts: List<SnippetHostFullData> = emptyList(),
    @SerialName("hostchain_set") val hostChains: List<ChainHostsFullData> = emptyList(),
    @SerialName("deleted_sets") val deletedSets: Map<String, List<Long>> = emptyMap(),
    @SerialName("now") val now: String? = null,
)
