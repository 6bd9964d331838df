/*
 * Presenter for a ProgressMessageView: it hides progress when the first view attaches, and
 * resetSelection sends a progress count of -1 from a presenterScope coroutine.
 */
package com.server.auditor.ssh.client.presenters

import com.server.auditor.ssh.client.contracts.ProgressMessageView
import kotlinx.coroutines.launch
import moxy.MvpPresenter
import moxy.presenterScope

class EnabledOpenAiPresenter : MvpPresenter<ProgressMessageView>() {

    override fun onFirstViewAttach() {
        super.onFirstViewAttach()
        viewState.hideProgress()
    }

    fun resetSelection() {
        presenterScope.launch {
            viewState.showProgressCount(-1)
        }
    }

    fun clearState() {

    }


}
