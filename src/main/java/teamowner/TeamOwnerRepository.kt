package teamowner

import com.server.auditor.ssh.client.app.TermiusStorage
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.withContext

/**
 * Whether the signed-in account owns its team, as the account sync stored it.
 */
class TeamOwnerRepository(
    private val dispatcher: CoroutineDispatcher,
    private val storage: TermiusStorage,
) {

    suspend fun isTeamOwner(): Boolean = withContext(dispatcher) { storage.isOwner }
}
