/*
 * Matches a host only when its non-null SSH and telnet config ids equal both given ids.
 */
package app.hosts

import com.server.auditor.ssh.client.database.models.HostDBModel

private fun matchesSshAndTelnetConfig(host: HostDBModel, sshConfigId: Long, telnetConfigId: Long) =
        host.sshConfigId?.equals(sshConfigId) == true && host.telnetConfigId?.equals(telnetConfigId) == true
