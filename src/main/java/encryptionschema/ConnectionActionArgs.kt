package encryptionschema

import com.server.auditor.ssh.client.synchronization.retrofit.SyncRestApiClientFactory
import kotlinx.coroutines.CoroutineDispatcher

/**
 * What a request to the sync server made before sign-in needs: the client factory and where it runs.
 */
class ConnectionActionArgs(
    val syncClientFactory: SyncRestApiClientFactory,
    val ioExecutor: CoroutineDispatcher
)
