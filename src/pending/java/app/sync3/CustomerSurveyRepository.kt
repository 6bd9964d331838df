/*
 * Posts a customer survey interaction through an authenticated REST client and reports the outcome
 * as a SurveyResult. sendCustomerSurvey builds the payload, runs the request on the injected
 * dispatcher, and maps the response status and exceptions to a result.
 */
package app.sync3

import app.util.formatDate
import com.server.auditor.ssh.client.synchronization.api.models.user.CustomerSurveyAction
import com.server.auditor.ssh.client.synchronization.api.models.user.CustomerSurveyPayload
import com.server.auditor.ssh.client.synchronization.retrofit.SyncRestApiClientFactory
import java.io.IOException
import java.util.Date
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.withContext

class CustomerSurveyRepository(
    private val restApiClientFactory: SyncRestApiClientFactory,
    private val networkDispatcher: CoroutineDispatcher
) {
    /**
     * Success comes only from a successful response; both a null client and an unsuccessful
     * response yield Sent.
     */
    sealed class SurveyResult {
        object NetworkError : SurveyResult()
        object Success : SurveyResult()
        object Sent : SurveyResult()
        data class Error(val exception: Exception) : SurveyResult()
    }

    suspend fun sendCustomerSurvey(action: CustomerSurveyAction?, score: Int?, date: Date?, comment: String?): SurveyResult {
        val sri = restApiClientFactory.createAuthenticatedRestApiClient()
            ?: return SurveyResult.Sent
        return try {
            // The arguments go into the payload unchanged, except the date, which is first passed
            // through formatDate.
            val payload = CustomerSurveyPayload(action, score, formatDate(date), comment)
            val response = withContext(networkDispatcher) {
                sri.postCustomerSurveyInteractionData(payload)
            }
            when (response.isSuccessful) {
                true -> SurveyResult.Success
                false -> SurveyResult.Sent
            }
        } catch (exception: IOException) {
            SurveyResult.NetworkError
        } catch (exception: Exception) {
            SurveyResult.Error(exception)
        }
    }
}
