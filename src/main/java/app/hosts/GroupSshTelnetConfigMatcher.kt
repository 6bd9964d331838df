/*
 * Matches a group only when its non-null SSH and telnet config ids equal both given ids.
 */
package app.hosts

import com.server.auditor.ssh.client.database.models.GroupDBModel

private fun matchesSshAndTelnetConfig(group: GroupDBModel, sshConfigId: Long, telnetConfigId: Long) =
        group.sshConfigId?.equals(sshConfigId) == true && group.telnetConfigId?.equals(telnetConfigId) == true
