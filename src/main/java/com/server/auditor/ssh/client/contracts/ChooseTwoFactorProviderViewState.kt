/*
 * Queues ListSyncView calls through one helper that wraps each call in an anonymous ViewCommand,
 * queues it and runs it on every attached view. The list, the sync time and initView keep their
 * latest call per tag. proceed runs once and stays queued only until a view has received it.
 */
package com.server.auditor.ssh.client.contracts

import moxy.viewstate.MvpViewState
import moxy.viewstate.ViewCommand
import moxy.viewstate.strategy.AddToEndSingleTagStrategy
import moxy.viewstate.strategy.OneExecutionStateStrategy
import moxy.viewstate.strategy.StateStrategy

/**
 * Keeps the provider picker's commands while it has no view: the list and the choice are kept, going on runs
 * once.
 */
class ChooseTwoFactorProviderViewState : MvpViewState<ListSyncView>(), ListSyncView {

    private fun execute(tag: String, strategy: Class<out StateStrategy>, action: (ListSyncView) -> Unit) {
        // Every command made here is of the same anonymous class. The tag strategy, which matches
        // by tag rather than by class, is what keeps different calls apart.
        val command = object : ViewCommand<ListSyncView>(tag, strategy) {
            override fun apply(view: ListSyncView) = action(view)
        }
        viewCommands.beforeApply(command)
        // Returning before afterApply leaves a once command queued until a view attaches and Moxy
        // replays it.
        if (hasNotView()) return
        for (view in views) {
            action(view)
        }
        viewCommands.afterApply(command)
    }

    private fun show(tag: String, action: (ListSyncView) -> Unit) =
        execute(tag, AddToEndSingleTagStrategy::class.java, action)

    private fun once(tag: String, action: (ListSyncView) -> Unit) =
        execute(tag, OneExecutionStateStrategy::class.java, action)

    override fun initView() = show("initView") { it.initView() }

    override fun proceed() = once("proceed") { it.proceed() }

    override fun showSyncedItems(resultUrls: List<*>?) = show("showSyncedItems") { it.showSyncedItems(resultUrls) }

    override fun saveSyncTime(licenseInfo: String?, syncTimestamp: Long) = show("saveSyncTime") { it.saveSyncTime(licenseInfo, syncTimestamp) }
}
