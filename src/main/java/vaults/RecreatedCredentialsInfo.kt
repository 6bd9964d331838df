package vaults

import com.server.auditor.ssh.client.database.models.SyncableModel

/**
 * The entities a move put into the target vault; keyId is the local id of the SSH key among them,
 * if one was moved.
 */
data class RecreatedCredentialsInfo(
    val movedEntities: List<SyncableModel>,
    val keyId: Long?
)
