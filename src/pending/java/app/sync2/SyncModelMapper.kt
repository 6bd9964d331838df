package app.sync2

import app.hosts.GroupItem
import app.sync.api.SharedDataFetcher
import app.sync.api.SharedDataFetcher.BulkFetchResult
import com.server.auditor.ssh.client.database.models.GroupDBModel
import com.server.auditor.ssh.client.database.models.HostDBModel
import com.server.auditor.ssh.client.synchronization.api.models.bulk.BulkModelFullData
import com.server.auditor.ssh.client.synchronization.api.models.group.GroupFullData
import com.server.auditor.ssh.client.synchronization.api.models.host.HostFullData
import com.server.auditor.ssh.client.synchronization.api.newcrypto.content.group.GroupContent
import com.server.auditor.ssh.client.synchronization.api.newcrypto.content.host.HostContent
import decryption.GroupDataDecryptor
import decryption.HostDataDecryptor
import kotlinx.coroutines.coroutineScope
import kotlinx.serialization.json.Json
import logging.ExceptionLogger

/**
 * Converts bulk sync data from the server into database models.
 *
 * The class performs **no database writes** — it is a pure data transformer that returns
 * models for the caller to persist.
 */
class SyncModelMapper(
    private val fetchRepository: SharedDataFetcher,
    private val groupDecryptor: GroupDataDecryptor,
    private val hostDecryptor: HostDataDecryptor,
    private val jsonConverter: Json
) {

    /**
     * Recursively sums the nested host count for a group and all its nested descendants.
     *
     * Result is attached to the top-level [GroupItem] as [GroupDBModel.countAllNestedHosts].
     */
    private suspend fun countNestedHosts(group: GroupItem, groups: List<GroupItem>): Int =
        group.group.countAllNestedHosts + groups
            .filter { it.group.parentGroupId == group.group.idOnServer }
            .sumOf { countNestedHosts(group = it, groups = groups) }

    /**
     * Converts a server-side [GroupFullData] DTO into a local [GroupDBModel].
     *
     * Handles decryption of encrypted group content using [GroupDataDecryptor].
     *
     * @param remoteGroup The raw DTO received from the server's bulk sync response.
     * @param remoteHosts The flat list of hosts used to count nested children for this group.
     */
    private suspend fun toGroupDbModel(
        remoteGroup: GroupFullData,
        remoteHosts: List<HostFullData>
    ): GroupDBModel {
        // Counts only hosts whose group is this group; deeper levels are added later from these
        // per-group counts. A host with no group matches nothing.
        val countAllNestedHosts = remoteHosts.count { host ->
            host.group?.let { group -> group.id == remoteGroup.id } == true
        }

        val decryptedGroup = groupDecryptor.decrypt(remoteGroup)

        // Extract label from decrypted content if available
        val groupContent = decryptedGroup.content
            ?.takeIf { it.isNotBlank() }
            ?.let { contentJson ->
                try {
                    jsonConverter.decodeFromString<GroupContent>(contentJson)
                } catch (exception: IllegalArgumentException) {
                    // A parse failure is logged and treated as absent content, so one malformed
                    // entry does not fail the whole sync.
                    ExceptionLogger.e(exception)
                    null
                }
            }

        // Labels come from the parsed content JSON when it is present, non-blank and parses;
        // otherwise the label sent alongside the decrypted group is used.
        val groupDBModel = if (groupContent != null) {
            GroupDBModel(groupContent.label)
        } else {
            GroupDBModel(decryptedGroup.label)
        }

        groupDBModel.setIdOnServer(remoteGroup.id)
        groupDBModel.setParentGroupId(remoteGroup.parentGroupId())
        // Stores the decrypted content string even when it failed to parse, so the raw JSON is
        // kept with the model.
        groupDBModel.setContent(decryptedGroup.content)
        // A missing shared flag defaults to true.
        groupDBModel.setShared(decryptedGroup.shared ?: true)
        groupDBModel.setCountAllNestedHosts(countAllNestedHosts)

        return groupDBModel
    }

    /**
     * Converts a server-side [HostFullData] DTO into a local [HostDBModel].
     *
     * Handles decryption of encrypted host content using [HostDataDecryptor], and carries
     * through local references (sshConfigId, telnetConfigId, localId).
     *
     * @param remoteHost The raw DTO received from the server's bulk sync response.
     */
    private suspend fun toHostDbModel(remoteHost: HostFullData): HostDBModel {
        val decryptedHostData = hostDecryptor.decrypt(remoteHost)

        // Extract label and address from decrypted content if available
        val hostContent = decryptedHostData.content
            ?.takeIf { it.isNotBlank() }
            ?.let { contentJson ->
                try {
                    jsonConverter.decodeFromString<HostContent>(contentJson)
                } catch (exception: IllegalArgumentException) {
                    ExceptionLogger.e(exception)

                    null
                }
            }

        // Label and address follow the same precedence as groups: parsed content first, then the
        // decrypted record's own fields.
        val hostDBModel = if (hostContent != null) {
            HostDBModel(hostContent.label, hostContent.address)
        } else {
            HostDBModel(decryptedHostData.label, decryptedHostData.address)
        }

        // Unlike groups, the id here is read from the decrypted data rather than the raw DTO.
        hostDBModel.setIdOnServer(decryptedHostData.id)
        hostDBModel.setGroupId(decryptedHostData.group?.id)
        hostDBModel.setContent(decryptedHostData.content)
        // A missing shared flag defaults to true, matching groups.
        hostDBModel.setShared(decryptedHostData.shared ?: true)
        hostDBModel.setSshConfigId(decryptedHostData.sshConfig?.id)
        hostDBModel.setTelnetConfigId(decryptedHostData.telnetConfig?.id)
        hostDBModel.setUpdatedAtTime(decryptedHostData.updatedAt)
        hostDBModel.setLocalConfigId(decryptedHostData.localId)

        return hostDBModel
    }

    /**
     * Orchestrates the full bulk-data → DB-model pipeline.
     *
     * Delegates decryption to [GroupDataDecryptor] and [HostDataDecryptor] and runs sequentially.
     *
     * Returns a [SyncResult] containing the root group containers and hosts, or
     * [SyncResult.SyncError] if any step fails.
     *
     * @param bulkData The server's bulk sync response containing all hosts, groups, and config references.
     */
    private suspend fun convertBulkData(bulkData: BulkModelFullData): SyncResult {
        // Any exception from decryption or mapping turns the whole batch into SyncError; no
        // partial result is returned.
        return try {
            val remoteHosts = bulkData.hosts
            val groups = bulkData.groups

            // Every group is converted, but only roots are returned; nested groups are reachable
            // only through the counts folded into their roots.
            val allHostsWithGroups =
                groups.map { remoteGroup ->
                    toGroupDbModel(
                        remoteGroup = remoteGroup,
                        remoteHosts = remoteHosts
                    )
                }

            val allHosts = remoteHosts.map {
                toHostDbModel(remoteHost = it)
            }

            val groupsPreparedToGroupingAsRootContainer =
                allHostsWithGroups.map { GroupItem(group = it) }

            // Roots are groups with a null parent id. A group whose parent id matches no group is
            // neither a root nor counted under any root.
            val rootGroupContainers =
                groupsPreparedToGroupingAsRootContainer
                    .let { allData ->
                        allData.filter { it.group.parentGroupId == null }.map {
                            // Overwrites each root's direct count (hosts whose group id equals the
                            // root's server id) with the subtree total. Example: root with 2
                            // hosts, a child with 3 and a grandchild with 1 becomes 6. Non-root
                            // items are left holding their direct counts, which the recursion
                            // reads, so they are only correct to read before this step.
                            it.group.setCountAllNestedHosts(
                                countNestedHosts(group = it, groups = allData)
                            )

                            it
                        }
                    }

            SyncResult.SyncSuccess(
                groupContainers = rootGroupContainers,
                hosts = allHosts
            )
        } catch (exception: Exception) {
            // Logs before collapsing the failure into SyncError, since the result itself carries
            // no detail.
            ExceptionLogger.e(exception)

            SyncResult.SyncError
        }
    }

    /**
     * Full pipeline: fetch from server via [SharedDataFetcher] → convert to DB models via [convertBulkData].
     */
    suspend fun fetchAndConvert(): SyncResult =
        coroutineScope {
            // Server-side Failed keeps its message; network, unknown and other errors all become
            // the message-less SyncError.
            when (val bulkFetchResult = fetchRepository.fetchBulkData()) {
                is BulkFetchResult.Success ->
                    convertBulkData(bulkData = bulkFetchResult.bulkData)
                is BulkFetchResult.Failed ->
                    SyncResult.SyncFailed(bulkFetchResult.message)
                BulkFetchResult.NetworkError,
                BulkFetchResult.UnknownError,
                is BulkFetchResult.Error ->
                    SyncResult.SyncError
            }
        }

    /**
     * Outcome of a sync operation.
     */
    sealed class SyncResult {
        data class SyncSuccess(
            val groupContainers: List<GroupItem>,
            val hosts: List<HostDBModel>
        ) : SyncResult() {
            override fun toString(): String =
                "Success(groupContainers=$groupContainers, hosts=$hosts)"
        }
        /**
         * The message is private, so callers can see it only through toString.
         */
        data class SyncFailed(private val errorMessage: String) : SyncResult() {
            override fun toString(): String = "Failed(errorMessage=$errorMessage)"
        }
        data object SyncError : SyncResult() {
            override fun toString(): String = "Error"
        }
    }

}
