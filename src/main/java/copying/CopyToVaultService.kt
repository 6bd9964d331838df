/*
 * Each entity is changed in place to the target vault and added as a new row through
 * MoveToVaultService's adapter for its type. copiedIds maps a type and original id to the new
 * row's id. Later identities and snippets then point at the copies of their key or package. One
 * analytics event reports how many entities were given.
 */
package copying

import analytics.Analytics
import com.server.auditor.ssh.client.database.models.IdentityDBModel
import com.server.auditor.ssh.client.database.models.SnippetDBModel
import com.server.auditor.ssh.client.database.models.SnippetPackageDBModel
import com.server.auditor.ssh.client.database.models.SshKeyDBModel
import com.server.auditor.ssh.client.database.models.SyncableModel
import vaultmove.MoveToVaultService

/**
 * Stores copies of entities in another vault; the originals stay where they are. Keys and
 * packages are copied first, so copied identities and snippets refer to the copies.
 */
class CopyToVaultService private constructor() {

    companion object {
        @JvmStatic
        fun copy(entities: List<SyncableModel>, targetEncryptedWith: Long?, credentialsMode: String) {
            // The key pairs the class with the id because rows of different types may share an id.
            val copiedIds = HashMap<Pair<Class<*>, Long>, Long>()
            // sortedBy is stable, so keys and packages move first and the rest keep their order;
            // for example [identity, key] becomes [key, identity].
            val ordered = entities.sortedBy { entity ->
                if (entity is SshKeyDBModel || entity is SnippetPackageDBModel) 0 else 1
            }
            for (entity in ordered) {
                val originalId = entity.idInDatabase
                // A reference is moved only when its key or package was copied in this same call;
                // otherwise the copy keeps pointing at the original.
                when (entity) {
                    is IdentityDBModel -> entity.sshKeyId?.let { keyId ->
                        copiedIds[SshKeyDBModel::class.java to keyId]?.let { entity.sshKeyId = it }
                    }
                    is SnippetDBModel -> entity.packageId?.let { packageId ->
                        copiedIds[SnippetPackageDBModel::class.java to packageId]?.let { entity.packageId = it }
                    }
                }
                entity.encryptedWith = targetEncryptedWith
                // isShared is true exactly when a target vault is given; null means the personal
                // vault.
                entity.isShared = targetEncryptedWith != null
                // The server id is cleared so the new row carries none of the original's.
                entity.idOnServer = 0L
                val copyId = MoveToVaultService.adapterFor(entity).add(entity)
                // The runtime class is used here, so the lookups above match only entities whose
                // class is exactly SshKeyDBModel or SnippetPackageDBModel.
                copiedIds[entity.javaClass to originalId] = copyId
            }
            // Counts every entity given, including the keys and packages copied first.
            Analytics.getInstance().reportCopiedToVault(credentialsMode, entities.size)
        }
    }
}
