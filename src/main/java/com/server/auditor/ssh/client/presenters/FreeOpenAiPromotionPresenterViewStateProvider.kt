/*
 * Gives Moxy the view state object for FreeOpenAiPromotionPresenter, which receives that
 * presenter's viewState calls.
 */
package com.server.auditor.ssh.client.presenters

import com.server.auditor.ssh.client.contracts.FreeOpenAiPromotionViewState
import moxy.MvpView
import moxy.ViewStateProvider
import moxy.viewstate.MvpViewState

// Moxy resolves this provider by its class name
class `FreeOpenAiPromotionPresenter$$ViewStateProvider` : ViewStateProvider() {
    /**
     * Returns a new FreeOpenAiPromotionViewState each time it is called.
     */
    override fun getViewState(): MvpViewState<out MvpView> {
        return FreeOpenAiPromotionViewState()
    }
}
