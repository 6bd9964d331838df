/*
 * Each override goes through execute, which wraps the call in a command and queues it. When no
 * view is attached it returns with the command still queued; otherwise it runs the lambda on every
 * view before afterApply. show keys the queue on the tag, and once drops the command after its
 * single delivery.
 */
package com.server.auditor.ssh.client.contracts.snippets

import android.text.Editable
import com.server.auditor.ssh.client.models.SnippetItem
import com.server.auditor.ssh.client.models.snippet.SnippetSourceOrigin
import com.server.auditor.ssh.client.presenters.snippets.SnippetVariableSetupPresenter
import com.server.auditor.ssh.client.widget.textview.TextRoundedBgAnnotation
import moxy.viewstate.MvpViewState
import moxy.viewstate.ViewCommand
import moxy.viewstate.strategy.AddToEndSingleTagStrategy
import moxy.viewstate.strategy.OneExecutionStateStrategy
import moxy.viewstate.strategy.StateStrategy

/**
 * Keeps the commands for the variables screen while it has no view: what it shows is replayed
 * once per command, the span styles (kept on the spans of the shown text) and the close run once.
 */
class SnippetVariableSetupViewState : MvpViewState<SnippetVariableSetupView>(), SnippetVariableSetupView {

    private fun execute(tag: String, strategy: Class<out StateStrategy>, action: (SnippetVariableSetupView) -> Unit) {
        // Every command here is an instance of this one anonymous class. That is why show uses the
        // tag strategy: a strategy that matched by class would let any queued command replace any
        // other.
        val command = object : ViewCommand<SnippetVariableSetupView>(tag, strategy) {
            // A replay runs the same lambda, with the arguments it captured at the call.
            override fun apply(view: SnippetVariableSetupView) = action(view)
        }
        viewCommands.beforeApply(command)
        if (hasNotView()) return
        for (view in views) {
            action(view)
        }
        viewCommands.afterApply(command)
    }

    /**
     * Only the latest call for each tag stays queued: setEditLayoutVisible(true) then
     * setEditLayoutVisible(false) with no view leaves just false to replay.
     */
    private fun show(tag: String, action: (SnippetVariableSetupView) -> Unit) =
        execute(tag, AddToEndSingleTagStrategy::class.java, action)

    private fun once(tag: String, action: (SnippetVariableSetupView) -> Unit) =
        execute(tag, OneExecutionStateStrategy::class.java, action)

    override fun setupView() = show("setupView") { it.setupView() }

    /**
     * The command holds the Editable that was passed in, so a replay shows its content as it
     * stands at replay time.
     */
    override fun setOutputText(editableText: Editable) = show("setOutputText") { it.setOutputText(editableText) }

    override fun setAnnotationStyle(span: TextRoundedBgAnnotation, isSelected: Boolean, isFilled: Boolean) =
        once("setAnnotationStyle") { it.setAnnotationStyle(span, isSelected, isFilled) }

    override fun invalidateOutput() = once("invalidateOutput") { it.invalidateOutput() }

    override fun bindVariable(variableInfo: SnippetVariableSetupPresenter.VariableInfo) =
        show("bindVariable") { it.bindVariable(variableInfo) }

    override fun setEditLayoutVisible(isVisible: Boolean) =
        show("setEditLayoutVisible") { it.setEditLayoutVisible(isVisible) }

    override fun setDoneButtonLabel(isDone: Boolean) = show("setDoneButtonLabel") { it.setDoneButtonLabel(isDone) }

    override fun setActionButtonVisible(isVisible: Boolean) =
        show("setActionButtonVisible") { it.setActionButtonVisible(isVisible) }

    override fun setContinueEnabled(isEnabled: Boolean) = show("setContinueEnabled") { it.setContinueEnabled(isEnabled) }

    override fun finishWithResult(
        snippet: SnippetItem, sessionId: Int, executeImmediately: Boolean, snippetSourceOrigin: SnippetSourceOrigin
    ) = once("finishWithResult") { it.finishWithResult(snippet, sessionId, executeImmediately, snippetSourceOrigin) }

    /**
     * Like finishWithResult and cancelAndClose, it runs once, so a view that attaches after the
     * screen has closed is not closed again.
     */
    override fun closeWithoutResult() = once("closeWithoutResult") { it.closeWithoutResult() }

    override fun cancelAndClose() = once("cancelAndClose") { it.cancelAndClose() }
}
