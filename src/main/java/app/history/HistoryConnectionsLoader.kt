/*
 * Fetches connection-history changes from a repository and converts the repository's result types
 * into this class's own HistoryResult. Each call reads the last loaded id from the local cache
 * adapter and a start date from storage, passes both to the fetch, and maps the outcome. Success
 * carries the lists through unchanged, and failure cases become message strings.
 */
package app.history

import app.sync3.HistoryConnectionsRepository
import com.server.auditor.ssh.client.app.TermiusStorage
import com.server.auditor.ssh.client.database.adapters.LastConnectionCacheDBAdapter
import kotlinx.coroutines.coroutineScope

/**
 * Loads connection history changes newer than the locally stored last id
 * and maps the API response to a [HistoryResult].
 */
class HistoryConnectionsLoader(
    private val requestHistoryConnectionsApiRepository: HistoryConnectionsRepository,
    private val connectionHistoryDBAdapter: LastConnectionCacheDBAdapter,
    private val termiusStorage: TermiusStorage
) {

    /**
     * The when expression is the last value in the coroutineScope block, so the mapped branch
     * becomes the function's return value.
     */
    suspend fun loadHistoryConnections(): HistoryResult = coroutineScope {
        val lastLoadId = connectionHistoryDBAdapter.historyLastId
        val dateFromLong = termiusStorage.getHistoryDateFrom()
        val result = requestHistoryConnectionsApiRepository.fetchHistoryConnections(lastLoadId, dateFromLong)
        when (result) {
            is HistoryConnectionsRepository.HistoryResult.Success -> {
                HistoryResult.Success(result.historyData.historyConnections,
                    result.historyData.hostInteractions,
                    result.historyData.deleteHistoryConnectionIds,
                    result.historyData.deletedItemLastId)
            }
            is HistoryConnectionsRepository.HistoryResult.ThrottledError ->
                HistoryResult.Failed("Too many failed attempts. Try again after:  ${result.seconds} seconds.")
            is HistoryConnectionsRepository.HistoryResult.Failed -> HistoryResult.Failed(result.errorBody)
            is HistoryConnectionsRepository.HistoryResult.UnauthenticatedError -> HistoryResult.Failed(result.error)
            is HistoryConnectionsRepository.HistoryResult.Error -> HistoryResult.Error(result.exception)
            // Network, unexpected and unknown errors collapse into one generic message, so callers
            // cannot tell them apart.
            HistoryConnectionsRepository.HistoryResult.NetworkError,
            HistoryConnectionsRepository.HistoryResult.UnexpectedError,
            HistoryConnectionsRepository.HistoryResult.UnknownError -> HistoryResult.Failed("Unexpected error. Please try again later.")
        }
    }

    /**
     * Failed carries only text, while Error keeps the original exception for callers that need its
     * type or stack.
     */
    sealed class HistoryResult {
        /**
         * Elements are typed as List<*>, so consumers must cast them, and deletedItemLastId may be
         * null.
         */
        data class Success(
            val historyConnections: List<*>,
            val hostInteractions: List<*>,
            val deleteHistoryConnectionIds: List<*>,
            val deletedItemLastId: Long?
        ) : HistoryResult()

        data class Failed(val errorMessage: String) : HistoryResult()
        data class Error(val exception: Exception) : HistoryResult()
    }

    companion object
}
