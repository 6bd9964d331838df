package settings

import android.content.Context
import android.content.SharedPreferences
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.app.TermiusApplication
import entity.VaultFilterEntity
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.json.Json
import ui.Vault

/**
 * Local store of the vaults that sync last wrote for the account, and of the vault filter
 * choices. The personal vault is always there and comes first; the stored vault without a key of
 * its own (originalKey) is the account's personal one as the server lists it, the others are team
 * vaults. A signed-out account has no team vaults.
 */
class Preferences private constructor(
    private val storage: SharedPreferences,
    private val personalVaultName: String
) {

    private val personalVault: Vault
        get() = Vault(id = null, name = personalVaultName, role = ROLE_OWNER, isDefault = !hasDefaultTeamVault())

    private fun getTeamVaults(): List<Vault> = getAllVaults().filter { it.originalKey != null }

    /** Every vault sync wrote, as stored. */
    fun getAllVaults(): List<Vault> {
        val stored = storage.getString(KEY_VAULTS, null) ?: return emptyList()
        return Json.decodeFromString(ListSerializer(Vault.serializer()), stored)
    }

    fun getVault(localId: Long): Vault? = getAllVaults().firstOrNull { it.localId == localId }

    /** Stores the vault with the next local id. */
    fun insertVault(vault: Vault) {
        val vaults = getAllVaults()
        saveVaults(vaults + vault.copy(localId = (vaults.maxOfOrNull { it.localId } ?: 0) + 1))
    }

    fun updateVault(vault: Vault) {
        saveVaults(getAllVaults().map { if (it.localId == vault.localId) vault else it })
    }

    fun deleteVault(originalKey: Long) {
        saveVaults(getAllVaults().filterNot { it.originalKey == originalKey })
    }

    /** Forgets the vaults sync wrote, as sign-out does: only the personal vault is left. */
    fun clearVaults() = storage.edit().remove(KEY_VAULTS).apply()

    private fun saveVaults(vaults: List<Vault>) {
        storage.edit().putString(KEY_VAULTS, Json.encodeToString(ListSerializer(Vault.serializer()), vaults)).apply()
    }

    private fun hasDefaultTeamVault(): Boolean = getTeamVaults().any { it.isDefault && !it.isDeleted }

    /**
     * The vault that items with no explicit vault are encrypted with: the default team vault when
     * the account has one, else the personal vault (null).
     */
    fun getDefaultEncryptionId(): Long? =
        getTeamVaults().firstOrNull { it.isDefault && !it.isDeleted }?.id

    fun getVaults(): List<Vault> = listOf(personalVault) + getTeamVaults()

    fun isDefaultEncryption(encryptedWith: Long?): Boolean = encryptedWith == getDefaultEncryptionId()

    fun isVaultFilterChecked(vaultId: Long?): Boolean =
        storage.getBoolean(filterKey(vaultId), true)

    fun setVaultFilterChecked(vaultId: Long?, isChecked: Boolean) {
        storage.edit().putBoolean(filterKey(vaultId), isChecked).apply()
    }

    private fun filterKey(vaultId: Long?): String = KEY_FILTER_PREFIX + (vaultId ?: PERSONAL_KEY)

    companion object {
        private const val STORAGE_NAME = "vaults_storage"
        private const val KEY_VAULTS = "vaults"
        private const val KEY_FILTER_PREFIX = "vault_filter_checked_"
        private const val PERSONAL_KEY = "personal"
        private const val ROLE_OWNER = "Owner"
        private const val KEY_TEAM_ROLE = "team_role"

        @Volatile
        private var instance: Preferences? = null

        @JvmStatic
        fun getInstance(): Preferences = instance ?: synchronized(this) {
            instance ?: TermiusApplication.getAppContext().let { context ->
                Preferences(
                    context.getSharedPreferences(STORAGE_NAME, Context.MODE_PRIVATE),
                    context.getString(R.string.personal_vault)
                )
            }.also { instance = it }
        }

        /** The account's role in its team ("Owner", "Editor", "Member"), as the account fetch gives it. */
        @JvmStatic
        fun setTeamRole(role: String) = getInstance().storage.edit().putString(KEY_TEAM_ROLE, role).apply()

        /**
         * The stored vault that a filter entry stands for.
         */
        @JvmStatic
        fun createVaultModel(filterEntity: VaultFilterEntity): Vault =
            getInstance().getVaults().first { it.id == filterEntity.id }
    }
}
