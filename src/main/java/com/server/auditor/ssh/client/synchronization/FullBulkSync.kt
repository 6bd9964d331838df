/*
 * Runs one round of the vault's full sync, blocking its caller on the network calls. run builds
 * the cryptors, lets buildBulk collect the marked rows through changed, then either fetches or
 * posts. On success it applies the answer through apply, upsert and local, removes the deleted
 * rows, stores the server time and refreshes the vault list. The object keeps state across these
 * steps, and their order matters: teamCryptors must be set before buildBulk, since changed skips
 * rows without a cryptor. editedSince is filled by changed and evaluated into editedInFlight only
 * after the answer arrives and before apply, whose upsert consults it.
 */
package com.server.auditor.ssh.client.synchronization

import app.di.DependencyContainer
import app.history.VaultDataLoader
import app.sync.BulkSyncClient
import app.sync3.VaultKeysRepository
import app.sync3.VaultRepository
import app.teamkey.CipherSettings
import app.teamkey.CollectingCipherWrapper
import app.teamkey.CryptoWrapper
import app.teamkey.TeamKeyManager
import app.teamkey.VersionedCipherWrapper
import app.teamkey.CryptoConverter
import app.teamkey.KeyDerivation
import com.server.auditor.ssh.client.app.TermiusStorage
import com.server.auditor.ssh.client.database.adapters.DbAdapterAbstract
import com.server.auditor.ssh.client.database.models.ChainHostsDBModel
import com.server.auditor.ssh.client.database.models.GroupDBModel
import com.server.auditor.ssh.client.database.models.HostDBModel
import com.server.auditor.ssh.client.database.models.IdentityDBModel
import com.server.auditor.ssh.client.database.models.KnownHostsDBModel
import com.server.auditor.ssh.client.database.models.MultiKeyDBModel
import com.server.auditor.ssh.client.database.models.ProxyDBModel
import com.server.auditor.ssh.client.database.models.RuleDBModel
import com.server.auditor.ssh.client.database.models.SnippetDBModel
import com.server.auditor.ssh.client.database.models.SnippetHostDBModel
import com.server.auditor.ssh.client.database.models.SnippetPackageDBModel
import com.server.auditor.ssh.client.database.models.SshCertificateDBModel
import com.server.auditor.ssh.client.database.models.SshKeyDBModel
import com.server.auditor.ssh.client.database.models.SyncableModel
import com.server.auditor.ssh.client.database.models.TagDBModel
import com.server.auditor.ssh.client.database.models.TagHostDBModel
import com.server.auditor.ssh.client.database.models.config.SshRemoteConfigDBModel
import com.server.auditor.ssh.client.database.models.config.TelnetRemoteConfigDBModel
import com.server.auditor.ssh.client.synchronization.api.models.bulk.BulkBadRequest
import com.server.auditor.ssh.client.synchronization.api.models.bulk.BulkModel
import com.server.auditor.ssh.client.synchronization.api.models.bulk.BulkModelFullData
import com.server.auditor.ssh.client.synchronization.api.models.group.GroupBulkV3
import com.server.auditor.ssh.client.synchronization.api.models.group.GroupFullData
import com.server.auditor.ssh.client.synchronization.api.models.host.ChainHostsBulk
import com.server.auditor.ssh.client.synchronization.api.models.host.HostBulkV3
import com.server.auditor.ssh.client.synchronization.api.models.host.HostFullData
import com.server.auditor.ssh.client.synchronization.api.models.identity.CertificateBulkV3
import com.server.auditor.ssh.client.synchronization.api.models.identity.IdentityBulkV3
import com.server.auditor.ssh.client.synchronization.api.models.identity.IdentityFullData
import com.server.auditor.ssh.client.synchronization.api.models.knownhost.KnownHostBulkV3
import com.server.auditor.ssh.client.synchronization.api.models.pfrule.RuleBulkV3
import com.server.auditor.ssh.client.synchronization.api.models.pfrule.RuleFullData
import com.server.auditor.ssh.client.synchronization.api.models.proxy.ProxyBulkV3
import com.server.auditor.ssh.client.synchronization.api.models.proxy.ProxyFullData
import com.server.auditor.ssh.client.synchronization.api.models.snippet.SnippetBulkV3
import com.server.auditor.ssh.client.synchronization.api.models.snippet.SnippetFullData
import com.server.auditor.ssh.client.synchronization.api.models.snippet.SnippetHostBulk
import com.server.auditor.ssh.client.synchronization.api.models.snippet.snippetPackage.PackageBulkV3
import com.server.auditor.ssh.client.synchronization.api.models.ssh.config.SshConfigBulkV3
import com.server.auditor.ssh.client.synchronization.api.models.ssh.config.SshConfigFullData
import com.server.auditor.ssh.client.synchronization.api.models.ssh.key.SshKeyBulkV3
import com.server.auditor.ssh.client.synchronization.api.models.ssh.key.SshKeyFullData
import com.server.auditor.ssh.client.synchronization.api.models.ssh.key.certificates.SshCertificateFullData
import com.server.auditor.ssh.client.synchronization.api.models.ssh.key.multi.MultiKeyBulkV3
import com.server.auditor.ssh.client.synchronization.api.models.ssh.key.multi.MultiKeyFullData
import com.server.auditor.ssh.client.synchronization.api.models.tag.TagBulkV3
import com.server.auditor.ssh.client.synchronization.api.models.tag.TagFullData
import com.server.auditor.ssh.client.synchronization.api.models.tag.TagHostBulk
import com.server.auditor.ssh.client.synchronization.api.models.telnet.config.TelnetConfigBulkV3
import com.server.auditor.ssh.client.synchronization.api.models.telnet.config.TelnetConfigFullData
import com.server.auditor.ssh.client.synchronization.api.submodels.WithRecourseId
import com.server.auditor.ssh.client.synchronization.retrofit.SyncRestApiClientFactory
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonPrimitive
import lannovio.MergeIssueDialog.SetKind
import osmodel.OsModelTypeMapper
import settings.Preferences
import vaults.VaultManager
import java.io.IOException

