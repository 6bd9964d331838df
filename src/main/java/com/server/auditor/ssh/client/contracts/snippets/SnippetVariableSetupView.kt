package com.server.auditor.ssh.client.contracts.snippets

import android.text.Editable
import com.server.auditor.ssh.client.models.SnippetItem
import com.server.auditor.ssh.client.models.snippet.SnippetSourceOrigin
import com.server.auditor.ssh.client.presenters.snippets.SnippetVariableSetupPresenter
import com.server.auditor.ssh.client.widget.textview.TextRoundedBgAnnotation
import moxy.MvpView

/**
 * The screen that asks the values of a snippet's variables: a preview of the script with each
 * variable marked, the input of the selected variable, and run or continue.
 */
interface SnippetVariableSetupView : MvpView {
    fun setupView()

    fun setOutputText(editableText: Editable)

    fun setAnnotationStyle(span: TextRoundedBgAnnotation, isSelected: Boolean, isFilled: Boolean)

    fun invalidateOutput()

    fun bindVariable(variableInfo: SnippetVariableSetupPresenter.VariableInfo)

    fun setEditLayoutVisible(isVisible: Boolean)

    fun setDoneButtonLabel(isDone: Boolean)

    fun setActionButtonVisible(isVisible: Boolean)

    fun setContinueEnabled(isEnabled: Boolean)

    fun finishWithResult(snippet: SnippetItem, sessionId: Int, executeImmediately: Boolean, snippetSourceOrigin: SnippetSourceOrigin)

    fun closeWithoutResult()

    fun cancelAndClose()
}
