package app.hosts

import app.di.DependencyContainer
import com.server.auditor.ssh.client.app.TermiusStorage
import com.server.auditor.ssh.client.database.models.GroupDBModel
import com.server.auditor.ssh.client.database.models.HostDBModel
import com.server.auditor.ssh.client.database.models.SyncableModel
import com.server.auditor.ssh.client.database.models.TagHostDBModel
import moving.MoveResult
import settings.Preferences
import vaultmove.MoveToVaultService

/**
 * Shares a group with a team: the group moves to the team's vault with its hosts and what they use (their SSH
 * and Telnet configs, the configs' identities, the identities' keys and the hosts' tag links); the full sync then
 * posts them encrypted with the vault's key.
 */
class GroupSharingService(private val container: DependencyContainer = DependencyContainer.getInstance()) {

    interface SharingCallback {
        fun onError(message: String)
        fun onSuccess(group: GroupDBModel)
    }

    /** The account may no longer change what its team shares. */
    fun resetSharing() {
        TermiusStorage.getInstance().insensitiveKeyValueRepository.edit().putBoolean("can_edit_shared_hosts", false).apply()
    }

    /** The account left its team, and no team key is kept: the team's vaults leave the vault list. */
    fun clearGroupSharing() {
        val preferences = Preferences.getInstance()
        preferences.getAllVaults().mapNotNull { it.originalKey }.forEach(preferences::deleteVault)
    }

    suspend fun shareGroup(groupId: Long, vaultId: Long?, callback: SharingCallback) {
        val group = container.groupDbAdapter.getItemByLocalId(groupId)
            ?: return callback.onError("The group is gone")
        val hosts = container.hostsDbAdapter.getItemList(HostDBModel.COLUMN_GROUP_ID + " = ?", arrayOf(groupId.toString()))
        val configs = listOfNotNull(group.sshConfigId?.let { container.sshConfigDbAdapter.getItemByLocalId(it) }) +
            hosts.mapNotNull { host -> host.sshConfigId?.let { container.sshConfigDbAdapter.getItemByLocalId(it) } }
        val telnetConfigs = listOfNotNull(group.telnetConfigId?.let { container.telnetConfigDbAdapter.getItemByLocalId(it) }) +
            hosts.mapNotNull { host -> host.telnetConfigId?.let { container.telnetConfigDbAdapter.getItemByLocalId(it) } }
        val identities = (configs.mapNotNull { it.identityId } + telnetConfigs.mapNotNull { it.identityId })
            .distinct().mapNotNull { container.identityDBAdapter.getItemByLocalId(it) }
        val keys = identities.mapNotNull { identity -> identity.sshKeyId?.let { container.sshKeyDBAdapter.getItemByLocalId(it) } }
        val tagHosts = hosts.flatMap { host ->
            container.tagHostDbAdapter.getItemList(TagHostDBModel.COLUMN_HOST_ID + " = ?", arrayOf(host.idInDatabase.toString()))
        }
        val entities: List<SyncableModel> = keys + identities + configs + telnetConfigs + group + hosts + tagHosts
        when (MoveToVaultService.move(vaultId, entities, "credentials_sharing", "group_sharing")) {
            is MoveResult.Success -> callback.onSuccess(group)
            is MoveResult.Conflicts -> callback.onError("Some items are kept in another vault")
        }
    }
}
