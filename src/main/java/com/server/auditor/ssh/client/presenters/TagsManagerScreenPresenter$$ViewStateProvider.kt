/*
 * Supplies the Moxy view state for the tags manager presenter by returning a new TagViewState on
 * each getViewState call.
 */
package com.server.auditor.ssh.client.presenters

import com.server.auditor.ssh.client.contracts.TagViewState
import moxy.MvpView
import moxy.ViewStateProvider
import moxy.viewstate.MvpViewState

/**
 * Initialization provider of tags screen view state
 */
class `TagsManagerScreenPresenter$$ViewStateProvider` : ViewStateProvider() {
    override fun getViewState(): MvpViewState<out MvpView> = TagViewState()
}
