/*
 * Supplies Moxy with a new MultikeyInfoViewState, which records commands sent to MultikeyInfoView
 * and replays them to views attached later.
 */
package com.server.auditor.ssh.client.presenters

import com.server.auditor.ssh.client.contracts.MultikeyInfoViewState
import moxy.MvpView
import moxy.ViewStateProvider
import moxy.viewstate.MvpViewState

class `MultikeyPromotionPresenter$$ViewStateProvider` : ViewStateProvider() {

    override fun getViewState(): MvpViewState<out MvpView> = MultikeyInfoViewState()

}
