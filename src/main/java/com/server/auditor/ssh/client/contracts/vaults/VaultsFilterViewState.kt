/*
 * Relays each VaultsFilterView call to attached views through one private helper and records it as
 * a Moxy command. The command's strategy decides whether, and in what form, it stays queued for
 * replay. Calls that share a tag constant are grouped, so a later call can take the earlier one's
 * place.
 */
package com.server.auditor.ssh.client.contracts.vaults

import moxy.viewstate.MvpViewState
import moxy.viewstate.ViewCommand
import moxy.viewstate.strategy.AddToEndSingleStrategy
import moxy.viewstate.strategy.AddToEndSingleTagStrategy
import moxy.viewstate.strategy.OneExecutionStateStrategy
import moxy.viewstate.strategy.StateStrategy
import vault.VaultFilterItem

/**
 * Keeps the commands for a detached view and replays them on attach, each by its strategy.
 */
class VaultsFilterViewState : MvpViewState<VaultsFilterView>(), VaultsFilterView {

    /**
     * The command's apply runs the same action, so a replay on attach repeats the live call. With
     * no view attached, the early return skips afterApply, which leaves a
     * OneExecutionStateStrategy command queued until a view attaches.
     */
    private fun execute(
        tag: String,
        strategy: Class<out StateStrategy>,
        action: (VaultsFilterView) -> Unit
    ) {
        val command = object : ViewCommand<VaultsFilterView>(tag, strategy) {
            override fun apply(view: VaultsFilterView) = action(view)
        }
        viewCommands.beforeApply(command)
        if (hasNotView()) return
        for (view in views) {
            action(view)
        }
        viewCommands.afterApply(command)
    }

    override fun initView() =
        execute("initView", AddToEndSingleStrategy::class.java) { it.initView() }

    override fun showFilters(filters: List<VaultFilterItem>) =
        execute("showFilters", AddToEndSingleStrategy::class.java) { it.showFilters(filters) }

    /**
     * Shares CHECKED_STATE_TAG with showMultipleCheckedState, so under AddToEndSingleTagStrategy
     * the later of the two replaces the queued one. For example, single then multiple replays
     * multiple, not single.
     */
    override fun showSingleCheckedState() =
        execute(CHECKED_STATE_TAG, AddToEndSingleTagStrategy::class.java) { it.showSingleCheckedState() }

    override fun showMultipleCheckedState() =
        execute(CHECKED_STATE_TAG, AddToEndSingleTagStrategy::class.java) { it.showMultipleCheckedState() }

    override fun showSyncState() =
        execute(SYNC_STATE_TAG, AddToEndSingleTagStrategy::class.java) { it.showSyncState() }

    override fun hideSyncState() =
        execute(SYNC_STATE_TAG, AddToEndSingleTagStrategy::class.java) { it.hideSyncState() }

    /**
     * One-shot: the command is removed from the queue after delivery, so a view that attaches
     * later does not see it again, while two calls made while detached are both delivered.
     */
    override fun resetFilters() =
        execute("resetFilters", OneExecutionStateStrategy::class.java) { it.resetFilters() }

    override fun showFilterDisabledMessage() =
        execute("showFilterDisabledMessage", OneExecutionStateStrategy::class.java) { it.showFilterDisabledMessage() }

    override fun reload() =
        execute("reload", OneExecutionStateStrategy::class.java) { it.reload() }

    override fun openNewVaultPage() =
        execute("openNewVaultPage", OneExecutionStateStrategy::class.java) { it.openNewVaultPage() }

    override fun openVaultLink() =
        execute("openVaultLink", OneExecutionStateStrategy::class.java) { it.openVaultLink() }

    private companion object {
        const val CHECKED_STATE_TAG = "checkedState"
        const val SYNC_STATE_TAG = "syncState"
    }
}
