/*
 * Asks the server, through an authenticated client, which other devices or team members still need
 * the change, and wraps each answer into one StaleDeviceItemWithMeta page. Both public checks go
 * through request, which builds the client, runs the call on the network dispatcher and maps the
 * response or failure to a result. checkDevicesAndMembers calls request repeatedly, moving the
 * offset forward page by page and adding up members across pages.
 */
package app.sync

import com.server.auditor.ssh.client.synchronization.api.models.newcrypto.Meta
import com.server.auditor.ssh.client.synchronization.api.models.newcrypto.StaleDeviceItemWithMeta
import com.server.auditor.ssh.client.synchronization.api.models.newcrypto.StaleDeviceObject
import com.server.auditor.ssh.client.synchronization.retrofit.SyncRestApiClientFactory
import com.server.auditor.ssh.client.synchronization.retrofit.SyncRestInterface
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.withContext
import retrofit2.Response
import java.io.IOException

/**
 * Before the move to the new encryption: the account's other active devices, and for a team owner the team's
 * members, each of which has to take the new encryption too.
 */
class CheckingSetupRepository(
    private val restApiClientFactory: SyncRestApiClientFactory,
    private val networkDispatcher: CoroutineDispatcher,
    private val currentDeviceToken: () -> String?,
) {

    /** Not sealed: each check answers its own found case, and the caller's when over it names only that one. */
    abstract class CheckingSetupResult {
        data class DevicesFound(val data: StaleDeviceItemWithMeta) : CheckingSetupResult()
        data class DevicesAndMembersFound(val data: StaleDeviceItemWithMeta) : CheckingSetupResult()
        data class CheckingSetupFailure(val exception: Exception) : CheckingSetupResult()
        data object CheckingSetupNetworkFailure : CheckingSetupResult()
        data object CheckingSetupException : CheckingSetupResult()
    }

    /**
     * Devices whose token equals the current device's token are dropped, and a device with a null
     * id gets id 0.
     */
    suspend fun checkDevices(): CheckingSetupResult = request({ obtainUserActiveDevices() }) { devices ->
        CheckingSetupResult.DevicesFound(page(devices.filter { it.token != currentDeviceToken() }
            .map { StaleDeviceObject(it.id?.toLong() ?: 0L, it.name) }))
    }

    suspend fun checkDevicesAndMembers(): CheckingSetupResult {
        var members = emptyList<StaleDeviceObject>()
        var offset = 0
        while (true) {
            var fetched = 0
            val result = request({ listTeamMembers(offset, MEMBERS_LIMIT) }) { response ->
                fetched = response.objects.size
                members = members + response.objects.map { StaleDeviceObject(it.id, it.email) }
                CheckingSetupResult.DevicesAndMembersFound(page(members))
            }
            // Any non-found result ends the loop, as does a short page: 250 members come as 100,
            // 100 and 50, and the 50 stops it. Each found result is built from the running list,
            // so the last one holds all 250.
            if (result !is CheckingSetupResult.DevicesAndMembersFound || fetched < MEMBERS_LIMIT) return result
            offset += fetched
        }
    }

    private suspend fun <T> request(call: suspend SyncRestInterface.() -> Response<T>, found: (T) -> CheckingSetupResult): CheckingSetupResult {
        // Without an authenticated client no request is made.
        val client = restApiClientFactory.createAuthenticatedRestApiClient() ?: return CheckingSetupResult.CheckingSetupException
        return try {
            val response = withContext(networkDispatcher) { client.call() }
            val body = response.body()
            // A successful status with a null body becomes a failure carrying the HTTP code.
            if (response.isSuccessful && body != null) found(body)
            else CheckingSetupResult.CheckingSetupFailure(IOException("HTTP ${response.code()}"))
        } catch (e: IOException) {
            CheckingSetupResult.CheckingSetupNetworkFailure
        } catch (e: CancellationException) {
            // Rethrown so coroutine cancellation is not reported as a failed check; this catch
            // must stay before the generic Exception one.
            throw e
        } catch (e: Exception) {
            CheckingSetupResult.CheckingSetupFailure(e)
        }
    }

    /**
     * Total count and limit both equal the list size at offset 0, so callers see every object as a
     * single page.
     */
    private fun page(objects: List<StaleDeviceObject>) =
        StaleDeviceItemWithMeta(Meta(totalCount = objects.size, limit = objects.size, offset = 0), objects)

    private companion object {
        const val MEMBERS_LIMIT = 100
    }
}
