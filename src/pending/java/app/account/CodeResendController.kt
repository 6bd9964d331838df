/*
 * Tracks whether a code can be resent and tells a CodeResendCallback what to show. sendCode
 * requests a code unless a countdown is already running, then starts TimerRepo with this object as
 * its callback. The timer's ticks and its finish come back through onTimerTick and
 * onTimerFinished. The expired and invalidCode flags, set by onCodeSendingResult, decide which
 * callback each of these paths fires, and they are always assigned in pairs so at most one is
 * true.
 */
package app.account

import sync.CodeRepository
import app.sync.TimerRepo
import util.exhaustive
import util.isoToMillis
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.app.TermiusApplication
import kotlinx.coroutines.CoroutineScope
import logging.ExceptionLogger
import timber.log.Timber

class CodeResendController(
    private val callback: CodeResendCallback,
    private val codeRepo: CodeRepository,
    private val timerRepo: TimerRepo
) : TimerRepo.Callback {

    private var expired = false
    private var invalidCode = false

    // TimerRepo callback impl

    override fun onTimerFinished() {
        when {
            invalidCode -> callback.onInvalidCodeResendAvailableByTimer()
            expired -> callback.onExpiredCodeResendAvailable()
            else -> callback.onInfoCodeResendAvailable()
        }
    }

    override fun onTimerTick(secondsLeft: Int) {
        when {
            invalidCode -> callback.onInvalidCodeResendNotYetAvailable(secondsLeft)
            // Once the code has expired, the countdown is stopped on the next tick instead of
            // reporting the seconds left.
            expired -> timerRepo.stop()
            else -> callback.onInfoCodeResendNotYetAvailable(secondsLeft)
        }
    }

    // Resend action

    // Result codes: -1 sending finished, 0 invalid code, 1 expired code
    fun onCodeSendingResult(result: Int) {
        // Values other than -1, 0 and 1 fall through and change nothing.
        when (result) {
            -1 -> notifyResendAvailability()
            0 -> markCodeInvalid()
            1 -> markCodeExpired()
        }
    }

    private fun notifyResendAvailability() {
        // While a countdown runs, availability is left for the timer callbacks to report;
        // onCodeSendingFinished is sent either way.
        if (!timerRepo.isRunning) {
            if (invalidCode) {
                callback.onInvalidCodeResendAvailable()
            } else {
                if (expired) {
                    callback.onExpiredCodeResendAvailable()
                } else {
                    callback.onInfoCodeResendAvailable()
                }
            }
        }
        callback.onCodeSendingFinished()
    }

    private fun markCodeExpired() {
        expired = true
        invalidCode = false
        // Stops any countdown so no later tick reports seconds left; unlike markCodeInvalid, no
        // onCodeSendingFinished is sent here.
        timerRepo.stop()
        callback.onExpiredCodeResendAvailable()
    }

    private fun markCodeInvalid() {
        // Only one of `expired` and `invalidCode` is set at a time
        invalidCode = true
        expired = false
        if (!timerRepo.isRunning) {
            callback.onInvalidCodeResendAvailable()
        } else {
            // The running countdown is kept, so resending an invalid code still waits for the
            // timer to finish.
            callback.onInvalidCodeResendNotYetAvailable(timerRepo.remainingSeconds())
        }
        callback.onCodeSendingFinished()
    }

    suspend fun sendCode(scope: CoroutineScope) {
        callback.onInfoIsNotAvailable()

        callback.onCodeSendingProgress()
        sendCodeInternal(scope)
    }

    private suspend fun sendCodeInternal(scope: CoroutineScope) {
        // A running countdown means no new request is made: the current remaining seconds are
        // replayed through onTimerTick and sending ends.
        if (timerRepo.isRunning) {
            onTimerTick(timerRepo.remainingSeconds())
            callback.onCodeSendingFinished()
            return
        }

        val result = codeRepo.requestCode()
        when (result) {
            is CodeRepository.Result.Success -> {
                val codeInfo = result.info
                val codeRequestedAt = isoToMillis(codeInfo.sentAt)
                val expiredAt = isoToMillis(codeInfo.expiresAt)

                val now = System.currentTimeMillis()
                // Example: sentAt 1000, expiresAt 61000 and now 2000 give elapsedTime -1000 and
                // millisLeft 62000, so 62 is passed to start; the division truncates, so 62999
                // would also become 62.
                val elapsedTime = codeRequestedAt - now
                val millisLeft = expiredAt - elapsedTime
                expired = false
                invalidCode = false
                timerRepo.start(scope, millisLeft / 1000, this)
                callback.onInfoCodeResendNotYetAvailable(timerRepo.remainingSeconds())
                callback.onCodeSendingFinished()
            }
            is CodeRepository.Result.NetworkError -> {
                callback.onCodeSendingFinished()
                callback.onRequestCodeNetworkErrorRetryAvailable()
            }
            is CodeRepository.Result.Error -> {
                callback.onRequestCodeErrorRetryAvailable(result.info.message)
                callback.onCodeSendingFinished()
            }
            is CodeRepository.Result.Failed -> {
                ExceptionLogger.log(result.exception)

                val message =
                    TermiusApplication.getInstance()
                        .getString(R.string.new_crypto_migration_unexpected_error)
                callback.onRequestCodeErrorRetryAvailable(message)
                callback.onCodeSendingFinished()
            }
            is CodeRepository.Result.RateLimited -> {
                Timber.i(result.message)
                val chars: CharSequence = result.message
                // All digits in the message are joined: "wait 30 s" gives 30, "1 of 3, wait 30"
                // gives 1330, and no digits or a value too large for Int gives 0.
                val digits = chars.filter { it.isDigit() }.toString()
                val seconds = digits.toIntOrNull() ?: 0

                val nowSeconds = System.currentTimeMillis() / 1000
                // Here start receives the current epoch seconds plus the wait, whereas the success
                // path passes millisLeft / 1000.
                val expiredSeconds = nowSeconds + seconds

                expired = false
                invalidCode = false
                timerRepo.start(scope, expiredSeconds, this)
                callback.onCodeSendingFinished()
            }
        }.exhaustive
    }

    /**
     * Each method matches one state: resend available, resend not yet available with a countdown,
     * sending in progress or finished, or a request error that can be retried.
     */
    interface CodeResendCallback {
        fun onInfoIsNotAvailable()

        fun onInfoCodeResendAvailable()

        fun onInvalidCodeResendAvailable()

        fun onInvalidCodeResendAvailableByTimer()

        fun onExpiredCodeResendAvailable()

        fun onInfoCodeResendNotYetAvailable(secondsLeft: Int)

        fun onInvalidCodeResendNotYetAvailable(secondsLeft: Int)

        fun onCodeSendingProgress()

        fun onCodeSendingFinished()

        fun onRequestCodeErrorRetryAvailable(message: String)

        fun onRequestCodeNetworkErrorRetryAvailable()
    }

    companion object
}
