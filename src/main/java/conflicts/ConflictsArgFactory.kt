package conflicts

import com.server.auditor.ssh.client.database.models.SyncableModel
import com.server.auditor.ssh.client.vaults.conflicts.ConflictsArgData
import com.server.auditor.ssh.client.vaults.conflicts.SourceEntitiesArgData
import selection.ConflictItem

class ConflictsArgFactory private constructor() {

    companion object {
        private const val MIXED_VAULTS = -1L

        /**
         * Vault sheet data for a list screen; a current vault of -1 means the selected items are in
         * different vaults.
         */
        @JvmStatic
        fun createSelectorArgs(currentEncryptedWith: Long?, action: String): ConflictItem = ConflictItem(
            currentEncryptedWith = currentEncryptedWith,
            isEditor = false,
            action = action,
            isMixedSelection = currentEncryptedWith == MIXED_VAULTS,
            isPersonalVaultShown = true,
            hasUnsavedChanges = false,
            encryptedWith = currentEncryptedWith
        )

        @JvmStatic
        fun toConflictsArgs(conflictsResult: ConflictsResult): Array<ConflictsArgData> =
            conflictsResult.conflicts.map { conflict ->
                ConflictsArgData(
                    conflict.entity.javaClass.name,
                    conflict.entity.idInDatabase,
                    conflict.related.javaClass.name,
                    conflict.related.idInDatabase
                )
            }.toTypedArray()

        @JvmStatic
        fun toSourceArgs(entities: List<SyncableModel>): Array<SourceEntitiesArgData> =
            entities.map { entity -> SourceEntitiesArgData(entity.javaClass.name, entity.idInDatabase) }
                .toTypedArray()
    }
}
