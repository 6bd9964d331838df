package sessions

import com.server.auditor.ssh.client.models.ActiveConnection
import com.valmenex.termius.libtermius.wrappers.SessionManager
import terminal.TerminalSession

/**
 * A terminal session kept by the session storage service, with the connection it was opened
 * for. The session is null until the connection flow has built it. The session log holds what the
 * session wrote while logging is on, and is null otherwise.
 */
class TerminalSessionEntry(var activeConnection: ActiveConnection) {

    var session: TerminalSession? = null

    var sessionLog: ByteArray? = null

    /**
     * Whether the session storage service still keeps this session; closing it removes it there.
     */
    fun isConnected(): Boolean {
        val sessions = SessionManager.getInstance().mSessionStorageService?.mTerminalSessions ?: return false
        return sessions.indexOfValue(this) >= 0
    }
}