/**
 * The full sync of the vault data. Collects the rows marked changed (status 1) and deleted (status 2),
 * encrypts their secret fields with the account's password keys, turns their references to other rows into
 * server ids (or "<set>/<local id>" for rows posted in the same bulk) and posts them; with nothing marked it
 * asks for the changes since the last sync. The answer is applied: decrypted, stored by server id with its
 * references turned back into local ids, posted rows take the server id of their echoed local id, the marks
 * are cleared (a posted row edited while its bulk was in flight only takes its server id and keeps its mark),
 * deleted rows and rows the server deleted are removed, the server time is kept as the last-synced time and
 * the account's vaults are written where the vault selector reads them. Rows of a team vault (encryptedWith
 * the vault's id) are encrypted and decrypted with the vault's key instead, as this member received it.
 */
class FullBulkSync(
    private val container: DependencyContainer,
    private val storage: TermiusStorage,
    private val clientFactory: SyncRestApiClientFactory,
    private val networkDispatcher: CoroutineDispatcher,
    private val json: Json,
) {

    /**
     * One client for both the post and the since-last-sync fetch.
     */
    private val bulkSyncClient = BulkSyncClient(clientFactory, networkDispatcher)

    /** The outcome as the hub reads it: the response code, the refused item of a 400, the text of a 490. */
    class Report(val code: Int, val badRequest: BulkBadRequest? = null, val outdatedMessage: String? = null)

    /**
     * These are the container's table adapters. adaptersBySet maps the server's set names to these
     * same instances, so the Pair keys of editedSince and editedInFlight match the adapters used
     * in apply.
     */
    private val groups = container.groupDbAdapter
    private val hosts = container.hostsDbAdapter
    private val sshConfigs = container.sshConfigDbAdapter
    private val telnetConfigs = container.telnetConfigDbAdapter
    private val identities = container.identityDBAdapter
    private val sshKeys = container.sshKeyDBAdapter
    private val tags = container.tagDbAdapter
    private val tagHosts = container.tagHostDbAdapter
    private val packages = container.snippetPackageDbAdapter
    private val snippets = container.snippetDBAdapter
    private val pfRules = container.pfRulesDbAdapter
    private val knownHosts = container.knownHostsDbAdapter
    private val proxies = container.proxyDbAdapter
    private val certificates = container.sshCertificateDBAdapter
    private val multiKeys = container.multiKeyDBAdapter
    private val snippetHosts = container.snippetHostDbAdapter
    private val hostChains = container.chainHostsDbAdapter

    /** Per posted row (table, local id): whether it was edited after it was collected. */
    private val editedSince = mutableMapOf<Pair<DbAdapterAbstract<*>, Long>, () -> Boolean>()
    /**
     * Rows whose stored form changed while their bulk was in flight. upsert only gives these a
     * server id and leaves their mark.
     */
    private var editedInFlight = emptySet<Pair<DbAdapterAbstract<*>, Long>>()

    /** The cryptors of the account's team vaults, by vault id. */
    private var teamCryptors = emptyMap<Long, CryptoConverter>()

    /** The synced tables by the set names of the server. */
    private val adaptersBySet: Map<String, DbAdapterAbstract<*>> = mapOf(
        SetKind.Group.setName to groups,
        SetKind.Host.setName to hosts,
        SetKind.SshConfig.setName to sshConfigs,
        SetKind.TelnetConfig.setName to telnetConfigs,
        SetKind.Identity.setName to identities,
        SetKind.SshKey.setName to sshKeys,
        SetKind.Tag.setName to tags,
        SetKind.TagHost.setName to tagHosts,
        PACKAGE_SET to packages,
        SetKind.Snippet.setName to snippets,
        SetKind.PfRule.setName to pfRules,
        SetKind.KnownHost.setName to knownHosts,
        SetKind.Proxy.setName to proxies,
        CERTIFICATE_SET to certificates,
        MULTI_KEY_SET to multiKeys,
        SetKind.HostSnippet.setName to snippetHosts,
        SetKind.HostChain.setName to hostChains,
    )

    fun run(): Report {
        val cryptor = passwordCryptor()
        // Team cryptors load before anything is collected. An IOException here ends the run as
        // offline before any row is read.
        teamCryptors = try {
            teamCryptors()
        } catch (e: IOException) {
            storage.syncStatusLiveData.postValue("offline")
            return Report(OFFLINE)
        }
        // Null until the first successful sync.
        val lastSynced = storage.insensitiveKeyValueRepository.getString(LAST_SYNCED, null)
        // A snapshot of the deleted rows taken before the request. Only these are removed locally
        // after success, and the bulk lists their server ids in deletedSets.
        val deletedRows = adaptersBySet.mapValues { (_, adapter) ->
            adapter.getItemList(BY_STATUS, arrayOf(STATUS_DELETED))
        }
        val bulk = buildBulk(cryptor, lastSynced)
        val result = try {
            runBlocking {
                // A bulk equal to one holding only lastSynced carries no changes or deletions, so
                // only the server's changes are asked for. A null lastSynced is sent as an empty
                // string.
                if (bulk == BulkModel(lastSynced = lastSynced)) {
                    bulkSyncClient.fetchDataLastSynced(lastSynced.orEmpty())
                } else {
                    bulkSyncClient.postBulkModel(bulk)
                }
            }
        } catch (e: IOException) {
            storage.syncStatusLiveData.postValue("offline")
            return Report(OFFLINE)
        }
        return when (result) {
            is BulkSyncClient.BulkSyncResult.Success -> {
                // An answer that comes after a sign-out belongs to no account on this device: nothing of it is stored.
                if (!storage.isLoggedIn) return Report(OFFLINE)
                // Each lambda re-reads its row now, after the answer and before apply stores any
                // server id, and marks the row as edited if its bulk form differs from what was
                // sent.
                editedInFlight = editedSince.filterValues { it() }.keys
                apply(result.bulkModel, cryptor)
                // Removed by local id, after apply, so rows the answer touched are removed as
                // well.
                deletedRows.forEach { (set, rows) ->
                    rows.forEach { adaptersBySet.getValue(set).removeItemByLocalId(it.idInDatabase) }
                }
                // The server's time, not the device's, becomes the since-value of the next fetch.
                storage.insensitiveKeyValueRepository.edit().putString(LAST_SYNCED, result.bulkModel.now).apply()
                writeVaults()
                // Checked again because writeVaults talks to the network. A sign-out during it
                // reports offline even though the rows are already stored.
                if (!storage.isLoggedIn) return Report(OFFLINE)
                storage.syncStatusLiveData.postValue("success")
                Report(result.code)
            }
            is BulkSyncClient.BulkSyncResult.Failed -> when (result.code) {
                // A body that does not parse as a bad request leaves badRequest null.
                400 -> Report(400, badRequest = runCatching {
                    json.decodeFromString(BulkBadRequest.serializer(), result.errorBody.orEmpty())
                }.getOrNull())
                // A 490 passes its body on as plain text.
                490 -> Report(490, outdatedMessage = result.errorBody)
                else -> Report(result.code)
            }
            // Reported with the offline code, but no sync status is posted.
            BulkSyncClient.BulkSyncResult.UnknownError -> Report(OFFLINE)
        }
    }

    /** Encrypts with the keys that sign-in derived from the account's password. */
    fun passwordCryptor() = CryptoConverter(
        CollectingCipherWrapper(
            CipherSettings(
                storage.encryptionKey, storage.hmacKey, storage.cryptoSalt, storage.hmacSalt,
                KeyDerivation.CryptorConfigBuilder()
            )
        )
    )

    /**
     * A cryptor per team vault: the vault's key, encrypted for this member with the public key of whoever
     * encrypted it, opened with the member's private key (version 4).
     */
    private fun teamCryptors(): Map<Long, CryptoConverter> = runBlocking {
        val loader = VaultDataLoader(
            VaultRepository(clientFactory, networkDispatcher), VaultKeysRepository(clientFactory, networkDispatcher)
        )
        // A failed vault or key load gives an empty list rather than an error, so the map is empty
        // and team rows are skipped by changed.
        val vaults = (loader.loadVaultsList() as? VaultDataLoader.LoadResult.VaultsListSuccess)?.vaultModels.orEmpty()
        val keys = (loader.loadKeysForVaults() as? VaultDataLoader.LoadResult.KeysForVaultsSuccess)?.encryptionKeyData.orEmpty()
        // Keys are matched to vaults by originalKey. A key with no matching vault gives no
        // cryptor, and for a repeated vault id the last key wins.
        keys.mapNotNull { key ->
            val vault = vaults.firstOrNull { it.originalKey == key.originalKey } ?: return@mapNotNull null
            // The sender's public key, this member's private key and the encrypted vault key
            // together open the vault key.
            val wrapper = CryptoWrapper(
                TeamKeyManager.decodeBase64(key.encryptedWith.publicKey), storage.privateKey,
                TeamKeyManager.decodeBase64(key.encryptedKey), key.originalKey
            )
            vault.id to CryptoConverter(
                VersionedCipherWrapper(
                    true, wrapper,
                    CipherSettings(
                        storage.encryptionKey, storage.hmacKey, storage.cryptoSalt, storage.hmacSalt,
                        KeyDerivation.CryptorConfigBuilder()
                    )
                )
            )
        }.toMap()
    }

    /**
     * With Sync identities off (sendSecrets false) SSH keys and their certificates stay marked on this device and
     * identities go without their password and key; such an identity keeps its mark, so they go once it is on again.
     */
    fun buildBulk(cryptor: CryptoConverter, lastSynced: String?, sendSecrets: Boolean = storage.isPersonalEncryption) = BulkModel(
        groups = changed(groups, cryptor) {
            GroupBulkV3(
                it.title, ref(SetKind.Group.setName, groups, it.parentGroupId),
                ref(SetKind.SshConfig.setName, sshConfigs, it.sshConfigId),
                ref(SetKind.TelnetConfig.setName, telnetConfigs, it.telnetConfigId),
                it.idInDatabase, it.idOnServer, it.updatedAtTime, it.encryptedWith
            )
        },
        hosts = changed(hosts, cryptor) {
            HostBulkV3(
                it.title, it.address, it.osModelType.name, ref(SetKind.Group.setName, groups, it.groupId),
                ref(SetKind.SshConfig.setName, sshConfigs, it.sshConfigId),
                ref(SetKind.TelnetConfig.setName, telnetConfigs, it.telnetConfigId),
                it.idInDatabase, it.idOnServer, it.updatedAtTime, it.encryptedWith
            )
        },
        sshConfigs = changed(sshConfigs, cryptor) {
            SshConfigBulkV3(
                it.port, ref(SetKind.Identity.setName, identities, it.identityId), it.charset, it.colorScheme,
                it.isUseMosh, it.moshServerCommand, it.environmentVariables,
                ref(SetKind.Snippet.setName, snippets, it.startupSnippetId), it.isUseAgentForwarding,
                ref(SetKind.Proxy.setName, proxies, it.proxyId), ref(SetKind.HostChain.setName, hostChains, it.hostChainId),
                it.idInDatabase, it.idOnServer, it.updatedAtTime, it.encryptedWith
            )
        },
        telnetConfigs = changed(telnetConfigs, cryptor) {
            TelnetConfigBulkV3(
                it.port, ref(SetKind.Identity.setName, identities, it.identityId), it.charset, it.colorScheme,
                it.idInDatabase, it.idOnServer, it.updatedAtTime, it.encryptedWith
            )
        },
        identities = changed(identities, cryptor, { !sendSecrets && (it.password != null || it.sshKeyId != null) }) {
            IdentityBulkV3(
                it.title, it.username, it.password.takeIf { sendSecrets }, it.isVisible,
                ref(SetKind.SshKey.setName, sshKeys, it.sshKeyId.takeIf { sendSecrets }),
                it.idInDatabase, it.idOnServer, it.updatedAtTime, it.encryptedWith
            )
        },
        sshKeys = if (!sendSecrets) emptyList() else changed(sshKeys, cryptor) {
            SshKeyBulkV3(
                it.label, it.passphrase, it.privateKey, it.publicKey, it.keyType,
                it.idInDatabase, it.idOnServer, it.updatedAtTime, it.encryptedWith
            )
        },
        tags = changed(tags, cryptor) {
            TagBulkV3(it.title, it.idInDatabase, it.idOnServer, it.updatedAtTime, it.encryptedWith)
        },
        tagHosts = changed(tagHosts, cryptor) {
            TagHostBulk(
                ref(SetKind.Tag.setName, tags, it.tagId), ref(SetKind.Host.setName, hosts, it.hostId),
                it.idInDatabase, it.idOnServer, it.updatedAtTime, it.encryptedWith
            )
        },
        packages = changed(packages, cryptor) {
            PackageBulkV3(it.label, it.idInDatabase, it.idOnServer, it.updatedAtTime, it.encryptedWith)
        },
        snippets = changed(snippets, cryptor) {
            SnippetBulkV3(
                it.title, it.expression, it.closeAfterRunDefault, ref(PACKAGE_SET, packages, it.packageId),
                it.idInDatabase, it.idOnServer, it.updatedAtTime, it.encryptedWith
            )
        },
        pfRules = changed(pfRules, cryptor) {
            RuleBulkV3(
                it.label, it.type, it.boundAddress, it.localPort, it.host, it.remotePort,
                ref(SetKind.Host.setName, hosts, it.hostId), it.idInDatabase, it.idOnServer, it.updatedAtTime,
                it.encryptedWith
            )
        },
        knownHosts = changed(knownHosts, cryptor) {
            KnownHostBulkV3(
                it.hostname, it.publicKey, it.idInDatabase, it.idOnServer, it.updatedAtTime, it.encryptedWith
            )
        },
        proxies = changed(proxies, cryptor) {
            ProxyBulkV3(
                it.type, it.host, it.port.takeIf { port -> port > 0 }, ref(SetKind.Identity.setName, identities, it.identityId),
                it.idInDatabase, it.idOnServer, it.updatedAtTime, it.encryptedWith
            )
        },
        sshCertificates = if (!sendSecrets) emptyList() else changed(certificates, cryptor) {
            CertificateBulkV3(
                it.material, ref(SetKind.SshKey.setName, sshKeys, it.keyId),
                it.idInDatabase, it.idOnServer, it.updatedAtTime, it.encryptedWith
            )
        },
        multiKeys = changed(multiKeys, cryptor) {
            MultiKeyBulkV3(it.name, it.username, it.idInDatabase, it.idOnServer, it.updatedAtTime, it.encryptedWith)
        },
        snippetHosts = changed(snippetHosts, cryptor) {
            SnippetHostBulk(
                ref(SetKind.Snippet.setName, snippets, it.snippetId), ref(SetKind.Host.setName, hosts, it.hostId),
                it.idInDatabase, it.idOnServer, it.updatedAtTime, it.encryptedWith
            )
        },
        hostChains = changed(hostChains, cryptor) {
            ChainHostsBulk(
                json.decodeFromString(HOST_IDS, it.chainigHosts ?: "[]").mapNotNull { hostId ->
                    ref(SetKind.Host.setName, hosts, hostId)
                },
                it.idInDatabase, it.idOnServer, it.updatedAtTime, it.encryptedWith
            )
        },
        deletedSets = adaptersBySet.mapValues { (_, adapter) ->
            adapter.getItemList(BY_STATUS, arrayOf(STATUS_DELETED)).map { it.idOnServer }
        }.filterValues { it.isNotEmpty() },
        lastSynced = lastSynced,
    )

    /**
     * Stores the answer. Referenced sets go first (keys, certificates, multi-keys, identities, proxies, snippets,
     * configs, groups twice for their parents, hosts, host chains, then the rows that refer to hosts), so every
     * reference finds its local row.
     */
    fun apply(data: BulkModelFullData, cryptor: CryptoConverter) {
        // The team cryptor is picked by encryptedWith. With no encryptedWith, or a vault whose key
        // is missing, the password cryptor decrypts.
        fun <T : Any> T.open(encryptedWith: Long?): T = (teamCryptors[encryptedWith] ?: cryptor).decrypt(this, javaClass)
        // SSH keys go first because certificates and identities resolve their key references right
        // after. The biometric alias is carried over from the stored row.
        data.sshKeys.map { it.open(it.encryptedWith) }.forEach { full ->
            upsert(sshKeys, full.id, full.localId, full.updatedAt, full.encryptedWith) { existing ->
                SshKeyDBModel(full.label, full.passphrase, full.privateKey, full.publicKey).apply {
                    keyType = full.keyType
                    biometricAlias = existing?.biometricAlias
                }
            }
        }
        data.sshCertificates.map { it.open(it.encryptedWith) }.forEach { full ->
            upsert(certificates, full.id, full.localId, full.updatedAt, full.encryptedWith) {
                SshCertificateDBModel(full.certificate, local(sshKeys, full.sshKeyId))
            }
        }
        data.multiKeys.map { it.open(it.encryptedWith) }.forEach { full ->
            upsert(multiKeys, full.id, full.localId, full.updatedAt, full.encryptedWith) { MultiKeyDBModel(full.name, full.username) }
        }
        data.sshIdentities.map { it.open(it.encryptedWith) }.forEach { full ->
            upsert(identities, full.id, full.localId, full.updatedAt, full.encryptedWith) { existing ->
                IdentityDBModel(full.username, full.password, full.label, full.isVisible).apply {
                    sshKeyId = local(sshKeys, full.sshKeyId)
                    biometricKeyId = existing?.biometricKeyId
                }
            }
        }
        data.proxies.map { it.open(it.encryptedWith) }.forEach { full ->
            upsert(proxies, full.id, full.localId, full.updatedAt, full.encryptedWith) {
                ProxyDBModel(full.type, full.hostname, full.port, local(identities, full.identityId))
            }
        }
        // Packages, host chains, tag links, snippet links and known hosts are stored as received,
        // without decryption or encryptedWith, so they are never marked shared.
        data.packages.forEach { full ->
            upsert(packages, full.id, full.localId, full.updatedAt) { SnippetPackageDBModel(full.label) }
        }
        data.snippets.map { it.open(it.encryptedWith) }.forEach { full ->
            upsert(snippets, full.id, full.localId, full.updatedAt, full.encryptedWith) { existing ->
                SnippetDBModel(full.label, full.script, full.autoClose).apply {
                    packageId = local(packages, full.packageId)
                    scriptStructure = existing?.scriptStructure
                }
            }
        }
        // Decrypted once, because applySshConfigs may run a second time after the host chains.
        val decryptedSshConfigs = data.sshConfigs.map { it.open(it.encryptedWith) }
        fun applySshConfigs() = decryptedSshConfigs.forEach { full ->
            upsert(sshConfigs, full.id, full.localId, full.updatedAt, full.encryptedWith) { existing ->
                (existing ?: SshRemoteConfigDBModel(full.port)).apply {
                    port = full.port
                    identityId = local(identities, full.identityId)
                    charset = full.charset
                    colorScheme = full.colorScheme
                    isUseMosh = full.useMosh
                    moshServerCommand = full.moshServerCommand
                    environmentVariables = full.envVariables
                    startupSnippetId = local(snippets, full.startupSnippetId)
                    isUseAgentForwarding = full.useAgentForwarding
                    proxyId = local(proxies, full.proxyId)
                    hostChainId = local(hostChains, full.hostChainId)
                }
            }
        }
        applySshConfigs()
        data.telnetConfigs.map { it.open(it.encryptedWith) }.forEach { full ->
            upsert(telnetConfigs, full.id, full.localId, full.updatedAt, full.encryptedWith) { existing ->
                (existing ?: TelnetRemoteConfigDBModel(full.port)).apply {
                    port = full.port
                    identityId = local(identities, full.identityId)
                    charset = full.charset
                    colorScheme = full.colorScheme
                }
            }
        }
        val decryptedGroups = data.groups.map { it.open(it.encryptedWith) }
        // After the first pass every group row exists, so the second pass resolves any parent
        // regardless of list order. For example, a child listed before its parent gets a null
        // parent on pass one and the real one on pass two.
        repeat(2) {
            decryptedGroups.forEach { full ->
                upsert(groups, full.id, full.localId, full.updatedAt, full.encryptedWith) { existing ->
                    (existing ?: GroupDBModel(full.label, null)).apply {
                        title = full.label
                        parentGroupId = local(groups, full.parentGroupId)
                        sshConfigId = local(sshConfigs, full.sshConfigId)
                        telnetConfigId = local(telnetConfigs, full.telnetConfigId)
                    }
                }
            }
        }
        data.hosts.map { it.open(it.encryptedWith) }.forEach { full ->
            upsert(hosts, full.id, full.localId, full.updatedAt, full.encryptedWith) { existing ->
                (existing ?: HostDBModel(full.label, full.address)).apply {
                    title = full.label
                    address = full.address
                    // An OS name this app does not know is stored as null.
                    osModelType = OsModelTypeMapper.OsModelType.values().firstOrNull { it.name == full.osName }
                    groupId = local(groups, full.group)
                    sshConfigId = local(sshConfigs, full.sshConfig)
                    telnetConfigId = local(telnetConfigs, full.telnetConfig)
                }
            }
        }
        data.hostChains.forEach { full ->
            upsert(hostChains, full.id, full.localId, full.updatedAt) {
                // Chain members are turned into local host ids, since hosts are stored above.
                // Hosts not found are left out.
                ChainHostsDBModel(json.encodeToString(HOST_IDS, full.chainingHosts.mapNotNull { local(hosts, it) }))
            }
        }
        // The chains came after their hosts, so the configs that name a chain are stored again with it.
        if (data.hostChains.isNotEmpty()) applySshConfigs()
        data.tags.map { it.open(it.encryptedWith) }.forEach { full ->
            upsert(tags, full.id, full.localId, full.updatedAt, full.encryptedWith) { existing ->
                (existing ?: TagDBModel(full.label)).apply { title = full.label }
            }
        }
        data.tagHosts.forEach { full ->
            upsert(tagHosts, full.id, full.localId, full.updatedAt) {
                TagHostDBModel(local(tags, full.tagId), local(hosts, full.hostId))
            }
        }
        data.snippetHosts.forEach { full ->
            upsert(snippetHosts, full.id, full.localId, full.updatedAt) {
                SnippetHostDBModel(local(snippets, full.snippetId), local(hosts, full.hostId))
            }
        }
        data.pfRules.map { it.open(it.encryptedWith) }.forEach { full ->
            upsert(pfRules, full.id, full.localId, full.updatedAt, full.encryptedWith) {
                RuleDBModel(
                    full.label, full.type, full.boundAddress, full.localPort, full.host, full.remotePort,
                    local(hosts, full.hostId)
                )
            }
        }
        data.knownHosts.forEach { full ->
            upsert(knownHosts, full.id, full.localId, full.updatedAt) {
                KnownHostsDBModel(full.hostname, full.publicKey)
            }
        }
        // Rows the server deleted are removed by server id. An unknown set name is ignored.
        data.deletedSets.forEach { (set, ids) ->
            adaptersBySet[set]?.let { adapter -> ids.forEach(adapter::removeItemByRemoteId) }
        }
    }

    private fun <T : SyncableModel, B : Any> changed(
        adapter: DbAdapterAbstract<T>,
        cryptor: CryptoConverter,
        keepMark: (T) -> Boolean = { false },
        toBulk: (T) -> B
    ): List<B> = adapter.getItemList(BY_STATUS, arrayOf(STATUS_CHANGED)).mapNotNull { row ->
        // An item of a vault whose key this device lacks waits until the key is there.
        val rowCryptor = row.encryptedWith?.let { teamCryptors[it] ?: return@mapNotNull null } ?: cryptor
        // The check runs later, in run. keepMark wins first. Otherwise the current row's bulk form
        // is compared with the one collected here, so any edit to a sent field marks the row as
        // edited, and so does a row that is gone, since null never equals the collected form.
        editedSince[adapter to row.idInDatabase] =
            { keepMark(row) || adapter.getItemByLocalId(row.idInDatabase)?.let(toBulk) != toBulk(row) }
        // Each bulk model is encrypted as its own class with the cryptor chosen for its row.
        toBulk(row).let { rowCryptor.encrypt(it, it.javaClass) }
    }

    /** Asks for the account's vaults and stores them as the vault selector lists them. */
    private fun writeVaults() = runBlocking {
        val loader = VaultDataLoader(
            VaultRepository(clientFactory, networkDispatcher), VaultKeysRepository(clientFactory, networkDispatcher)
        )
        (loader.loadVaultsList() as? VaultDataLoader.LoadResult.VaultsListSuccess)?.takeIf { storage.isLoggedIn }?.let {
            VaultManager(Preferences.getInstance()).syncVaultsWithRemote(it.vaultModels)
        }
    }

    /** The server id of the referenced row, or "<set>/<local id>" while the server has not seen it. */
    private fun ref(set: String, adapter: DbAdapterAbstract<*>, localId: Long?): JsonPrimitive? {
        // A null local id, or a row that no longer exists, sends the reference as null.
        val item = localId?.let { adapter.getItemByLocalId(it) } ?: return null
        // A snippet in package row 12 that has idOnServer 0 sends "package_set/12". Once that
        // package has server id 345, it sends 345.
        return if (item.idOnServer > 0) JsonPrimitive(item.idOnServer) else JsonPrimitive("$set/$localId")
    }

    /**
     * A server reference that matches no stored row becomes null.
     */
    private fun local(adapter: DbAdapterAbstract<*>, ref: WithRecourseId?): Long? =
        ref?.let { adapter.getItemByRemoteId(it.id)?.idInDatabase }

    /** The row posted with the local id, or stored with the server id, gets the server's values; else a new row. */
    private fun <T : SyncableModel> upsert(
        adapter: DbAdapterAbstract<T>,
        id: Long,
        localId: Long?,
        updatedAt: String?,
        encryptedWith: Long? = null,
        build: (T?) -> T
    ) {
        // The echoed local id is tried first, so a newly posted row is matched to itself. Without
        // one, or when that row is gone, the lookup falls back to the server id.
        val existing = localId?.let { adapter.getItemByLocalId(it) } ?: adapter.getItemByRemoteId(id)
        // The row changed after it was collected, so only the server id is stored. Its status and
        // fields stay, and it goes in the next bulk.
        if (existing != null && (adapter to existing.idInDatabase) in editedInFlight) {
            existing.idOnServer = id
            adapter.editByLocalId(existing.idInDatabase, existing)
            return
        }
        val model = build(existing)
        model.idOnServer = id
        // Status 0 clears the changed or deleted mark.
        model.status = 0
        model.updatedAtTime = updatedAt
        model.encryptedWith = encryptedWith
        // Rows with a vault id count as shared. Rows without one, including every type upserted
        // without encryptedWith, do not.
        model.isShared = encryptedWith != null
        if (existing != null) {
            // Keeping the local id keeps other rows' references to it valid.
            model.idInDatabase = existing.idInDatabase
            adapter.editByLocalId(existing.idInDatabase, model)
        } else {
            adapter.add(model)
        }
    }

    companion object {
        /** The server time of the last full sync, in the insensitive store. */
        const val LAST_SYNCED = "Last Synced Time for bulk"
        const val PACKAGE_SET = "package_set"
        const val CERTIFICATE_SET = "sshcertificate_set"
        const val MULTI_KEY_SET = "multikey_set"
        private val HOST_IDS = ListSerializer(Long.serializer())
        /**
         * The code reported for network failures, unknown errors and sign-outs during a sync.
         */
        const val OFFLINE = -1
        /**
         * The status values are kept as strings because they are passed as query arguments to the
         * BY_STATUS selection.
         */
        private const val STATUS_CHANGED = "1"
        private const val STATUS_DELETED = "2"
        private val BY_STATUS = SyncableModel.COLUMN_STATUS + " = ?"
    }
}
