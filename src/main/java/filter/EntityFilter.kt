package filter

import com.server.auditor.ssh.client.database.models.SyncableModel

object EntityFilter {

    /**
     * Leaves out the entities that are already in the target vault.
     */
    fun <T : SyncableModel> filterByVault(entities: List<T>, targetEncryptedWith: Long?): List<T> =
        entities.filter { entity -> entity.encryptedWith != targetEncryptedWith }
}
