package syncserver

import com.server.auditor.ssh.client.synchronization.api.models.CommonApiErrorResponse
import com.server.auditor.ssh.client.synchronization.api.models.GitHubStudentCheckResponse
import com.server.auditor.ssh.client.synchronization.api.models.ProTrialExtensionResponse
import com.server.auditor.ssh.client.synchronization.api.models.user.errormodels.MinimalVersionErrorModel
import kotlinx.serialization.KSerializer
import kotlinx.serialization.json.Json
import java.text.SimpleDateFormat
import java.util.TimeZone

/**
 * Stands in for the sync server's offer routes: the individual Pro trial the offer survey earns (14 days, once an
 * account; then 403), the GitHub student check (no GitHub account is ever linked here, so no one is a student),
 * and the Pro trial extension (7 more days once, then 403). When [minimalVersion] is set, the account fetch
 * answers 490 as for an app older than the server accepts. Answers are (status, body) pairs that [SyncServer] sends.
 */
class OfferRoutes {

    private class Trial(var until: Long, var extended: Boolean = false)

    private val json = Json { encodeDefaults = true }
    private val trials = mutableMapOf<String, Trial>()

    /** The app version the server asks for; null accepts every version. */
    @Volatile
    var minimalVersion: String? = null

    /** The end of the account's Pro trial (milliseconds), or null when it never had one. */
    @Synchronized
    fun trialUntil(account: SyncServer.Account): Long? = trials[account.identifier]?.until

    @Synchronized
    fun route(route: String, account: SyncServer.Account): Pair<Int, String>? = when (route) {
        "requestBulkAccount" -> minimalVersion?.let {
            490 to encode(MinimalVersionErrorModel.serializer(), MinimalVersionErrorModel(listOf("Update the app to version $it or later.")))
        }
        "requestIndividualTrialSubscription" -> if (trials.containsKey(account.identifier)) {
            refused("The trial was already used")
        } else {
            trials[account.identifier] = Trial(System.currentTimeMillis() + TRIAL_DAYS * DAY_MS)
            account.userType = "Trial"
            204 to ""
        }
        "requestGitHubStudentCheck" -> 200 to encode(GitHubStudentCheckResponse.serializer(), GitHubStudentCheckResponse(false))
        "requestProTrialExtension" -> {
            val trial = trials[account.identifier]
            if (trial == null || trial.extended) {
                refused("The trial can't be extended")
            } else {
                trial.extended = true
                trial.until = maxOf(trial.until, System.currentTimeMillis()) + EXTENSION_DAYS * DAY_MS
                200 to encode(ProTrialExtensionResponse.serializer(), ProTrialExtensionResponse(isoDate(trial.until)))
            }
        }
        else -> null
    }

    private fun refused(message: String) = 403 to encode(CommonApiErrorResponse.serializer(), CommonApiErrorResponse(message))

    private fun <T> encode(serializer: KSerializer<T>, value: T) = json.encodeToString(serializer, value)

    private fun isoDate(millis: Long): String =
        SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'").apply { timeZone = TimeZone.getTimeZone("UTC") }.format(millis)

    companion object {
        const val TRIAL_DAYS = 14L
        const val EXTENSION_DAYS = 7L
        private const val DAY_MS = 24L * 60 * 60 * 1000
    }
}
