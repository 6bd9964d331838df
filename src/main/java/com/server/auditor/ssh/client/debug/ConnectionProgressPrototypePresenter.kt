/*
 * Moxy presenter for a connection-progress prototype screen. It initializes the view once, then
 * each public start method launches a coroutine that tells the view to show one of nine stages.
 * The presenter keeps no state of its own, so stages can be requested in any order.
 */
package com.server.auditor.ssh.client.debug

import kotlinx.coroutines.launch
import moxy.MvpPresenter
import moxy.presenterScope

class ConnectionProgressPrototypePresenter : MvpPresenter<ConnectionProgressPrototypeView>() {

    /**
     * Runs only when the first view attaches to this presenter, not on later reattaches.
     */
    override fun onFirstViewAttach() {
        super.onFirstViewAttach()
        viewState.initView()
    }

    fun startStageOne() {
        // Tying the launch to presenterScope cancels the coroutine when the presenter is
        // destroyed.
        presenterScope.launch {
            viewState.showStageOne()
        }
    }

    fun startStageTwo() {
        presenterScope.launch {
            viewState.showStageTwo()
        }
    }

    fun startStageThree() {
        presenterScope.launch {
            viewState.showStageThree()
        }
    }

    fun startStageFour() {
        presenterScope.launch {
            viewState.showStageFour()
        }
    }

    fun startStageFive() {
        presenterScope.launch {
            viewState.showStageFive()
        }
    }

    fun startStageSix() {
        presenterScope.launch {
            viewState.showStageSix()
        }
    }

    fun startStageSeven() {
        presenterScope.launch {
            viewState.showStageSeven()
        }
    }

    fun startStageEight() {
        presenterScope.launch {
            viewState.showStageEight()
        }
    }

    fun startStageNine() {
        presenterScope.launch {
            viewState.showStageNine()
        }
    }

}
