/*
 * Mirrors each call of the phone number step into a Moxy command queue and on to every attached
 * view, keeping queued calls for views that attach later. Calls that share a tag replace one
 * another, while success and error run once.
 */
package com.server.auditor.ssh.client.contracts

import moxy.viewstate.MvpViewState
import moxy.viewstate.ViewCommand
import moxy.viewstate.strategy.AddToEndSingleTagStrategy
import moxy.viewstate.strategy.OneExecutionStateStrategy
import moxy.viewstate.strategy.StateStrategy

/**
 * Keeps the phone number step's commands while it has no view: progress keeps its last call, outcomes run
 * once.
 */
class EnterPhoneNumberTwoFactorAuthViewState : MvpViewState<EnterPhoneNumberTwoFactorAuthView>(), EnterPhoneNumberTwoFactorAuthView {

    private fun execute(tag: String, strategy: Class<out StateStrategy>, action: (EnterPhoneNumberTwoFactorAuthView) -> Unit) {
        val command = object : ViewCommand<EnterPhoneNumberTwoFactorAuthView>(tag, strategy) {
            override fun apply(view: EnterPhoneNumberTwoFactorAuthView) = action(view)
        }
        viewCommands.beforeApply(command)
        // With no view attached, the command stays queued. A once command is removed by afterApply
        // only after it has been delivered.
        if (hasNotView()) return
        for (view in views) {
            action(view)
        }
        viewCommands.afterApply(command)
    }

    private fun show(tag: String, action: (EnterPhoneNumberTwoFactorAuthView) -> Unit) =
        execute(tag, AddToEndSingleTagStrategy::class.java, action)

    private fun once(tag: String, action: (EnterPhoneNumberTwoFactorAuthView) -> Unit) =
        execute(tag, OneExecutionStateStrategy::class.java, action)

    override fun initView() = show("initView") { it.initView() }

    /**
     * showPhoneInput, showCancel and showSkip share the tag input, so a reattaching view gets only
     * the latest of them. For example, input followed by cancel replays just cancel.
     */
    override fun showPhoneInput() = show("input") { it.showPhoneInput() }

    override fun showProgress() = show("progress") { it.showProgress() }

    override fun hideProgress() = show("progress") { it.hideProgress() }

    override fun showSuccess() = once("showSuccess") { it.showSuccess() }

    override fun showError(message: String?) = once("showError") { it.showError(message) }

    override fun showCancel() = show("input") { it.showCancel() }

    override fun showSkip() = show("input") { it.showSkip() }
}
