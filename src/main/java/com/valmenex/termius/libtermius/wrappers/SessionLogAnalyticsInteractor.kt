/*
 * Records terminal session log sizes per connection uuid in a repository, and later reports stored
 * entries whose connection is no longer active as connection-closed analytics events. Every public
 * method returns at once and does its work in a new coroutine on the injected dispatcher. Callers
 * therefore get no completion signal, and separate calls may finish in any order.
 */
package com.valmenex.termius.libtermius.wrappers

import sessions.TerminalSessionEntry
import android.util.SparseArray
import analytics.Analytics
import extensions.toValueIterable
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import repository.SessionLogAnalyticsRepository

class SessionLogAnalyticsInteractor(
    private val ioDispatcher: CoroutineDispatcher,
    private val sessionLogAnalyticsRepository: SessionLogAnalyticsRepository,
    private val avoAnalytics: Analytics = Analytics.getInstance(),
    private val sessionManager: SessionManager
) {

    fun handleActiveSessions(terminalSessions: SparseArray<TerminalSessionEntry>) {
        CoroutineScope(ioDispatcher).launch {
            // Sessions with no log are skipped. Each call passes every logged session to insert,
            // keyed by the uuid of its active connection.
            terminalSessions.toValueIterable().forEach { terminalSessionWrapper ->
                terminalSessionWrapper.sessionLog?.let { logSource ->
                    val uuid = terminalSessionWrapper.activeConnection.uuid
                    val logSize = logSource.size
                    sessionLogAnalyticsRepository.insert(uuid, logSize)
                }
            }
        }
    }

    fun handleSuccessAnalyticsSending(uuid: String) {
        CoroutineScope(ioDispatcher).launch {
            withContext(ioDispatcher) {
                sessionLogAnalyticsRepository.markAsSent(uuid)
            }
        }
    }

    fun insertNewEntry(uuid: String, logSize: Double) {
        CoroutineScope(ioDispatcher).launch {
            withContext(ioDispatcher) {
                sessionLogAnalyticsRepository.insert(uuid, logSize)
            }
        }
    }

    fun sendConnectionCloseEventsIfNeeded() {
        CoroutineScope(ioDispatcher).launch {
            withContext(ioDispatcher) {
                val allEntries = sessionLogAnalyticsRepository.getClosedConnections()
                // Active uuids are gathered into a set so that the check for each entry is a hash
                // lookup. For example, with active {a} and stored entries a and b, only b is
                // reported.
                val activeUuids = sessionManager.activeTerminalConnection
                    .map { it.uuid }
                    .toSet()

                // Report only entries whose connection is no longer active
                allEntries.filterNot { it.uuid in activeUuids }
                    .forEach {
                        // Entries are not marked as sent here. That happens only through
                        // handleSuccessAnalyticsSending.
                        avoAnalytics.trackConnectionClosed(
                            DISCONNECT_REASON_BY_SYSTEM_ISSUE,
                            it.uuid,
                            it.sessionId
                        )
                    }
            }
        }
    }

    companion object {
        private const val DISCONNECT_REASON_BY_SYSTEM_ISSUE = 32
    }
}
