/*
 * execute wraps each call in a command and queues it. It keeps the command queued when no view is
 * attached, and otherwise runs it on every view before afterApply. show keeps the latest call for
 * its tag, and once drops the command after one delivery.
 */
package com.server.auditor.ssh.client.contracts.teamtrial

import com.server.auditor.ssh.client.models.EndOfTeamTrialTargetAction
import moxy.viewstate.MvpViewState
import moxy.viewstate.ViewCommand
import moxy.viewstate.strategy.AddToEndSingleTagStrategy
import moxy.viewstate.strategy.OneExecutionStateStrategy
import moxy.viewstate.strategy.StateStrategy

/**
 * Keeps the commands of TeamSuccessfullyDeactivatedView while it has no view: the shown state keeps its last call, the rest runs once.
 */
class TeamSuccessfullyDeactivatedViewState : MvpViewState<TeamSuccessfullyDeactivatedView>(), TeamSuccessfullyDeactivatedView {

    private fun execute(tag: String, strategy: Class<out StateStrategy>, action: (TeamSuccessfullyDeactivatedView) -> Unit) {
        val command = object : ViewCommand<TeamSuccessfullyDeactivatedView>(tag, strategy) {
            override fun apply(view: TeamSuccessfullyDeactivatedView) = action(view)
        }
        viewCommands.beforeApply(command)
        if (hasNotView()) return
        for (view in views) {
            action(view)
        }
        viewCommands.afterApply(command)
    }

    private fun show(tag: String, action: (TeamSuccessfullyDeactivatedView) -> Unit) = execute(tag, AddToEndSingleTagStrategy::class.java, action)

    private fun once(tag: String, action: (TeamSuccessfullyDeactivatedView) -> Unit) = execute(tag, OneExecutionStateStrategy::class.java, action)

    /**
     * Only the latest target action is replayed to a view that attaches later.
     */
    override fun showTargetAction(action: EndOfTeamTrialTargetAction) = show("state") { it.showTargetAction(action) }

    /**
     * closeScreen is not overridden here, so the interface default calls this method, and a close
     * is queued as onTrialEnded and delivered once.
     */
    override fun onTrialEnded() = once("onTrialEnded") { it.onTrialEnded() }
}
