/*
 * Configures the shared keychain list as an identity picker. It has no drag targets and no header
 * rows, and it does not load SSH keys or certificates. Search results are narrowed to identities
 * that belong to the vault id passed in arguments. getEncryptedWithArg supplies that id and also
 * writes encryptedWithFilter, and onViewCreated binds the vault selector to the same id. The menu
 * handles only the two sort choices, which go to sortHelper, and the toolbar FAB opens a new
 * identity form.
 */
package app.identity.editor

import android.graphics.Point
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.view.ActionMode
import app.hosts.StateChangeListener
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.models.Identity
import com.server.auditor.ssh.client.widget.vaultselector.VaultSelectorView
import encryption.EncryptionSupport
import vault.VaultSelectorHelper
import settings.Preferences

class IdentitySelectFragment : KeychainFragment() {

    override fun isKeyPickerMode() = false

    override fun getEmptyHintRes(): Int {
        return R.string.empty_hint_ssh_identities
    }

    /**
     * Runs the base search first, then keeps an identity if its encryptedWith equals the argument
     * vault id, or if EncryptionSupport.matches accepts its id given whether that vault is the
     * default. The base order is preserved. With no id in arguments, entity is null, so the
     * equality test passes only identities whose encryptedWith is null, and the rest depend on
     * matches.
     */
    override fun filterIdentities(search: String): List<Identity> {

        val filtered = super.filterIdentities(search)

        // encryptedWithArg is a getter call, so reading it here also updates encryptedWithFilter.
        val entity = encryptedWithArg

        // Whether the vault is the default is worked out once per filter pass, not once per item.
        val isCurrentEncryptionDefault = Preferences.getInstance().isDefaultEncryption(entity)

        val result = arrayListOf<Identity>().apply {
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

    override fun onCreateActionMode(actionMode: ActionMode, menu: Menu) = false
    override fun onPrepareActionMode(actionMode: ActionMode?, menu: Menu?) = false

    /**
     * Reads the vault id from arguments and also stores it in encryptedWithFilter as a side
     * effect. A missing key or null arguments both give null; containsKey is checked because
     * getLong would return 0 for a missing key.
     */
    override fun getEncryptedWithArg(): Long? {
        arguments?.apply {
            val isNotEmpty = containsKey("current_encrypted_with")
            return if (isNotEmpty) {
                getLong("current_encrypted_with").also { encryptedWithFilter = it }
            } else {
                null
            }
        }
        return null
    }

    /**
     * Only the two sort ids are handled: the tapped item is checked, its id goes to sortHelper,
     * and true marks the click as consumed. Any other id returns false.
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

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = super.onCreateView(inflater, container, savedInstanceState)

        // getDimension gives float pixels, and toInt truncates them; left and right share one
        // value.
        val paddingHorizontal = resources.getDimension(R.dimen.recycler_padding_right_left).toInt()
        val paddingBottom = resources.getDimension(R.dimen.recycler_padding_bottom).toInt()
        val paddingTop = resources.getDimension(R.dimen.recycler_padding_top).toInt()
        recyclerView.setPadding(paddingHorizontal, paddingTop, paddingHorizontal, paddingBottom)
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val emptyTitle = view.findViewById<TextView>(R.id.empty_title)
        // If the layout has no empty_title view, findViewById returns null and the title is
        // skipped.
        emptyTitle?.setText(R.string.identity_select_empty_title)

        val encryptionSelector = view.findViewById<VaultSelectorView>(R.id.vault_selector)
        // Binds the selector to the same vault id the filter uses; this read also refreshes
        // encryptedWithFilter.
        VaultSelectorHelper.companion.bindVaultSelector(encryptionSelector, encryptedWithArg)
    }

    override fun setupActionMode() {
        super.setupActionMode()
        // After the base setup, the FAB is pointed at openNewIdentity.
        toolbarController.setOnFabClickListener {
            openNewIdentity()
        }
    }

    /**
     * Only delegates to the base; the behaviour is unchanged.
     */
    override fun onDragStateChanged(state: Int, checkedChangeListener: StateChangeListener) {
        super.onDragStateChanged(state, checkedChangeListener)
    }

    /**
     * Returns false for every position and point.
     */
    override fun onDragLocation(position: Int, point: Point?, checkedChangeListener: StateChangeListener) = false

    /**
     * The picker shows no header row for identities or for keys.
     */
    override fun createIdentityHeader(): KeychainAdapter.Item? = null

    override fun createSshKeysHeader(): KeychainAdapter.Item? {
        return null
    }

    override fun getTitleResId() = R.string.select_identity

    /**
     * Returns true here, while the key picker returns false.
     */
    override fun shouldLockVault() = true

    /**
     * Left empty, together with loadCertificates, so only identities are loaded.
     */
    override fun loadSshKeys() {
    }

    override fun loadCertificates() {
    }

}
