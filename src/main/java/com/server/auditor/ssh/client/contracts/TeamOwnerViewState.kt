/*
 * Buffers HostSelectionView commands for views that attach later, using the same execute path as
 * the other hand-written view states: the queue places the command by its strategy before the
 * views run it and settles it afterwards. Title and subtitle each keep only their latest text
 * under their own tag, while start, hidden progress and retry are one-shot.
 */
package com.server.auditor.ssh.client.contracts


import moxy.viewstate.MvpViewState
import moxy.viewstate.ViewCommand
import moxy.viewstate.strategy.AddToEndSingleTagStrategy
import moxy.viewstate.strategy.OneExecutionStateStrategy
import moxy.viewstate.strategy.StateStrategy

/**
 * Keeps the commands of HostSelectionView while it has no view: the shown state keeps its last call, the rest runs once.
 */
class TeamOwnerViewState : MvpViewState<HostSelectionView>(), HostSelectionView {

    private fun execute(tag: String, strategy: Class<out StateStrategy>, action: (HostSelectionView) -> Unit) {
        val command = object : ViewCommand<HostSelectionView>(tag, strategy) {
            override fun apply(view: HostSelectionView) = action(view)
        }
        viewCommands.beforeApply(command)
        if (hasNotView()) return
        for (view in views) {
            action(view)
        }
        viewCommands.afterApply(command)
    }

    private fun show(tag: String, action: (HostSelectionView) -> Unit) = execute(tag, AddToEndSingleTagStrategy::class.java, action)

    private fun once(tag: String, action: (HostSelectionView) -> Unit) = execute(tag, OneExecutionStateStrategy::class.java, action)

    override fun showStart() = once("showStart") { it.showStart() }

    override fun showTitle(title: String?) = show("title") { it.showTitle(title) }

    override fun showSubtitle(subtitle: String?) = show("subtitle") { it.showSubtitle(subtitle) }

    /**
     * hideProgress is one-shot here, so a recreated view is not told again that the progress
     * ended.
     */
    override fun hideProgress() = once("hideProgress") { it.hideProgress() }

    override fun showRetry() = once("showRetry") { it.showRetry() }
}
