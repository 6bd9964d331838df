/*
 * Records each call to this screen as a Moxy view command, then forwards it to every attached
 * view. Calls made while no view is attached stay queued and are replayed when one attaches. Calls
 * routed through show keep only the latest call per tag; calls routed through once are delivered a
 * single time and then dropped.
 */
package com.server.auditor.ssh.client.contracts

import moxy.viewstate.MvpViewState
import moxy.viewstate.ViewCommand
import moxy.viewstate.strategy.AddToEndSingleTagStrategy
import moxy.viewstate.strategy.OneExecutionStateStrategy
import moxy.viewstate.strategy.StateStrategy

/**
 * Keeps the commands of the step that turns two-factor off while it has no view: progress, the error and the
 * button keep their last call, the rest runs once.
 */
class DisableTwoFactorAuthViewState : MvpViewState<SessionView>(), SessionView {

    /**
     * The command is queued first so that the call survives a detached screen. When no view is
     * attached, afterApply is skipped, so a once command waits in the queue for the next view.
     */
    private fun execute(tag: String, strategy: Class<out StateStrategy>, action: (SessionView) -> Unit) {
        val command = object : ViewCommand<SessionView>(tag, strategy) {
            // A newly attached view receives replayed calls through apply; live delivery in the
            // loop below calls the action directly.
            override fun apply(view: SessionView) = action(view)
        }
        viewCommands.beforeApply(command)
        if (hasNotView()) return
        for (view in views) {
            action(view)
        }
        viewCommands.afterApply(command)
    }

    private fun show(tag: String, action: (SessionView) -> Unit) =
        execute(tag, AddToEndSingleTagStrategy::class.java, action)

    private fun once(tag: String, action: (SessionView) -> Unit) =
        execute(tag, OneExecutionStateStrategy::class.java, action)

    override fun initView() = show("initView") { it.initView() }

    override fun proceed() = once("proceed") { it.proceed() }

    override fun showHostSettings() = once("showHostSettings") { it.showHostSettings() }

    override fun showConnectionStatus() = once("showConnectionStatus") { it.showConnectionStatus() }

    /**
     * showLoading and hideLoading share the tag loading, so only the later call survives. Calling
     * show then hide leaves just hide for a view that attaches.
     */
    override fun showLoading() = show("loading") { it.showLoading() }

    override fun hideLoading() = show("loading") { it.hideLoading() }

    override fun showSaveButton() = once("showSaveButton") { it.showSaveButton() }

    override fun hideSaveButton() = once("hideSaveButton") { it.hideSaveButton() }

    override fun showKeyboard() = once("showKeyboard") { it.showKeyboard() }

    override fun showSessionCount(i: Int) = once("showSessionCount") { it.showSessionCount(i) }

    override fun showTerminal() = once("showTerminal") { it.showTerminal() }

    override fun showErrorMessage(errorMessage: String?) = show("showErrorMessage") { it.showErrorMessage(errorMessage) }

    override fun setConnectEnabled(isConnectEnabled: Boolean) = show("setConnectEnabled") { it.setConnectEnabled(isConnectEnabled) }

    override fun closeScreen() = once("closeScreen") { it.closeScreen() }
}
