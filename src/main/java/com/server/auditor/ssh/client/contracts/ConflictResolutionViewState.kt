/*
 * Base view state for ConflictResolutionView screens. V lets a subclass serve a wider view type
 * and reuse show and once for its own commands. Each call is wrapped in an anonymous ViewCommand,
 * queued by its strategy and passed to every attached view. Calls made through show keep their
 * latest per tag. Calls made through once, such as the dialogs, navigation and finish, are kept
 * only until a view has received them.
 */
package com.server.auditor.ssh.client.contracts

import android.text.Editable
import com.server.auditor.ssh.client.database.models.SnippetPackageDBModel
import com.server.auditor.ssh.client.help.ConnectionInfo
import com.server.auditor.ssh.client.vaults.conflicts.ConflictsArgData
import com.server.auditor.ssh.client.vaults.conflicts.SourceEntitiesArgData
import moxy.viewstate.MvpViewState
import moxy.viewstate.ViewCommand
import moxy.viewstate.strategy.AddToEndSingleTagStrategy
import moxy.viewstate.strategy.OneExecutionStateStrategy
import moxy.viewstate.strategy.StateStrategy
import selection.ConflictItem

/**
 * Keeps the commands for a ConflictResolutionView while it has no view and replays them on
 * attach: what the screen shows is kept once per command, what it does runs once.
 */
open class ConflictResolutionViewState<V : ConflictResolutionView> : MvpViewState<V>(), ConflictResolutionView {

    private fun execute(tag: String, strategy: Class<out StateStrategy>, action: (V) -> Unit) {
        // All commands share this one anonymous class, so AddToEndSingleTagStrategy is used
        // because it replaces by tag. A class-based strategy would treat every call here as the
        // same command.
        val command = object : ViewCommand<V>(tag, strategy) {
            override fun apply(view: V) = action(view)
        }
        viewCommands.beforeApply(command)
        // Returning before afterApply leaves a once command in the queue. Moxy replays it when a
        // view attaches and removes it then.
        if (hasNotView()) return
        for (view in views) {
            action(view)
        }
        viewCommands.afterApply(command)
    }

    /**
     * Protected, so subclasses add commands with the same two strategies.
     */
    protected fun show(tag: String, action: (V) -> Unit) =
        execute(tag, AddToEndSingleTagStrategy::class.java, action)

    protected fun once(tag: String, action: (V) -> Unit) =
        execute(tag, OneExecutionStateStrategy::class.java, action)

    override fun initView() = show("initView") { it.initView() }

    override fun setSelected(isSelected: Boolean, entityId: Long?) =
        show("setSelected") { it.setSelected(isSelected, entityId) }

    override fun setTitleText(text: Editable?) = show("setTitleText") { it.setTitleText(text) }

    override fun setDescriptionText(text: Editable?) = show("setDescriptionText") { it.setDescriptionText(text) }

    override fun showSaveDialog() = once("showSaveDialog") { it.showSaveDialog() }

    override fun showHelpItem(info: ConnectionInfo?) = show("showHelpItem") { it.showHelpItem(info) }

    /**
     * showHelpItem and hideHelpItem have different tags, so both stay queued and replay in the
     * order of their latest calls.
     */
    override fun hideHelpItem(info: ConnectionInfo?) = show("hideHelpItem") { it.hideHelpItem(info) }

    override fun showConflictItem(conflict: ConflictItem?) = once("showConflictItem") { it.showConflictItem(conflict) }

    override fun hideConflictItem(conflict: ConflictItem?) = once("hideConflictItem") { it.hideConflictItem(conflict) }

    override fun showCancelDialog() = once("showCancelDialog") { it.showCancelDialog() }

    override fun openConflictsScreen(
        sourceId: Long, sourceDisplayName: String?, conflicts: Array<ConflictsArgData>?,
        sources: Array<SourceEntitiesArgData>?, entityId: String?
    ) = once("openConflictsScreen") {
        it.openConflictsScreen(sourceId, sourceDisplayName, conflicts, sources, entityId)
    }

    override fun hideConflictsScreen() = once("hideConflictsScreen") { it.hideConflictsScreen() }

    override fun openSourceEntities(
        sourceId: Long, sourceDisplayName: String?, conflicts: Array<ConflictsArgData>?,
        sources: Array<SourceEntitiesArgData>?, entityId: String?
    ) = once("openSourceEntities") {
        it.openSourceEntities(sourceId, sourceDisplayName, conflicts, sources, entityId)
    }

    override fun setButtonsEnabled(enabled: Boolean) = show("setButtonsEnabled") { it.setButtonsEnabled(enabled) }

    override fun showPackage(snippetPackage: SnippetPackageDBModel?, originPackageTitle: String?) =
        once("showPackage") { it.showPackage(snippetPackage, originPackageTitle) }

    override fun finish() = once("finish") { it.finish() }

    override fun showSuccess() = once("showSuccess") { it.showSuccess() }

    /**
     * Shares the tag "nameInput" with showGroupId and showPackageId, so only the newest of the
     * three is kept. Example: showGroupId(7) then showEmptyState replays only showEmptyState.
     */
    override fun showEmptyState() = show("nameInput") { it.showEmptyState() }

    override fun showGroupId(id: Long?) = show("nameInput") { it.showGroupId(id) }

    override fun showPackageId(id: Long?) = show("nameInput") { it.showPackageId(id) }

    /**
     * showSnippetId has its own tag and is not replaced by the nameInput calls.
     */
    override fun showSnippetId(id: Long?) = show("showSnippetId") { it.showSnippetId(id) }

    /**
     * Unlike the other id calls, showHostId runs once and is not replayed after delivery.
     */
    override fun showHostId(id: Long) = once("showHostId") { it.showHostId(id) }

    override fun showConflictsLoading() = once("showConflictsLoading") { it.showConflictsLoading() }

    override fun hideProgress() = once("hideProgress") { it.hideProgress() }
}
