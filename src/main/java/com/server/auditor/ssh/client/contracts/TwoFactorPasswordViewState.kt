/*
 * Buffers the commands of the two-factor password step for views that attach later. execute queues
 * each command by its strategy and runs it on all attached views, if there are any, and then lets
 * the strategy settle it. With no view attached, the command stays queued for the next attach.
 */
package com.server.auditor.ssh.client.contracts

import moxy.viewstate.MvpViewState
import moxy.viewstate.ViewCommand
import moxy.viewstate.strategy.AddToEndSingleTagStrategy
import moxy.viewstate.strategy.OneExecutionStateStrategy
import moxy.viewstate.strategy.StateStrategy

/**
 * Keeps the password step's commands while it has no view: progress keeps its last call, the rest runs once.
 */
class TwoFactorPasswordViewState : MvpViewState<TwoFactorPasswordView>(), TwoFactorPasswordView {

    private fun execute(tag: String, strategy: Class<out StateStrategy>, action: (TwoFactorPasswordView) -> Unit) {
        val command = object : ViewCommand<TwoFactorPasswordView>(tag, strategy) {
            override fun apply(view: TwoFactorPasswordView) = action(view)
        }
        viewCommands.beforeApply(command)
        if (hasNotView()) return
        for (view in views) {
            action(view)
        }
        viewCommands.afterApply(command)
    }

    private fun show(tag: String, action: (TwoFactorPasswordView) -> Unit) =
        execute(tag, AddToEndSingleTagStrategy::class.java, action)

    private fun once(tag: String, action: (TwoFactorPasswordView) -> Unit) =
        execute(tag, OneExecutionStateStrategy::class.java, action)

    /**
     * showProgress and hideProgress share the progress tag, so a reattached view gets only
     * whichever of the two came last.
     */
    override fun showProgress() = show("progress") { it.showProgress() }

    override fun hideProgress() = show("progress") { it.hideProgress() }

    override fun showError(message: String?) = once("showError") { it.showError(message) }

    /**
     * One-shot: the token reaches a view only once, so a recreated view does not proceed a second
     * time.
     */
    override fun proceed(securityToken: String?) = once("proceed") { it.proceed(securityToken) }
}
