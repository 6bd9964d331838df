/*
 * Runs one full sync through the sync service helper and suspends until the service reports back,
 * returning the result as a SyncOutcome. A random request code is stored before the sync starts.
 * The receiver ignores callbacks whose action or echoed request code differ, so only this
 * request's response resumes the coroutine. The listening flag is shared with the removeListener
 * extension, so the receiver is unregistered once whether the result arrives, the start is refused
 * or the caller cancels.
 */
package app.sync3

import android.os.Bundle
import com.server.auditor.ssh.client.synchronization.SyncServiceHelper
import com.server.auditor.ssh.client.synchronization.handleresponse.SyncCallbackResultReceiver
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.resume
import kotlin.random.Random

class FullSyncRunner(
    private val syncServiceHelper: SyncServiceHelper
) {
    companion object {
        const val MAX_ATTEMPTS = 8
    }

    sealed class SyncOutcome {
        object SuccessOutcome : SyncOutcome()
        object NetworkErrorOutcome : SyncOutcome()
        object CancelledOutcome : SyncOutcome()
        class FailureOutcome(private val code: Int) : SyncOutcome()
        object SkippedOutcome : SyncOutcome()
    }

    private var requestCode = 0
    private var listening = false

    /**
     * Unregisters only while the flag is set, so the callback, the refused-start branch and the
     * cancellation handler can all call this without removing twice.
     */
    private fun SyncCallbackResultReceiver.removeListener() {
        if (listening) {
            syncServiceHelper.removeListener(this)
            listening = false
        }
    }

    suspend fun startFullSync(): SyncOutcome = suspendCancellableCoroutine { continuation ->
        val receiver = object : SyncCallbackResultReceiver {
            override fun onServiceCallback(resultCode: Int, resultData: Bundle?) {
                if (resultData == null) return
                if (resultData.getString("bundle_action") != "action_full_sync") return
                // Only react to the callback of the request started below
                if (requestCode != resultData.getInt("before_new_crypto_sync_request_code")) return

                removeListener()
                when {
                    // Both 200 and 201 count as success, -1 and -100 map to network error and
                    // cancellation, and any other code becomes a failure carrying that code.
                    resultCode in 200..201 -> continuation.resume(SyncOutcome.SuccessOutcome)
                    resultCode == -1 -> continuation.resume(SyncOutcome.NetworkErrorOutcome)
                    resultCode == -100 -> continuation.resume(SyncOutcome.CancelledOutcome)
                    else -> continuation.resume(SyncOutcome.FailureOutcome(resultCode))
                }
            }
        }

        syncServiceHelper.addListener(receiver)
        listening = true
        requestCode = Random.nextInt()
        val started = syncServiceHelper.startSyncBeforeNewCrypto("before_new_crypto_sync_request_code", requestCode)
        if (started) {
            continuation.invokeOnCancellation { receiver.removeListener() }
        } else {
            receiver.removeListener()
            continuation.resume(SyncOutcome.SkippedOutcome)
        }
    }
}
