/*
 * Defines one model per synced set for the entities list of a password change. The sealed base is
 * serialized polymorphically: each subclass's class-level @SerialName becomes the "object_type"
 * value, so one list can hold mixed sets. Fields that must be re-encrypted are mutable vars
 * exposed as plain Java fields (@JvmField), so they can be overwritten in place. Every other field
 * is a val that goes out unchanged.
 */
package com.server.auditor.ssh.client.synchronization.api.models.changepassword

import crypto.Encrypted
import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonClassDiscriminator

/**
 * A synced item as a password change sends it: its id on the server, the fields the account's keys encrypt
 * ([Encrypted], encrypted anew with the keys of the new password) and the other fields as the full sync names
 * them; "object_type" is the item's set.
 */
@OptIn(ExperimentalSerializationApi::class)
@Serializable
@JsonClassDiscriminator("object_type")
sealed class EntityChangePasswordModel

/**
 * Encoded as {"object_type":"identity_set","username":...,"label":...,"password":...,...}.
 * Username, label and password carry the mark; is_visible and the ids stay unchanged.
 */
@Serializable
@SerialName("identity_set")
class IdentityChangePasswordModel(
    @field:Encrypted @JvmField @SerialName("username") var username: String?,
    @field:Encrypted @JvmField @SerialName("label") var title: String?,
    @field:Encrypted @JvmField @SerialName("password") var password: String?,
    @SerialName("is_visible") val isVisible: Boolean,
    @SerialName("id") val id: Long,
    @SerialName("is_shared") val isShared: Boolean,
    @SerialName("encrypted_with") val encryptedWith: Long?,
) : EntityChangePasswordModel()

/**
 * The nested SshConfig marks its own environment-variables field, so the group's SSH settings
 * reach the server through that one nested field.
 */
@Serializable
@SerialName("group_set")
class GroupChangePasswordModel(
    @SerialName("id") val id: Long,
    @field:Encrypted @JvmField @SerialName("label") var title: String?,
    @field:Encrypted @SerialName("ssh_config") val sshConfig: SshConfig?,
    @SerialName("is_shared") val isShared: Boolean,
    @SerialName("encrypted_with") val encryptedWith: Long?,
) : EntityChangePasswordModel() {
    /** The encrypted part of the group's SSH settings. */
    @Serializable
    class SshConfig(@field:Encrypted @JvmField @SerialName("environment_variables") var envVariables: String?)
}

/**
 * Address and label carry the mark, while os_name stays unchanged. Its SshConfig is a separate
 * class with the same shape as the group's, so the two can change independently.
 */
@Serializable
@SerialName("host_set")
class HostChangePasswordModel(
    @field:Encrypted @JvmField @SerialName("address") var address: String?,
    @field:Encrypted @JvmField @SerialName("label") var title: String?,
    @SerialName("os_name") val osName: String?,
    @SerialName("id") val id: Long,
    @field:Encrypted @SerialName("ssh_config") val sshConfig: SshConfig?,
    @SerialName("is_shared") val isShared: Boolean,
    @SerialName("encrypted_with") val encryptedWith: Long?,
) : EntityChangePasswordModel() {
    /** The encrypted part of the host's SSH settings. */
    @Serializable
    class SshConfig(@field:Encrypted @JvmField @SerialName("environment_variables") var envVariables: String?)
}

/**
 * All four key-text fields carry the mark, including the public key.
 */
@Serializable
@SerialName("sshkeycrypt_set")
class SshKeyChangePasswordModel(
    @field:Encrypted @JvmField @SerialName("label") var label: String?,
    @field:Encrypted @JvmField @SerialName("passphrase") var passphrase: String?,
    @field:Encrypted @JvmField @SerialName("private_key") var privateKey: String?,
    @field:Encrypted @JvmField @SerialName("public_key") var publicKey: String?,
    @SerialName("id") val id: Long,
    @SerialName("is_shared") val isShared: Boolean,
    @SerialName("encrypted_with") val encryptedWith: Long?,
) : EntityChangePasswordModel()

/**
 * The Kotlin names title and expression map to the wire keys "label" and "script".
 */
@Serializable
@SerialName("snippet_set")
class SnippetChangePasswordModel(
    @field:Encrypted @JvmField @SerialName("label") var title: String?,
    @field:Encrypted @JvmField @SerialName("script") var expression: String?,
    @SerialName("close_after_run") val closeAfterRun: Boolean,
    @SerialName("id") val id: Long,
    @SerialName("is_shared") val isShared: Boolean,
    @SerialName("encrypted_with") val encryptedWith: Long?,
) : EntityChangePasswordModel()

/**
 * No field carries the mark, so a package sends its label unchanged.
 */
@Serializable
@SerialName("package_set")
class PackageChangePasswordModel(
    @SerialName("label") val label: String?,
    @SerialName("id") val id: Long,
    @SerialName("is_shared") val isShared: Boolean,
    @SerialName("encrypted_with") val encryptedWith: Long?,
) : EntityChangePasswordModel()

/**
 * The property material is sent under the key "certificate" and is the only marked field.
 */
@Serializable
@SerialName("sshcertificate_set")
class SshCertificateChangePasswordModel(
    @field:Encrypted @JvmField @SerialName("certificate") var material: String?,
    @SerialName("id") val id: Long,
    @SerialName("is_shared") val isShared: Boolean,
    @SerialName("encrypted_with") val encryptedWith: Long?,
) : EntityChangePasswordModel()

/**
 * Only the hostname carries the mark; type and port are sent unchanged, and port cannot be null.
 */
@Serializable
@SerialName("proxycommand_set")
class ProxyChangePasswordModel(
    @SerialName("type") val type: String?,
    @field:Encrypted @JvmField @SerialName("hostname") var host: String?,
    @SerialName("port") val port: Int,
    @SerialName("id") val id: Long,
    @SerialName("is_shared") val isShared: Boolean,
    @SerialName("encrypted_with") val encryptedWith: Long?,
) : EntityChangePasswordModel()

/**
 * Label, bound address and hostname carry the mark. Both ports may be null.
 */
@Serializable
@SerialName("pfrule_set")
class RuleChangePasswordModel(
    @field:Encrypted @JvmField @SerialName("label") var label: String?,
    @SerialName("type") val type: String?,
    @field:Encrypted @JvmField @SerialName("bound_address") var boundAddress: String?,
    @field:Encrypted @JvmField @SerialName("hostname") var host: String?,
    @SerialName("local_port") val localPort: Int?,
    @SerialName("remote_port") val remotePort: Int?,
    @SerialName("id") val id: Long,
    @SerialName("is_shared") val isShared: Boolean,
    @SerialName("encrypted_with") val encryptedWith: Long?,
) : EntityChangePasswordModel()

/**
 * Only the tag's label carries the mark.
 */
@Serializable
@SerialName("tag_set")
class TagChangePasswordModel(
    @field:Encrypted @JvmField @SerialName("label") var title: String?,
    @SerialName("id") val id: Long,
    @SerialName("is_shared") val isShared: Boolean,
    @SerialName("encrypted_with") val encryptedWith: Long?,
) : EntityChangePasswordModel()

/**
 * No field carries the mark. The singular property hostname maps to the plural wire key
 * "hostnames".
 */
@Serializable
@SerialName("knownhost_set")
class KnownHostChangePasswordModel(
    @SerialName("hostnames") val hostname: String?,
    @SerialName("key") val publicKey: String?,
    @SerialName("id") val id: Long,
    @SerialName("is_shared") val isShared: Boolean,
    @SerialName("encrypted_with") val encryptedWith: Long?,
) : EntityChangePasswordModel()
