/*
 * Buffers TextInputView commands so that a view attaching later gets them replayed. Each override
 * goes through execute, which queues a ViewCommand under its tag and strategy, runs it on every
 * attached view, and then hands it back to the queue. show keeps only the latest command per tag,
 * and once drops a command after it has run.
 */
package com.server.auditor.ssh.client.contracts


import moxy.viewstate.MvpViewState
import moxy.viewstate.ViewCommand
import moxy.viewstate.strategy.AddToEndSingleTagStrategy
import moxy.viewstate.strategy.OneExecutionStateStrategy
import moxy.viewstate.strategy.StateStrategy

/**
 * Keeps the commands of TextInputView while it has no view: the shown state keeps its last call, the rest runs once.
 */
class TeamMemberViewState : MvpViewState<TextInputView>(), TextInputView {

    private fun execute(tag: String, strategy: Class<out StateStrategy>, action: (TextInputView) -> Unit) {
        val command = object : ViewCommand<TextInputView>(tag, strategy) {
            override fun apply(view: TextInputView) = action(view)
        }
        viewCommands.beforeApply(command)
        // With no view attached the method returns before afterApply, so the command stays queued;
        // even a once command then waits for the next attach.
        if (hasNotView()) return
        for (view in views) {
            action(view)
        }
        viewCommands.afterApply(command)
    }

    private fun show(tag: String, action: (TextInputView) -> Unit) = execute(tag, AddToEndSingleTagStrategy::class.java, action)

    private fun once(tag: String, action: (TextInputView) -> Unit) = execute(tag, OneExecutionStateStrategy::class.java, action)

    override fun showError(errorMessage: String?) = show("state") { it.showError(errorMessage) }

    override fun showMessage(params: String?) = show("state") { it.showMessage(params) }

    override fun showLoading() = show("state") { it.showLoading() }

    override fun hideLoading() = show("state") { it.hideLoading() }

    override fun closeFlow() = once("closeFlow") { it.closeFlow() }
}
