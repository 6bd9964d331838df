/*
 * Sends an email confirmation request while blocking the caller. It returns the code from a Failed
 * or Success result, or -1 for any other result kind.
 */
package app.account

import app.sync.EmailConfirmationRequester
import kotlinx.coroutines.runBlocking

class EmailConfirmInteractor(
    private val emailConfirmGetApiRepository: EmailConfirmationRequester,
) {
    fun fetchEmailConfirmStatus() = runBlocking {
        when (val result = emailConfirmGetApiRepository.requestEmailConfirmation()) {
            is EmailConfirmationRequester.ConfirmationResult.Failed -> result.code
            is EmailConfirmationRequester.ConfirmationResult.Success -> result.code
            else -> -1
        }
    }
}
