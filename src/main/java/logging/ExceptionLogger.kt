package logging

import timber.log.Timber

/**
 * Records the app's exceptions and diagnostic messages in the local app log; nothing leaves the device.
 */
class ExceptionLogger {

    companion object Logger {

        @JvmStatic
        fun e(throwable: Throwable) {
            Timber.e(throwable)
        }

        /**
         * Records an exception that was caught and handled.
         */
        @JvmStatic
        fun report(throwable: Throwable) = log(throwable)

        @JvmStatic
        fun log(message: String) {
            Timber.i(message)
        }

        @JvmStatic
        fun log(throwable: Throwable) {
            Timber.w(throwable)
        }

        /**
         * Names the signed-in account's user id in the log, for the lines that follow.
         */
        @JvmStatic
        fun setUserId(userId: Int) = log("User id $userId")

        @JvmStatic
        fun logException(throwable: Throwable) = e(throwable)

        @JvmStatic
        fun recordException(throwable: Throwable) = e(throwable)
    }
}
