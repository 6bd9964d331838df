/*
 * Presenter for the backup progress screen that shows the initial state and content when its view
 * first attaches. scheduleProgressDisplay shows the empty list after a short delay.
 */
package com.server.auditor.ssh.client.presenters.backupandsync

import com.server.auditor.ssh.client.contracts.SimpleActionView
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import moxy.MvpPresenter
import moxy.presenterScope

class BackUpAndSyncProgressScreenPresenter : MvpPresenter<SimpleActionView>() {
    companion object {}

    override fun onFirstViewAttach() {
        super.onFirstViewAttach()
        viewState.showInitialState()
        viewState.showContent()
    }

    fun reset() {

    }

    fun scheduleProgressDisplay() {
        presenterScope.launch {
            // The wait is 250 ms, then the view shows its empty list.
            delay(250)
            viewState.showEmptyList()
        }
    }

}
