/*
 * Builds the account screen's popup menu once, at construction, and forwards each item tap to the
 * Listener. The show and hide methods toggle the e-mail and two-factor items by id. onDestroy
 * dismisses the menu and drops it, after which every call here does nothing.
 */
package com.server.auditor.ssh.client.navigation.account

import android.view.View
import android.widget.PopupMenu
import com.server.auditor.ssh.client.R

/**
 * The account screen's menu, opened from the toolbar button: sync now, and the e-mail and two-factor
 * actions while the screen shows them.
 */
class AccountStartNavigator(anchor: View, private val listener: Listener) {

    interface Listener {
        fun refreshPresenter()
        fun performChangeEmailClick()
        fun performChange2faClick()
    }

    /**
     * The order values 0, 1 and 2 keep sync above e-mail above two-factor.
     */
    private var popupMenu: PopupMenu? = PopupMenu(anchor.context, anchor).apply {
        menu.add(0, MENU_SYNC, 0, R.string.account_sync_now)
        menu.add(0, MENU_CHANGE_EMAIL, 1, R.string.account_change_email)
        menu.add(0, MENU_CHANGE_2FA, 2, R.string.account_enable_2fa)
        setOnMenuItemClickListener { item ->
            when (item.itemId) {
                MENU_SYNC -> listener.refreshPresenter()
                MENU_CHANGE_EMAIL -> listener.performChangeEmailClick()
                MENU_CHANGE_2FA -> listener.performChange2faClick()
            }
            // Returning true marks every tap as handled, including ids outside the three.
            true
        }
    }

    fun showMenu() {
        popupMenu?.show()
    }

    fun hideEmail() = setVisible(MENU_CHANGE_EMAIL, false)

    fun showVerifyEmail() = setVisible(MENU_CHANGE_EMAIL, true)

    fun hideChange2fa() = setVisible(MENU_CHANGE_2FA, false)

    fun showEnable2fa() = setVisible(MENU_CHANGE_2FA, true)

    fun onDestroy() {
        popupMenu?.dismiss()
        popupMenu = null
    }

    /**
     * After onDestroy the null menu turns this into a no-op, and an id with no item changes
     * nothing.
     */
    private fun setVisible(itemId: Int, visible: Boolean) {
        popupMenu?.menu?.findItem(itemId)?.isVisible = visible
    }

    private companion object {
        const val MENU_SYNC = 1
        const val MENU_CHANGE_EMAIL = 2
        const val MENU_CHANGE_2FA = 3
    }
}
