/*
 * Fetches the bulk account, hands a successful response to the sync manager, and reduces every
 * outcome to a numeric code plus a message. The codes reuse HTTP-style values (400, 401, 490),
 * with -1 for a network failure and 0 for anything unknown. On success, the sync manager itself
 * decides the code. The callback hears about outdated, unauthorized, network and unexpected
 * results, and also receives the sync manager's first-sync and widget requests.
 */
package app.account

import app.sync.AccountSyncManager
import app.sync.BulkAccountRepository
import kotlinx.coroutines.runBlocking

class UserProfileApiInteractor(
    private
    val userProfileApiRepository: BulkAccountRepository,
    private val userProfileResponseHandler: AccountSyncManager,
    private val appSettingsApiInteractor: AppSettingsSync
) {

    interface UserProfileApiCallback {
        fun sendResponseCodeUnexpectedError()
        fun sendResponseCodeNetworkError()
        fun sendResponseCodeUnauthorized()
        fun sendResponseCodeOutdated(message: String)
        fun requestFirstSync()
        fun requestUpdateHomeScreenWidget()
    }

    data class UserProfileApiInteractorResult(
        val resultCode: Int,
        val message: String
    )

    fun fetchUserProfile(
        callback: UserProfileApiCallback
    ): UserProfileApiInteractorResult = runBlocking {

        var error = ""
        var responseCode: Int

        when (val encryptedAccountResult = userProfileApiRepository.fetchBulkAccount()) {

            is BulkAccountRepository.SyncResult.Error -> {
                responseCode = 400
                // A generic error reports only the exception's class name as the message and
                // notifies no callback.
                error = encryptedAccountResult.exception.javaClass.simpleName
            }
            is BulkAccountRepository.SyncResult.AppOutdatedError -> {
                responseCode = 490
                error = encryptedAccountResult.message
                callback.sendResponseCodeOutdated(encryptedAccountResult.message)
            }
            is BulkAccountRepository.SyncResult.Success ->
                with(userProfileResponseHandler) {
                    responseCode =
                        syncBulkAccount(
                            encryptedAccountResult.bulkAccountResponse,
                            object : AccountSyncManager.SyncCallbacks {
                                override fun isSyncAllowed(): Boolean {
                                    // Sync goes ahead only when pulling settings returns exactly
                                    // 200; any other code blocks it.
                                    return appSettingsApiInteractor.pullSettings() == 200
                                }

                                override fun requestFirstSync() {
                                    callback.requestFirstSync()
                                }

                                override fun requestUpdateHomeScreenWidget() {
                                    callback.requestUpdateHomeScreenWidget()
                                }
                            }
                        )
                }
            BulkAccountRepository.SyncResult.Unauthorized -> {
                responseCode = 401
                callback.sendResponseCodeUnauthorized()
            }
            BulkAccountRepository.SyncResult.NetworkError -> {
                responseCode = -1
                callback.sendResponseCodeNetworkError()
            }
            else -> {
                // Example: a result kind not matched above yields code 0 and calls
                // sendResponseCodeUnexpectedError. Because 0 is not 200, the sync state is then
                // reset.
                responseCode = 0
                callback.sendResponseCodeUnexpectedError()
            }
        }

        // Any result other than HTTP 200 clears the sync state
        if (responseCode != 200)
            userProfileResponseHandler.resetSyncState()

        UserProfileApiInteractorResult(resultCode = responseCode, message = error)
    }

}
