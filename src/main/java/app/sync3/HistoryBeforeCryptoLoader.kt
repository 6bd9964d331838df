/*
 * Asks the sync service to load history before the new crypto, then suspends until the matching
 * callback arrives and turns its result code into a HistoryResult. A listener is added to the
 * service helper and a random request code is sent with the start call. Only a callback whose
 * action and request code both match resumes the caller. The registration flag and request code
 * are instance fields that each call overwrites.
 */
package app.sync3

import android.os.Bundle
import com.server.auditor.ssh.client.synchronization.SyncServiceHelper
import com.server.auditor.ssh.client.synchronization.handleresponse.SyncCallbackResultReceiver
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.resume
import kotlin.random.Random

/**
 * Starts the history load before the new crypto through [SyncServiceHelper].
 *
 * Listens for the result callback tagged `action_retrieve_all_history` with a
 * `before_new_crypto_sync_request_code` extra, then resolves the awaiting request.
 */
class HistoryBeforeCryptoLoader(
    private val syncServiceHelper: SyncServiceHelper,
) {

    sealed class HistoryResult {
        object Success : HistoryResult()
        object Timeout : HistoryResult()
        object ServiceFailure : HistoryResult()
        class ResultCode(private val code: Int) : HistoryResult()
    }

    private var listenerRegistered = false
    private var requestCode: Int = 0

    suspend fun retrieveAllHistory(): HistoryResult {
        return suspendCancellableCoroutine { cont ->
            val receiver = object : SyncCallbackResultReceiver {
                override fun onServiceCallback(resultCode: Int, bundle: Bundle?) {
                    if (bundle == null) return
                    if (bundle.getString(BUNDLE_ACTION) != ACTION_RETRIEVE_ALL_HISTORY) return
                    val requestCodeInBundle = bundle.getInt(BEFORE_NEW_CRYPTO_SYNC_REQUEST_CODE)
                    // Callbacks for other requests are ignored and leave the listener in place.
                    if (requestCode != requestCodeInBundle) return

                    unregisterListener(this)
                    val result = when {
                        // For example, 200 or 201 gives Success, -1 gives ServiceFailure, -100
                        // gives Timeout, and 404 becomes ResultCode(404).
                        resultCode in 200..201 -> HistoryResult.Success
                        resultCode == -1 -> HistoryResult.ServiceFailure
                        resultCode == -100 -> HistoryResult.Timeout
                        else -> HistoryResult.ResultCode(resultCode)
                    }
                    cont.resume(result)
                }
            }
            syncServiceHelper.addListener(receiver)
            listenerRegistered = true
            // This is set before the start call, so the callback for this request finds its own
            // code in the field.
            requestCode = Random.nextInt()
            syncServiceHelper.startLoadHistoryBeforeNewCrypto(
                BEFORE_NEW_CRYPTO_SYNC_REQUEST_CODE,
                requestCode,
            )
            // If the caller is cancelled before a matching callback, the listener is removed so it
            // does not outlive the request.
            cont.invokeOnCancellation { unregisterListener(receiver) }
        }
    }

    /**
     * The flag makes removal happen at most once, whether the callback or cancellation triggers
     * it.
     */
    private fun unregisterListener(receiver: SyncCallbackResultReceiver) {
        if (listenerRegistered) {
            syncServiceHelper.removeListener(receiver)
            listenerRegistered = false
        }
    }

    companion object {
        private const val BUNDLE_ACTION = "bundle_action"
        private const val ACTION_RETRIEVE_ALL_HISTORY = "action_retrieve_all_history"
        private const val BEFORE_NEW_CRYPTO_SYNC_REQUEST_CODE = "before_new_crypto_sync_request_code"
    }
}
