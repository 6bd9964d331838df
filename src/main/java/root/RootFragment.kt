package root

import androidx.lifecycle.LifecycleOwner
import selection.ConflictItem

/**
 * The screen that hosts the SSH and Telnet sections of a host or group editor.
 */
interface RootFragment : LifecycleOwner {

    /**
     * The plan changed: the sections show their paid editors anew.
     */
    fun refreshEditors()

    fun openUpgradeScreen()

    /**
     * Opens the vault sheet to move the item, or to choose where a new one goes.
     */
    fun startVaultFlow(isEnabled: Boolean, vaultFlowData: ConflictItem)

    fun showPurchase(showInitialsPurchase: Boolean, vaultFlowData: ConflictItem)
}
