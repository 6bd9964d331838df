/*
 * Declares the change e-mail view and its view state. The state replays the set-up, the current
 * e-mail, the errors and the progress to views that attach later, and delivers the finish once.
 */
package com.server.auditor.ssh.client.contracts.account

import com.server.auditor.ssh.client.contracts.portforwardingwizard.CommandViewState
import moxy.MvpView

/**
 * The change e-mail screen: the account's e-mail, the errors of the new e-mail and of the request, and the end.
 */
interface ChangeEmailView : MvpView {
    fun initView()
    fun setCurrentEmail(email: String)
    fun showErrors(emailError: String, message: String)
    fun showProgress()
    fun hideProgress()
    fun finishWithSuccess()
}

/**
 * showProgress and hideProgress share the progress tag, so only the latest of the two is kept;
 * showErrors keeps its last pair of messages under its own tag.
 */
class ChangeEmailViewState : CommandViewState<ChangeEmailView>(), ChangeEmailView {
    override fun initView() = state("initView") { it.initView() }
    override fun setCurrentEmail(email: String) = state("setCurrentEmail") { it.setCurrentEmail(email) }
    override fun showErrors(emailError: String, message: String) = state("showErrors") { it.showErrors(emailError, message) }
    override fun showProgress() = state("progress") { it.showProgress() }
    override fun hideProgress() = state("progress") { it.hideProgress() }
    override fun finishWithSuccess() = once("finishWithSuccess") { it.finishWithSuccess() }
}
