/*
 * Turns entities and conflicts into arguments for the vault screens: the item for the vault sheet,
 * the list of conflicts and the list of source entities. Entities travel as their runtime class
 * name plus their database id, not as objects. Each conflict also carries display names for both
 * sides and, for some types, an icon.
 */
package conflicts

import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.database.models.HostDBModel
import com.server.auditor.ssh.client.database.models.IdentityDBModel
import com.server.auditor.ssh.client.database.models.RuleDBModel
import com.server.auditor.ssh.client.database.models.SnippetDBModel
import com.server.auditor.ssh.client.database.models.SnippetPackageDBModel
import com.server.auditor.ssh.client.database.models.SshKeyDBModel
import com.server.auditor.ssh.client.database.models.SyncableModel
import com.server.auditor.ssh.client.models.viewitems.PFRuleViewItem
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

        /**
         * Each conflict becomes entity class and id, related class and id, and both names. An icon
         * is given only when the conflicting entity is an identity, a port-forwarding rule or a
         * snippet; other types get null.
         */
        @JvmStatic
        fun toConflictsArgs(conflictsResult: ConflictsResult): Array<ConflictsArgData> =
            conflictsResult.conflicts.map { conflict ->
                ConflictsArgData(
                    conflict.entity.javaClass.name,
                    conflict.entity.idInDatabase,
                    conflict.related.javaClass.name,
                    conflict.related.idInDatabase,
                    nameOf(conflict.entity),
                    nameOf(conflict.related),
                    when (conflict.entity) {
                        is IdentityDBModel -> R.drawable.ic_keychain_identity
                        is RuleDBModel -> R.drawable.ic_pf_type_local
                        is SnippetDBModel -> R.drawable.ic_connection_snippet_icon
                        else -> null
                    }
                )
            }.toTypedArray()

        private fun nameOf(entity: SyncableModel): String = when (entity) {
            is IdentityDBModel -> entity.title?.takeIf { it.isNotEmpty() } ?: entity.username
            is SshKeyDBModel -> entity.label
            is RuleDBModel -> entity.label?.takeIf { it.isNotEmpty() } ?: PFRuleViewItem(entity, null, false).description
            is HostDBModel -> entity.title?.takeIf { it.isNotEmpty() } ?: entity.address
            is SnippetDBModel -> entity.title
            is SnippetPackageDBModel -> entity.label
            else -> null
        }.orEmpty()

        /**
         * One entry per entity, in the given order.
         */
        @JvmStatic
        fun toSourceArgs(entities: List<SyncableModel>): Array<SourceEntitiesArgData> =
            entities.map { entity -> SourceEntitiesArgData(entity.javaClass.name, entity.idInDatabase) }
                .toTypedArray()
    }
}
