/*
 * Gives Moxy a fresh SurveyViewState2 as the command-recording view state behind
 * ManageDevicesSurveyPresenter's SurveyView.
 */
package com.server.auditor.ssh.client.presenters

import com.server.auditor.ssh.client.contracts.SurveyViewState2
import moxy.MvpView
import moxy.ViewStateProvider
import moxy.viewstate.MvpViewState

class `ManageDevicesSurveyPresenter$$ViewStateProvider` : ViewStateProvider() {

    override fun getViewState(): MvpViewState<out MvpView> = SurveyViewState2()

}
