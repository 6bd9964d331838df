/*
 * Callers use either the static move with a callback or the suspend move directly. Both check for
 * conflicts first, then rewrite each entity through the database adapter for its model class,
 * taken from DependencyContainer. The suspend form does its database work on the IO dispatcher,
 * and the callback form awaits it from a main-thread scope. load maps a class name and local id
 * back to a stored entity for the conflicts screens.
 */
package vaultmove

import analytics.Analytics
import app.di.DependencyContainer
import com.server.auditor.ssh.client.database.adapters.DbAdapterAbstract
import com.server.auditor.ssh.client.database.models.GroupDBModel
import com.server.auditor.ssh.client.database.models.HostDBModel
import com.server.auditor.ssh.client.database.models.IdentityDBModel
import com.server.auditor.ssh.client.database.models.TagHostDBModel
import com.server.auditor.ssh.client.database.models.config.SshRemoteConfigDBModel
import com.server.auditor.ssh.client.database.models.config.TelnetRemoteConfigDBModel
import com.server.auditor.ssh.client.database.models.KnownHostsDBModel
import com.server.auditor.ssh.client.database.models.RuleDBModel
import com.server.auditor.ssh.client.database.models.SnippetDBModel
import com.server.auditor.ssh.client.database.models.SnippetPackageDBModel
import com.server.auditor.ssh.client.database.models.SshKeyDBModel
import com.server.auditor.ssh.client.database.models.SyncableModel
import conflicts.ConflictsResult
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import moving.MoveResult
import vaults.RecreatedCredentialsInfo

/**
 * Moves stored entities to another vault. An entity that refers to a related one kept in a third
 * vault (an identity's key, a rule's host, a snippet's package) is a conflict: then nothing moves
 * and the conflicts go back to the caller. Moved entities are marked changed, so the next sync posts them
 * encrypted for their new vault.
 */
class MoveToVaultService private constructor() {

    /**
     * Receives the outcome of the static move on the main thread: onConflictsFound when a conflict
     * blocks the move, onCredentialsRecreated after the entities are written.
     */
    interface Callback {
        /**
         * Gets a copy of the entity list to retry with, together with the target and mode the
         * caller passed.
         */
        fun onConflictsFound(
            sourceEntitiesToMove: ArrayList<SyncableModel>,
            conflictsEntities: ConflictsResult,
            targetEncryptedWith: Long?,
            credentialsMode: String
        )

        fun onCredentialsRecreated(recreatedCredentialsInfo: RecreatedCredentialsInfo)
    }

