package conflicts

import com.server.auditor.ssh.client.database.models.SyncableModel

/**
 * Entities that cannot go to the target vault alone: each one refers to a related entity that is
 * kept in another vault.
 */
data class ConflictsResult(val conflicts: List<Conflict>) {

    data class Conflict(val entity: SyncableModel, val related: SyncableModel)
}
