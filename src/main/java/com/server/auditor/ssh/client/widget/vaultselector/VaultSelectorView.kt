package com.server.auditor.ssh.client.widget.vaultselector

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import android.widget.TextView
import com.server.auditor.ssh.client.R
import ui.Vault

/**
 * Editor row that shows the vault an item belongs to. Tapping it asks the listener to open the
 * vault sheet, unless the row has no listener or is locked on its vault.
 */
class VaultSelectorView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    interface Listener {
        fun onVaultSelectorClicked()
    }

    private val nameView: TextView
    private var vaults: List<Vault> = emptyList()
    private var listener: Listener? = null
    private var isLocked = false

    var currentEncryptedWith: Long? = null
        private set

    init {
        orientation = HORIZONTAL
        inflate(context, R.layout.vault_selector_view, this)
        nameView = requireViewById<TextView>(R.id.vault_selector_name)
        setOnClickListener { listener?.onVaultSelectorClicked() }
        updateClickable()
    }

    private fun updateClickable() {
        isClickable = listener != null && !isLocked
        isEnabled = isClickable
    }

    private fun showCurrentVault() {
        val vault = vaults.firstOrNull { it.id == currentEncryptedWith }
        nameView.text = vault?.name ?: context.getString(R.string.unknown_vault)
    }

    fun setupVaults(vaults: List<Vault>, listener: Listener?) {
        this.vaults = vaults
        this.listener = listener
        updateClickable()
        showCurrentVault()
    }

    fun setSelectedVault(encryptedWith: Long?) {
        currentEncryptedWith = encryptedWith
        showCurrentVault()
    }

    /**
     * Keeps the row on this vault for good: it no longer opens the sheet.
     */
    fun lockOnVault(encryptedWith: Long?) {
        isLocked = true
        updateClickable()
        setSelectedVault(encryptedWith)
    }
}
