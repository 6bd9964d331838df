package app.sync3

import app.di.DependencyContainer
import com.server.auditor.ssh.client.database.models.GroupDBModel
import com.server.auditor.ssh.client.models.properties.ConnectionRemoteProperties
import com.server.auditor.ssh.client.models.properties.SshProperties
import com.server.auditor.ssh.client.models.properties.TelnetProperties

/**
 * The settings that the hosts of a group inherit: the group's own, with what it leaves unset taken
 * from its parent groups, nearest first.
 */
object GroupSettingsResolver {

    /**
     * The SSH settings of the group; null when neither it nor a parent has any.
     */
    @JvmStatic
    fun resolve(groupId: Long?): SshProperties? {
        var result: SshProperties? = null
        for (group in chain(groupId)) {
            val properties = repository().sshPropertiesOf(group.sshConfigId) ?: continue
            result = if (result == null) properties else merge(result, properties)
        }
        return result
    }

    /**
     * The Telnet settings of the group; empty when neither it nor a parent has any.
     */
    @JvmStatic
    fun load(groupId: Long?): TelnetProperties {
        var result: TelnetProperties? = null
        for (group in chain(groupId)) {
            val properties = repository().telnetPropertiesOf(group.telnetConfigId) ?: continue
            result = if (result == null) properties else mergeRemote(result, properties)
        }
        return result ?: TelnetProperties()
    }

    @JvmStatic
    fun getCharset(groupId: Long?): String? = resolve(groupId)?.charset

    @JvmStatic
    fun getColorScheme(groupId: Long?): String? = resolve(groupId)?.colorScheme

    @JvmStatic
    fun getCharsetName(groupId: Long?): String? = load(groupId).charset

    @JvmStatic
    fun getColorSchemeName(groupId: Long?): String? = load(groupId).colorScheme

    /**
     * The host's SSH settings where it sets them, the group's where it does not.
     */
    @JvmStatic
    fun merge(own: SshProperties, inherited: SshProperties): SshProperties {
        mergeRemote(own, inherited)
        if (own.startupSnippetId == null) own.startupSnippetId = inherited.startupSnippetId
        if (own.hostChainId == null) own.hostChainId = inherited.hostChainId
        if (own.environmentVariables == null) own.environmentVariables = inherited.environmentVariables
        if (own.moshServerCommand == null) own.moshServerCommand = inherited.moshServerCommand
        if (!own.isUseMosh) own.isUseMosh = inherited.isUseMosh
        if (!own.isUseAgentForwarding) own.isUseAgentForwarding = inherited.isUseAgentForwarding
        return own
    }

    /**
     * The settings both protocols have: the host's where it sets them, the group's where not.
     */
    @JvmStatic
    fun <T : ConnectionRemoteProperties> mergeRemote(own: T, inherited: T): T {
        if (own.port == null) own.port = inherited.port
        if (own.identity == null) own.identity = inherited.identity
        if (own.proxy == null) own.proxy = inherited.proxy
        if (own.charset == null) own.charset = inherited.charset
        if (own.colorScheme == null) own.colorScheme = inherited.colorScheme
        return own
    }

    private fun chain(groupId: Long?): List<GroupDBModel> {
        val groups = mutableListOf<GroupDBModel>()
        var id = groupId
        while (id != null) {
            val group = DependencyContainer.getInstance().groupDbAdapter.getItemByLocalId(id) ?: break
            if (groups.any { it.idInDatabase == group.idInDatabase }) break
            groups.add(group)
            id = group.parentGroupId
        }
        return groups
    }

    private fun repository(): HostDbRepository = DependencyContainer.getInstance().hostsRepository
}
