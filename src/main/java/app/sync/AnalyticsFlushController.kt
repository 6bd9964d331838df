/*
 * Starts password sync, then flushes analytics, blocking the calling thread meanwhile.
 */
package app.sync

import analytics.Analytics
import com.server.auditor.ssh.client.app.TermiusApplication
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.runBlocking
import sync.password.PasswordSyncHelper

class AnalyticsFlushController(
    private val avoAnalytics: Analytics,
    private val uiDispatcher: CoroutineDispatcher
) {

    fun flush() {
        // runBlocking waits here until start returns on uiDispatcher, so the analytics flush
        // always comes after it.
        runBlocking(uiDispatcher) { PasswordSyncHelper.start(TermiusApplication.getInstance()) }
        avoAnalytics.flush()
    }
}
