/*
 * Builds the body for ending a team trial as {"terminal_objects": {...}}. The inner object uses a
 * hand-written serializer: sets() pairs each list with its full-sync set name, and each item is
 * encoded with the serializer of its own runtime class. The lists are declared with abstract
 * element types, so a static serializer could not write the concrete fields. The type can only be
 * posted; reading it back throws.
 */
package com.server.auditor.ssh.client.synchronization.api.models.bulk

import com.server.auditor.ssh.client.synchronization.api.models.CommonBulkShareable
import com.server.auditor.ssh.client.synchronization.api.models.group.GroupBulk
import com.server.auditor.ssh.client.synchronization.api.models.host.HostBulk
import com.server.auditor.ssh.client.synchronization.api.models.identity.CertificateBulk
import com.server.auditor.ssh.client.synchronization.api.models.identity.IdentityBulk
import com.server.auditor.ssh.client.synchronization.api.models.knownhost.KnownHostBulk
import com.server.auditor.ssh.client.synchronization.api.models.pfrule.RuleBulk
import com.server.auditor.ssh.client.synchronization.api.models.proxy.ProxyBulk
import com.server.auditor.ssh.client.synchronization.api.models.snippet.SnippetBulk
import com.server.auditor.ssh.client.synchronization.api.models.snippet.snippetPackage.PackageBulk
import com.server.auditor.ssh.client.synchronization.api.models.ssh.config.SshConfigBulk
import com.server.auditor.ssh.client.synchronization.api.models.ssh.key.SshKeyBulk
import com.server.auditor.ssh.client.synchronization.api.models.tag.TagBulk
import com.server.auditor.ssh.client.synchronization.api.models.telnet.config.TelnetConfigBulk
import kotlinx.serialization.KSerializer
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.descriptors.buildClassSerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonEncoder
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.serializer

/**
 * What ending a team trial posts: the team's shared items, each re-encrypted with the owner's personal key,
 * under the set names of the full sync.
 */
@Serializable
data class DeactivateTeamRequestBody(
    @SerialName("terminal_objects") val terminalObjects: DeactivateTeamTerminalObjects,
)

/**
 * The re-encrypted items by set; each is written as its own bulk model (V3 or V5).
 */
@Serializable(with = DeactivateTeamTerminalObjects.Serializer::class)
data class DeactivateTeamTerminalObjects(
    val groups: List<GroupBulk>,
    val sshConfigs: List<SshConfigBulk>,
    val telnetConfigs: List<TelnetConfigBulk>,
    val hosts: List<HostBulk>,
    val identities: List<IdentityBulk>,
    val portforward: List<RuleBulk>,
    val tags: List<TagBulk>,
    val dataContainers: List<CommonBulkShareable>,
    val sshdRules: List<CommonBulkShareable>,
    val proxy: List<ProxyBulk>,
    val package2: List<PackageBulk>,
    val snippets: List<SnippetBulk>,
    val knownHosts: List<KnownHostBulk>,
    val krs: List<CommonBulkShareable>,
    val keys: List<SshKeyBulk>,
    val certificates: List<CertificateBulk>,
) {
    /**
     * The keys become the JSON keys of the inner object in this order, because mapOf keeps
     * insertion order. Thirteen sets are mapped.
     */
    fun sets(): Map<String, List<CommonBulkShareable>> = mapOf(
        "group_set" to groups, "sshconfig_set" to sshConfigs, "telnetconfig_set" to telnetConfigs,
        "host_set" to hosts, "identity_set" to identities, "pfrule_set" to portforward, "tag_set" to tags,
        "proxycommand_set" to proxy, "package_set" to package2, "snippet_set" to snippets,
        "knownhost_set" to knownHosts, "sshkeycrypt_set" to keys, "sshcertificate_set" to certificates,
    )

    object Serializer : KSerializer<DeactivateTeamTerminalObjects> {
        // The descriptor declares no elements. The serializer bypasses it and writes a finished
        // JSON element directly.
        override val descriptor: SerialDescriptor = buildClassSerialDescriptor("DeactivateTeamTerminalObjects")

        override fun serialize(encoder: Encoder, value: DeactivateTeamTerminalObjects) {
            // Works only with the Json format; any other encoder fails this cast with a
            // ClassCastException.
            val json = (encoder as JsonEncoder).json
            // Each set becomes a JSON array. For example, a GroupBulkV3 inside groups is written
            // by GroupBulkV3's generated serializer as {"label": ..., "parent_group": ..., "id":
            // 0, ...} under "group_set", with no type discriminator. An item whose class has no
            // serializer makes serializer() throw.
            encoder.encodeJsonElement(JsonObject(value.sets().mapValues { (_, items) ->
                JsonArray(items.map { json.encodeToJsonElement(serializer(it.javaClass), it) })
            }))
        }

        // Decoding always throws, so this type cannot come back in a response.
        override fun deserialize(decoder: Decoder): DeactivateTeamTerminalObjects =
            throw UnsupportedOperationException("Only posted")
    }
}
