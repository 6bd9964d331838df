/*
 * execute wraps each call in a command and queues it. It keeps the command queued when no view is
 * attached, and otherwise runs it on every view before afterApply. show keys on the tag, and once
 * drops the command after one delivery.
 */
package com.server.auditor.ssh.client.contracts.teamtrial

import com.server.auditor.ssh.client.models.EndOfTeamTrialTargetAction
import moxy.viewstate.MvpViewState
import moxy.viewstate.ViewCommand
import moxy.viewstate.strategy.AddToEndSingleTagStrategy
import moxy.viewstate.strategy.OneExecutionStateStrategy
import moxy.viewstate.strategy.StateStrategy

/**
 * Keeps the commands of TeamDeactivationProgressView while it has no view: the shown state keeps its last call, the rest runs once.
 */
class TeamDeactivationProgressViewState : MvpViewState<TeamDeactivationProgressView>(), TeamDeactivationProgressView {

    private fun execute(tag: String, strategy: Class<out StateStrategy>, action: (TeamDeactivationProgressView) -> Unit) {
        // One anonymous class serves every command, so show matches queued commands by tag rather
        // than by class.
        val command = object : ViewCommand<TeamDeactivationProgressView>(tag, strategy) {
            override fun apply(view: TeamDeactivationProgressView) = action(view)
        }
        viewCommands.beforeApply(command)
        if (hasNotView()) return
        for (view in views) {
            action(view)
        }
        viewCommands.afterApply(command)
    }

    private fun show(tag: String, action: (TeamDeactivationProgressView) -> Unit) = execute(tag, AddToEndSingleTagStrategy::class.java, action)

    private fun once(tag: String, action: (TeamDeactivationProgressView) -> Unit) = execute(tag, OneExecutionStateStrategy::class.java, action)

    /**
     * Loading, success and error share the tag state, so only the latest stays queued:
     * showLoading() then showError() with no view replays just the error.
     */
    override fun showLoading() = show("state") { it.showLoading() }

    override fun showSuccess() = show("state") { it.showSuccess() }

    override fun showError() = show("state") { it.showError() }

    override fun showDowngradeDialog(action: EndOfTeamTrialTargetAction) = once("showDowngradeDialog") { it.showDowngradeDialog(action) }
}
