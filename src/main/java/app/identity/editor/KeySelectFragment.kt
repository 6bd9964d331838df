/*
 * Configures the shared keychain list as an SSH key picker that loads neither identities nor
 * certificates. Searched keys are narrowed by the vault id in arguments, using the same rule as
 * the identity picker. The vault selector is bound to that id. When a launched screen returns a
 * newly created key id, the key is read from the SSH key database adapter, wrapped in SshKeyItem
 * and handed to itemCallback.
 */
package app.identity.editor

import android.app.Activity
import android.graphics.Point
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.activity.result.ActivityResult
import androidx.appcompat.view.ActionMode
import app.di.DependencyContainer
import app.hosts.StateChangeListener
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.widget.vaultselector.VaultSelectorView
import encryption.EncryptionSupport
import keys.SshKeyItem
import vault.VaultSelectorHelper
import settings.Preferences

class KeySelectFragment : KeychainFragment() {

    override fun isKeyPickerMode() = true

    override fun getEmptyHintRes(): Int {
        return R.string.empty_hint_ssh_keys
    }

    /**
     * Runs the base search first, then filters by vault. For example, with vault id 5, a key whose
     * encryptedWith is 5 passes at once, while a key with 7 passes only if
     * EncryptionSupport.matches(7, isDefault) is true.
     */
    override fun filterSshKeys(search: String): List<SshKeyItem> {

        val filtered = super.filterSshKeys(search)

        // Reading encryptedWithArg also writes encryptedWithFilter.
        val entity = encryptedWithArg

        val isCurrentEncryptionDefault = Preferences.getInstance().isDefaultEncryption(entity)

        val result = arrayListOf<SshKeyItem>().apply {

            filtered.forEach { model ->

                // keep only items matching the current encryption
                if (model.encryptedWith == entity ||

                    EncryptionSupport.instance.matches(
                        itemEntityId = model.encryptedWith,
                        isCurrentEncryptionDefault
                    )
                ) {
                    add(model)
                }

            }
        }
        return result
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = super.onCreateView(inflater, container, savedInstanceState)

        // Float dimens are truncated to whole pixels, and the horizontal value is used for both
        // sides.
        val paddingHorizontal = resources.getDimension(R.dimen.recycler_padding_right_left).toInt()
        val paddingBottom = resources.getDimension(R.dimen.recycler_padding_bottom).toInt()
        val paddingTop = resources.getDimension(R.dimen.recycler_padding_top).toInt()
        recyclerView.setPadding(paddingHorizontal, paddingTop, paddingHorizontal, paddingBottom)
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val emptyTitle = view.findViewById<TextView>(R.id.empty_title)
        // Skipped if the layout lacks empty_title.
        emptyTitle?.setText(R.string.key_select_empty_title)

        val encryptionSelector = view.findViewById<VaultSelectorView>(R.id.vault_selector)
        // The selector shows the same vault id that filterSshKeys uses.
        VaultSelectorHelper.companion.bindVaultSelector(encryptionSelector, encryptedWithArg)
    }

    /**
     * Returns false, unlike the identity picker, which returns true.
     */
    override fun shouldLockVault() = false

    override fun onCreateActionMode(mode: ActionMode, menu: Menu): Boolean = false
    override fun onPrepareActionMode(mode: ActionMode?, menu: Menu?): Boolean = false

    /**
     * The sort ids are checked and forwarded to sortHelper; anything else is reported as not
     * handled.
     */
    override fun onActionItemClicked(mode: ActionMode?, item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.sort_type_by_name, R.id.sort_type_by_date -> {
                item.isChecked = true
                sortHelper.onSortTypeSelected(item.itemId)
                true
            }
            else -> false
        }
    }

    /**
     * Left empty, together with loadCertificates, so only SSH keys are loaded.
     */
    override fun loadIdentities() {
    }

    override fun loadCertificates() {
    }

    override fun getTitleResId() = R.string.select_key

    /**
     * No position accepts a drop.
     */
    override fun onDragLocation(position: Int, point: Point?, checkedChangeListener: StateChangeListener) = false

    override fun createIdentityHeader(): KeychainAdapter.Item? = null

    override fun createSshKeysHeader(): KeychainAdapter.Item? {
        return null
    }

    /**
     * A callback happens only when itemCallback is set, the result is RESULT_OK, data is present,
     * the extra is nonzero and the database has that row. Each failing case ends silently without
     * calling back.
     */
    override fun onLauncherResult(result: ActivityResult) {
        if (itemCallback != null && result.resultCode == Activity.RESULT_OK) {
            val intent = result.data
            if (intent != null) {
                // 0 is the default when the extra is absent, so 0 means "no key" and is rejected
                // below.
                val keyLocalId = intent.getLongExtra("new_ssh_key_id", 0)
                if (keyLocalId != 0L) {
                    val container = DependencyContainer.getInstance()
                    val keysAdapter = container.getSshKeyDBAdapter()
                    val model = keysAdapter.getItemByLocalId(keyLocalId)

                    if (model != null) {
                        val sshKeyItem = SshKeyItem(model)
                        // A safe call again, because itemCallback is a mutable property.
                        itemCallback?.onItemPicked(sshKeyItem)
                    }
                }
            }
        }
    }

    companion object
}
