/*
 * Runs a charset picker screen. The presenter keeps the selection listener and the current
 * charset, and lists every charset the JVM offers. Each update runs in a presenterScope coroutine,
 * so attachChooseListener must come before loadCharsets.
 */
package com.server.auditor.ssh.client.presenters

import com.server.auditor.ssh.client.contracts.ListSelectionView
import listeners.SelectionItem
import java.nio.charset.Charset
import kotlinx.coroutines.launch
import moxy.MvpPresenter
import moxy.presenterScope

class CharsetManagerScreenPresenter : MvpPresenter<ListSelectionView>() {

    private var chooseListener: SelectionItem? = null
    private var currentCharset: String? = null
    private var defaultCharset: String = "UTF-8"

    override fun onFirstViewAttach() {
        super.onFirstViewAttach()

        viewState.showEmpty()
    }

    fun loadCharsets() {
        presenterScope.launch {
            chooseListener?.let {
                // Charset.availableCharsets is a sorted map, so the names arrive in sorted order.
                // Without a listener this step is skipped and the view keeps its empty state.
                viewState.showItems(Charset.availableCharsets().keys.toMutableList(), it, currentCharset)
            }
        }
    }

    // A null charset tells the listener that nothing was chosen.
    fun notifyChooserCancelled() {
        presenterScope.launch { chooseListener?.onCharsetChosen(null) }
    }

    fun attachChooseListener(charsetChooseListener: SelectionItem) {
        presenterScope.launch {
            chooseListener = charsetChooseListener
        }
    }

    fun showCurrentCharset(charset: String?) {
        presenterScope.launch {
            currentCharset = charset
            // A null charset shows UTF-8 as the title but leaves currentCharset null.
            viewState.showTitle(charset ?: "UTF-8")
        }
    }

    fun applyDefaultCharset(defaultCharset: String) {
        presenterScope.launch {
            // The qualified this is needed because the parameter has the same name as the field.
            this@CharsetManagerScreenPresenter.defaultCharset = defaultCharset
            viewState.showMessage(defaultCharset)
        }
    }
}