    companion object {
        /**
         * One scope shared by all moves and never cancelled here; its SupervisorJob keeps a
         * failing move from cancelling the scope for later ones.
         */
        private val mainScope = CoroutineScope(SupervisorJob() + Dispatchers.Main)

        /**
         * Runs the move off the main thread and reports the outcome to the callback on it.
         */
        @JvmStatic
        fun move(
            entities: List<SyncableModel>,
            targetEncryptedWith: Long?,
            credentialsMode: String,
            wayToMove: String,
            callback: Callback
        ) {
            mainScope.launch {
                // The arguments start with the target, then the entities, which selects the
                // suspend overload rather than this method.
                when (val result = move(targetEncryptedWith, entities, credentialsMode, wayToMove)) {
                    is MoveResult.Conflicts -> callback.onConflictsFound(
                        ArrayList(entities), result.conflicts, targetEncryptedWith, credentialsMode
                    )
                    is MoveResult.Success -> callback.onCredentialsRecreated(result.payload)
                }
            }
        }

        suspend fun move(
            targetEncryptedWith: Long?,
            entities: List<SyncableModel>,
            credentialsMode: String,
            wayToMove: String
        ): MoveResult = withContext(Dispatchers.IO) {
            // Every conflict is found before anything is written, so a conflict leaves all
            // entities unchanged.
            val conflicts = findConflicts(entities, targetEncryptedWith)
            if (conflicts.isNotEmpty()) {
                return@withContext MoveResult.Conflicts(ConflictsResult(conflicts))
            }
            for (entity in entities) {
                entity.encryptedWith = targetEncryptedWith
                // A null target means the personal vault, so isShared is false; any team vault id
                // makes it true.
                entity.isShared = targetEncryptedWith != null
                entity.status = 1
                val adapter = adapterFor(entity)
                // An entity with idInDatabase 0 is inserted; any other id edits the stored row
                // with that local id.
                if (entity.idInDatabase == 0L) {
                    adapter.add(entity)
                } else {
                    adapter.editByLocalId(entity.idInDatabase, entity)
                }
            }
            Analytics.getInstance().reportMovedToVault(wayToMove, credentialsMode, entities.size)
            // Only the first SSH key among the entities is reported; the id is null when no key
            // moved.
            val movedKey = entities.firstOrNull { entity -> entity is SshKeyDBModel }
            MoveResult.Success(RecreatedCredentialsInfo(entities, movedKey?.idInDatabase))
        }

        private fun findConflicts(
            entities: List<SyncableModel>,
            targetEncryptedWith: Long?
        ): List<ConflictsResult.Conflict> {
            // Keys on class and local id together because ids from different tables can be equal:
            // host 5 and SSH key 5 are different entries.
            val moved = entities.map { entity -> entity.javaClass to entity.idInDatabase }.toSet()
            return entities.mapNotNull { entity ->
                val related = findRelated(entity) ?: return@mapNotNull null
                val isMovedAlong = (related.javaClass to related.idInDatabase) in moved
                // There is no conflict when the related entity moves in the same batch or already
                // sits in the target vault. For example, moving identity 3 that uses key 7 to
                // vault 10 conflicts only when key 7 is outside the batch and its encryptedWith is
                // not 10.
                if (isMovedAlong || related.encryptedWith == targetEncryptedWith) {
                    null
                } else {
                    ConflictsResult.Conflict(entity, related)
                }
            }
        }

        /**
         * Only identities, rules and snippets have a related entity; a null reference id gives
         * null, so the entity cannot conflict.
         */
        private fun findRelated(entity: SyncableModel): SyncableModel? {
            val container = DependencyContainer.getInstance()
            return when (entity) {
                is IdentityDBModel -> entity.sshKeyId?.let { container.sshKeyDBAdapter.getItemByLocalId(it) }
                is RuleDBModel -> entity.hostId?.let { container.hostsDbAdapter.getItemByLocalId(it) }
                is SnippetDBModel -> entity.packageId?.let { container.snippetPackageDbAdapter.getItemByLocalId(it) }
                else -> null
            }
        }

        /**
         * The stored entity that the conflicts screens name by its model class and local id.
         */
        fun load(type: String, id: Long): SyncableModel? = adapterFor(Class.forName(type)).getItemByLocalId(id)

        /**
         * Matches the exact runtime class, because the when below compares Class objects for
         * equality, so a subclass of a listed model is not matched.
         */
        internal fun adapterFor(entity: SyncableModel): DbAdapterAbstract<SyncableModel> = adapterFor(entity.javaClass)

        @Suppress("UNCHECKED_CAST")
        private fun adapterFor(type: Class<*>): DbAdapterAbstract<SyncableModel> {
            val container = DependencyContainer.getInstance()
            // Each listed model class has one adapter; any other class makes move and load throw
            // IllegalArgumentException.
            val adapter: DbAdapterAbstract<*> = when (type) {
                IdentityDBModel::class.java -> container.identityDBAdapter
                HostDBModel::class.java -> container.hostsDbAdapter
                GroupDBModel::class.java -> container.groupDbAdapter
                SshRemoteConfigDBModel::class.java -> container.sshConfigDbAdapter
                TelnetRemoteConfigDBModel::class.java -> container.telnetConfigDbAdapter
                TagHostDBModel::class.java -> container.tagHostDbAdapter
                SshKeyDBModel::class.java -> container.sshKeyDBAdapter
                RuleDBModel::class.java -> container.pfRulesDbAdapter
                KnownHostsDBModel::class.java -> container.knownHostsDbAdapter
                SnippetDBModel::class.java -> container.snippetDBAdapter
                SnippetPackageDBModel::class.java -> container.snippetPackageDbAdapter
                else -> throw IllegalArgumentException("No vault storage for " + type.name)
            }
            // The cast is unchecked at runtime because of type erasure, so each branch above must
            // pair a model class with its own adapter.
            return adapter as DbAdapterAbstract<SyncableModel>
        }
    }
}
