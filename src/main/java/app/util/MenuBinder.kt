package app.util

import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import com.server.auditor.ssh.client.R
import encryption.EncryptionSupport
import java.lang.ref.WeakReference

/**
 * Puts the vaults filter action in a list screen's options menu. Its icon shows whether the
 * filter hides any vault.
 */
class MenuBinder {

    companion object {

        private var boundItem: WeakReference<MenuItem>? = null
        private var boundSupport: EncryptionSupport? = null

        fun bindVaultFilter(support: EncryptionSupport, menu: Menu, inflater: MenuInflater, onClick: () -> Unit) {
            inflater.inflate(R.menu.vaults_filter_menu, menu)
            val item = menu.findItem(R.id.vaults_filter)
            item.setOnMenuItemClickListener {
                onClick()
                true
            }
            boundItem = WeakReference(item)
            boundSupport = support
            refreshIcon()
        }

        /**
         * A filter changed: the lists must filter anew, and the icon of the bound menu follows.
         */
        fun onVaultFilterToggled(filterId: Long?, isChecked: Boolean) {
            boundSupport?.clearCache()
            refreshIcon()
        }

        private fun refreshIcon() {
            val item = boundItem?.get() ?: return
            val support = boundSupport ?: return
            item.setIcon(if (support.hasHiddenVaults()) R.drawable.ic_vaults_filter_active else R.drawable.ic_vaults_filter)
        }
    }
}
