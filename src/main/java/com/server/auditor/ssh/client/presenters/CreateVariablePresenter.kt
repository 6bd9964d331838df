/*
 * Keeps a name/value pair being edited and drives a ProxyEditorView from it. The constructor seeds
 * the pair, onNameChanged and onValueChanged replace one half each, and validateFields either
 * sends the whole pair to showData or flags the blank halves.
 */
package com.server.auditor.ssh.client.presenters

import com.server.auditor.ssh.client.contracts.ProxyEditorView
import kotlinx.coroutines.launch
import moxy.MvpPresenter
import moxy.presenterScope

class CreateVariablePresenter(initialName: String, initialValue: String) :
    MvpPresenter<ProxyEditorView>() {

    /**
     * first is the name and second the value; edits swap in a new Pair built with copy.
     */
    var variable = Pair(initialName, initialValue)

    fun validateFields() {
        presenterScope.launch {
            val isNameEmpty = variable.first.isBlank()
            val isValueEmpty = variable.second.isBlank()
            // Example: ("HOST", " ") has a blank value, so only setSaveEnabled(true) runs and
            // showData is skipped.
            if (!(isNameEmpty || isValueEmpty)) {
                viewState.showData(variable)
            } else {
                if (isNameEmpty) viewState.setProgressVisible(true)
                if (isValueEmpty) viewState.setSaveEnabled(true)
            }
        }
    }

    /**
     * Runs outside any coroutine, so these commands reach the view state at once on first attach.
     */
    override fun onFirstViewAttach() {
        viewState.close()
        viewState.showError(variable.first)
        viewState.showMessage(variable.second)
    }

    fun onValueChanged(value: String) {
        presenterScope.launch {
            // An unchanged value returns early, so repeated events send no commands.
            if (value != variable.second) {
                variable = variable.copy(second = value)
                viewState.setSaveEnabled(false)
                // Enabled only when both the new value and the current name are non-blank.
                viewState.setFormEnabled(!value.isBlank() && !variable.first.isBlank())
            }
        }
    }

    fun onNameChanged(name: String) {
        presenterScope.launch {
            if (name != variable.first) {
                variable = variable.copy(first = name)
                viewState.setProgressVisible(false)
                viewState.setFormEnabled(!name.isBlank() && !variable.second.isBlank())
            }
        }
    }
}
