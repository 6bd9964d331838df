package encryption

import com.server.auditor.ssh.client.database.models.GroupDBModel
import com.server.auditor.ssh.client.models.Host
import com.server.auditor.ssh.client.models.Identity
import com.server.auditor.ssh.client.models.KnownHost
import com.server.auditor.ssh.client.models.viewitems.PFRuleViewItem
import keys.MultiKeyItem
import keys.SshKeyItem
import repository.VaultRepository
import settings.Preferences

/**
 * Applies the vault filter to the lists: items of a vault the user unchecked are left out. The
 * unchecked vaults are read once and kept until clearCache.
 */
class EncryptionSupport private constructor(private val preferences: Preferences) {

    private var hiddenVaults: Set<Long?>? = null

    private fun getHiddenVaults(): Set<Long?> = hiddenVaults ?: VaultRepository(preferences)
        .loadFilters()
        .filter { filter -> !filter.isChecked }
        .map { filter -> filter.id }
        .toSet()
        .also { hiddenVaults = it }

    private fun isVisible(encryptedWith: Long?): Boolean = encryptedWith !in getHiddenVaults()

    fun hasHiddenVaults(): Boolean = getHiddenVaults().isNotEmpty()

    fun filterIdentities(identities: List<Identity>): List<Identity> =
        identities.filter { isVisible(it.encryptedWith) }

    fun filterGroups(groups: List<GroupDBModel>): List<GroupDBModel> =
        groups.filter { isVisible(it.encryptedWith) }

    fun filterHosts(hosts: List<Host>): List<Host> =
        hosts.filter { isVisible(it.encryptedWith) }

    fun filterSshKeys(sshKeys: List<SshKeyItem>): List<SshKeyItem> =
        sshKeys.filter { isVisible(it.encryptedWith) }

    fun filterMultiKeys(multiKeys: List<MultiKeyItem>): List<MultiKeyItem> =
        multiKeys.filter { isVisible(it.encryptedWith) }

    fun filterRules(rules: List<PFRuleViewItem>): List<PFRuleViewItem> =
        rules.filter { isVisible(it.encryptedWith) }

    fun filterKnownHosts(knownHosts: List<KnownHost>): List<KnownHost> =
        knownHosts.filter { isVisible(it.encryptedWith) }

    /**
     * An item with no explicit vault of its own fits where the current vault is the default
     * one, and so does an item of the default vault itself.
     */
    fun matches(itemEntityId: Long?, isCurrentEncryptionDefault: Boolean): Boolean =
        isCurrentEncryptionDefault && preferences.isDefaultEncryption(itemEntityId)

    fun clearCache() {
        hiddenVaults = null
    }

    companion object {
        @JvmStatic
        val instance: EncryptionSupport by lazy { EncryptionSupport(Preferences.getInstance()) }
    }
}
