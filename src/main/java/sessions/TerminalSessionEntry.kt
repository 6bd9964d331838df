package sessions

import com.server.auditor.ssh.client.models.ActiveConnection

/**
 * A terminal session kept by the session storage service, with the connection it was opened
 * for. The session log holds what the session wrote while logging is on, and is null otherwise.
 */
class TerminalSessionEntry(val activeConnection: ActiveConnection) {

    var sessionLog: ByteArray? = null
}
