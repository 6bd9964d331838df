/*
 * Gives Moxy the view state for the survey presenter, returning a new IntroductoryOfferViewState
 * on each call.
 */
package com.server.auditor.ssh.client.presenters

import com.server.auditor.ssh.client.contracts.IntroductoryOfferViewState

import moxy.MvpView
import moxy.ViewStateProvider
import moxy.viewstate.MvpViewState

open class `IntroductoryOfferSurveyScreenPresenter$$ViewStateProvider`: ViewStateProvider() {
    override fun getViewState(): MvpViewState<out MvpView> = IntroductoryOfferViewState()
}
