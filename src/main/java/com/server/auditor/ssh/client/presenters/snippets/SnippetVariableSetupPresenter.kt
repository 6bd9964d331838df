/*
 * The snippet's script is parsed once into parts, and each variable name gets one VariableInfo
 * that holds its typed value. showOutput builds the preview text from the parts and records each
 * variable's annotation span in spans. styleOutput walks spans to restyle them for the current
 * selection and fill state without rebuilding the text. Whenever a value changes, showOutput has
 * to run again, because the preview text itself changes. The final script is written from the same
 * parts, so the preview and the result follow one structure.
 */
package com.server.auditor.ssh.client.presenters.snippets

import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.View
import com.server.auditor.ssh.client.contracts.snippets.SnippetVariableSetupView
import com.server.auditor.ssh.client.interactors.snippets.SnippetVariableParser
import com.server.auditor.ssh.client.models.SnippetItem
import com.server.auditor.ssh.client.models.snippet.SnippetScriptStructureType
import com.server.auditor.ssh.client.models.snippet.SnippetSourceOrigin
import com.server.auditor.ssh.client.widget.textview.TextRoundedBgAnnotation
import moxy.InjectViewState
import moxy.MvpPresenter

/**
 * Asks the values of the snippet's variables one at a time over a preview of the script, where
 * each variable shows its value (or its name while empty) and a tap selects it. Run hands back the
 * snippet with the values written into its script once every variable has one.
 */
@InjectViewState
class SnippetVariableSetupPresenter(
    private val snippet: SnippetItem,
    private val sessionId: Int,
    private val executeImmediately: Boolean,
    private val snippetSource: SnippetSourceOrigin
) : MvpPresenter<SnippetVariableSetupView>() {

    /**
     * A variable of the snippet and the value typed for it.
     */
    class VariableInfo(val name: String) {
        /**
         * Starts empty, and empty counts as unfilled: the preview shows the name in its place and
         * Run stays blocked.
         */
        private var value = ""

        /**
         * The hint shown for the input is the variable's name itself.
         */
        fun getHint(): String = name

        fun getValue(): String = value

        fun setValue(value: String) {
            this.value = value
        }
    }

    /**
     * Parsed once; both the preview and the final fill read these same parts.
     */
    private val parts = SnippetVariableParser.parse(snippet.scriptStructure)
    /**
     * One entry per name, in the parser's order; showOutput looks each VARIABLE part up here with
     * first, so every such part's content must be one of these names.
     */
    private val variables = SnippetVariableParser.variableNames(parts).map { VariableInfo(it) }
    /**
     * Rebuilt by each showOutput, since the spans belong to the text just built; styleOutput only
     * reads it.
     */
    private val spans = mutableListOf<Pair<TextRoundedBgAnnotation, VariableInfo>>()
    /**
     * The variable being edited, or null once the input is hidden.
     */
    private var selected: VariableInfo? = null

    /**
     * For example, with values "a" and "", this is false.
     */
    private val isEveryVariableFilled: Boolean
        get() = variables.all { it.getValue().isNotEmpty() }

    override fun onFirstViewAttach() {
        super.onFirstViewAttach()
        // A snippet without variables is handed back unchanged at once, and the view is never set
        // up.
        if (variables.isEmpty()) {
            viewState.finishWithResult(snippet, sessionId, executeImmediately, snippetSource)
            return
        }
        viewState.setupView()
        // The preview comes before select so that spans exists when select restyles it; Continue
        // starts disabled because every value starts empty.
        showOutput()
        select(variables.first())
        viewState.setContinueEnabled(false)
    }

    fun onVariableValueChanged() {
        // The text is rebuilt because a value's length moves the positions of every later span.
        showOutput()
        viewState.setContinueEnabled(isEveryVariableFilled)
    }

    /**
     * Goes on to the next variable; after the last one the input goes away.
     */
    fun onNextClicked() {
        // indexOf(null) is -1 when nothing is selected, so that case hides the input too; with
        // three variables, index 1 selects index 2 and index 2 hides.
        val index = variables.indexOf(selected)
        if (index >= 0 && index < variables.size - 1) {
            select(variables[index + 1])
        } else {
            viewState.setEditLayoutVisible(false)
        }
    }

    fun onEditLayoutHidden() {
        // Clearing the selection makes styleOutput mark no span as selected.
        selected = null
        viewState.setActionButtonVisible(false)
        styleOutput()
    }

    fun onRunClicked() {
        // Run does nothing while any value is empty.
        if (!isEveryVariableFilled) {
            return
        }
        // Maps each name to its typed value, which fill writes into the parts.
        val values = variables.associate { it.name to it.getValue() }
        viewState.finishWithResult(
            snippet.withScript(SnippetVariableParser.fill(parts, values)), sessionId, executeImmediately, snippetSource
        )
    }

    fun onBackPressed() {
        viewState.closeWithoutResult()
    }

    private fun select(variable: VariableInfo) {
        selected = variable
        viewState.bindVariable(variable)
        viewState.setEditLayoutVisible(true)
        viewState.setActionButtonVisible(true)
        // True only for the last variable, so the view can label the button for finishing.
        viewState.setDoneButtonLabel(variable == variables.last())
        styleOutput()
    }

    private fun showOutput() {
        val text = SpannableStringBuilder()
        // The old spans belong to the previous text, so they are dropped before the new ones are
        // recorded.
        spans.clear()
        for (part in parts) {
            if (part.type != SnippetScriptStructureType.VARIABLE) {
                text.append(part.content)
                continue
            }
            // A variable named host with an empty value shows "host"; with value "db1" it shows
            // "db1".
            val variable = variables.first { it.name == part.content }
            val start = text.length
            text.append(variable.getValue().ifEmpty { variable.name })
            val span = TextRoundedBgAnnotation()
            // EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge outside the span.
            text.setSpan(span, start, text.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            // Tapping the variable's text in the preview selects the variable captured here.
            text.setSpan(object : ClickableSpan() {
                override fun onClick(widget: View) = select(variable)
            }, start, text.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            spans.add(span to variable)
        }
        viewState.setOutputText(text)
        // Styling runs after the text is set, so the new spans reflect the current selection.
        styleOutput()
    }

    private fun styleOutput() {
        for ((span, variable) in spans) {
            // Each span gets two flags: whether it is the selected variable and whether it has a
            // value.
            viewState.setAnnotationStyle(span, variable == selected, variable.getValue().isNotEmpty())
        }
        // Asks the view once, after every span is restyled, to redraw the preview.
        viewState.invalidateOutput()
    }
}
