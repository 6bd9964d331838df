/*
 * Base for config editor presenters that keeps an optional stored id and a saving flag, and maps
 * the saving state to a loading, hidden or finished view. showSavingState reads both its argument
 * and the field that markSaving and clearSaveState set first, so call order decides the result.
 */
package com.server.auditor.ssh.client.presenters

import com.server.auditor.ssh.client.app.TermiusStorage
import com.server.auditor.ssh.client.contracts.ActionsView
import kotlinx.coroutines.launch
import moxy.MvpPresenter
import moxy.presenterScope

abstract class BaseConfigEditorPresenter<T : ActionsView> : MvpPresenter<T>() {
    companion object

    private val appSettings = TermiusStorage.getInstance()
    private var storedId: Long? = null
    private var isSaving = false

    private fun hasStoredKey(): Boolean = appSettings.isPinEnabled()

    /**
     * The cast to T is unchecked; each attach also clears the saving flag.
     */
    open fun attachView2(view: ActionsView) {
        super.attachView(view as T)
        isSaving = false
    }

    override fun onFirstViewAttach() {
        super.onFirstViewAttach()
    }

    /**
     * Emits one bullet per character, e.g. "abcde" gives five bullets and an empty password gives
     * an empty string.
     */
    protected fun maskPassword(password: String): String {
        val sb = StringBuilder()
        val passwordLen = password.length
        for (i in 0 until passwordLen) sb.append("•")
        return sb.toString()
    }

    protected fun getStoredId(): Long? {
        return storedId
    }

    protected abstract fun requiresKey(): Boolean

    fun isKeyRequired(): Boolean {
        return requiresKey();
    }

    fun storeId(id: Long?) {
        presenterScope.launch {
            setStoredId(id)
        }
    }

    protected fun setStoredId(id: Long?) {
        storedId = id
    }

    fun markSaving() {
        presenterScope.launch {
            isSaving = true
            showSavingState(true)
        }
    }

    fun clearSaveState() {
        presenterScope.launch {
            isSaving = false
            showSavingState(false)
        }
    }

    /**
     * The parameter shadows the field. False hides loading; true finishes the view only if the
     * field is false and a PIN is enabled, else shows loading. Via markSaving the field is already
     * true, so loading shows.
     */
    fun showSavingState(isSaving: Boolean) {
        presenterScope.launch {
            if (!isSaving) {
                viewState.hideLoading()
                return@launch
            }

            // The stored key is only checked when no save is already in progress
            if (this@BaseConfigEditorPresenter.isSaving || !hasStoredKey()) {
                viewState.showLoading()
                return@launch
            }

            viewState.finishView()
        }
    }
}
