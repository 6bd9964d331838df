/*
 * Declares the sign-out confirmation view and its view state, which keeps the confirmation and
 * progress displays for later views and delivers logout and dismiss once.
 */
package com.server.auditor.ssh.client.contracts.account

import com.server.auditor.ssh.client.contracts.portforwardingwizard.CommandViewState
import moxy.MvpView

/**
 * The sign-out confirmation: what signing out does, and the button that does it.
 */
interface LogoutConfirmationView : MvpView {
    fun showLogoutConfirmation()
    fun showLogoutProgress()
    fun logout()
    fun dismiss()
}

/**
 * The two displays use separate tags, so both can be replayed even after the progress has started.
 */
class LogoutConfirmationViewState : CommandViewState<LogoutConfirmationView>(), LogoutConfirmationView {
    override fun showLogoutConfirmation() = state("showLogoutConfirmation") { it.showLogoutConfirmation() }
    override fun showLogoutProgress() = state("showLogoutProgress") { it.showLogoutProgress() }
    override fun logout() = once("logout") { it.logout() }
    override fun dismiss() = once("dismiss") { it.dismiss() }
}
