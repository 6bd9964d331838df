package com.server.auditor.ssh.client.contracts.portforwardingwizard

import moxy.MvpView
import moxy.viewstate.MvpViewState
import moxy.viewstate.ViewCommand
import moxy.viewstate.strategy.AddToEndSingleTagStrategy
import moxy.viewstate.strategy.OneExecutionStateStrategy
import moxy.viewstate.strategy.StateStrategy

/**
 * The view states of the port forwarding wizard's steps: each command is applied to the attached
 * views and kept for a view that attaches later by its strategy. A state is kept once per command
 * name (the last one wins); a one-shot command reaches only the views attached now, or the next
 * one to attach.
 */
abstract class CommandViewState<V : MvpView> : MvpViewState<V>() {

    protected fun state(tag: String, action: (V) -> Unit) =
        execute(tag, AddToEndSingleTagStrategy::class.java, action)

    protected fun once(tag: String, action: (V) -> Unit) =
        execute(tag, OneExecutionStateStrategy::class.java, action)

    private fun execute(tag: String, strategy: Class<out StateStrategy>, action: (V) -> Unit) {
        val command = object : ViewCommand<V>(tag, strategy) {
            override fun apply(view: V) = action(view)
        }
        viewCommands.beforeApply(command)
        if (hasNotView()) return
        for (view in views) {
            action(view)
        }
        viewCommands.afterApply(command)
    }
}
