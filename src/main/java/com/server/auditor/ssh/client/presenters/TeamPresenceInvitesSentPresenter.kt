/*
 * Presents the sent-invites part of the team presence screen. Loading sent invites sends the view
 * to the team presence screen.
 */
package com.server.auditor.ssh.client.presenters

import analytics.Analytics
import com.server.auditor.ssh.client.contracts.TeamPresenceView
import kotlinx.coroutines.launch
import moxy.MvpPresenter
import moxy.presenterScope

/**
 * Presented of sent invites in team presence presentation screen
 */
class TeamPresenceInvitesSentPresenter() : MvpPresenter<TeamPresenceView>() {

    private val analytics: Analytics = Analytics.getInstance()

    fun onPresenceInvitesCleared() {
        // Nothing to do
    }

    fun loadSentInvites() {
        presenterScope.launch {
            viewState.navigateToTeamPresenceScreen()
        }
    }

    /**
     * Moxy calls this only for the first attached view, so the view is set up and the screen-shown
     * event is reported once per presenter.
     */
    override fun onFirstViewAttach() {
        super.onFirstViewAttach()
        viewState.initView()
        analytics.reportTeamPresenceScreenShown()
    }
}
