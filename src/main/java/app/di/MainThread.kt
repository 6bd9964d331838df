package app.di

import android.os.Handler
import android.os.Looper

/**
 * Runs work on the main thread from background callbacks.
 */
class MainThread private constructor() {

    private val handler = Handler(Looper.getMainLooper())

    fun post(action: () -> Unit) {
        handler.post(action)
    }

    companion object {
        @JvmStatic
        val instance = MainThread()
    }
}
