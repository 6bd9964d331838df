/*
 * Declares the forgotten-password view and its view state. Every call except showSuccess is kept
 * under a tag for views that attach later, and showSuccess is delivered once.
 */
package com.server.auditor.ssh.client.contracts.account

import com.server.auditor.ssh.client.contracts.portforwardingwizard.CommandViewState
import com.server.auditor.ssh.client.help.ConnectionInfo
import com.server.auditor.ssh.client.models.account.AuthenticationModel
import moxy.MvpView

/**
 * The forgotten-password screen: the e-mail to send the reset mail to, and what came of the request.
 */
interface ResetPasswordView : MvpView {
    fun initView()
    fun setEmail(email: String)
    fun showInfo(info: ConnectionInfo?)
    fun showProgress()
    fun hideProgress()
    fun showResetForm(mode: Int, authenticationModel: AuthenticationModel, isPasswordless: Boolean, isEnterpriseFlow: Boolean)
    fun showSuccess()
}

/**
 * The progress calls share one tag, so a reattached view sees only the later of showProgress and
 * hideProgress.
 */
class ResetPasswordViewState : CommandViewState<ResetPasswordView>(), ResetPasswordView {
    override fun initView() = state("initView") { it.initView() }
    override fun setEmail(email: String) = state("setEmail") { it.setEmail(email) }
    override fun showInfo(info: ConnectionInfo?) = state("showInfo") { it.showInfo(info) }
    override fun showProgress() = state("progress") { it.showProgress() }
    override fun hideProgress() = state("progress") { it.hideProgress() }
    /**
     * The command captures all four arguments, so a view attaching later is shown the form with
     * the values of the last call.
     */
    override fun showResetForm(mode: Int, authenticationModel: AuthenticationModel, isPasswordless: Boolean, isEnterpriseFlow: Boolean) =
        state("showResetForm") { it.showResetForm(mode, authenticationModel, isPasswordless, isEnterpriseFlow) }
    override fun showSuccess() = once("showSuccess") { it.showSuccess() }
}
