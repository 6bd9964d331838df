package relations

import app.di.DependencyContainer
import com.server.auditor.ssh.client.database.models.IdentityDBModel
import com.server.auditor.ssh.client.database.models.SyncableModel

/**
 * Completes a selection that goes to another vault with what its entities depend on.
 */
class RelatedEntities private constructor() {

    companion object {

        /**
         * Adds the biometric key of each selected identity unless it is selected already or already in
         * the target vault; the selection keeps its order and the keys follow it. An SSH key kept in
         * another vault stays: the move reports it as a conflict for the conflicts screen.
         */
        fun collect(selected: List<SyncableModel>, targetEncryptedWith: Long?): List<SyncableModel> {
            val keyAdapter = DependencyContainer.getInstance().sshKeyDBAdapter
            val result = ArrayList(selected)
            for (entity in selected) {
                if (entity !is IdentityDBModel) continue
                val keyId = entity.biometricKeyId ?: continue
                val key = keyAdapter.getItemByLocalId(keyId) ?: continue
                val isSelected = result.any { it.javaClass == key.javaClass && it.idInDatabase == key.idInDatabase }
                if (!isSelected && key.encryptedWith != targetEncryptedWith) {
                    result.add(key)
                }
            }
            return result
        }
    }
}
