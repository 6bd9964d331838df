/*
 * Presents the team vault promotion step of team presence setup. It holds the vault id it was
 * given and a random request id made once per instance. On first view attach it sets up the view
 * and reports a screen-shown event, and startTeamVaultPromotion passes both ids to the view.
 */
package com.server.auditor.ssh.client.presenters

import analytics.Analytics
import com.server.auditor.ssh.client.contracts.team.TeamPresenceSetupTeamVaultPromotionView
import java.util.UUID
import kotlinx.coroutines.launch
import moxy.MvpPresenter
import moxy.presenterScope

/**
 * Presenter for presence team vault promotion setup
 */

class TeamPresenceSetupTeamVaultPromotionPresenter(private val vaultId: Int) :
    MvpPresenter<TeamPresenceSetupTeamVaultPromotionView>() {

    private val analytics: Analytics = Analytics.getInstance()
    /**
     * Generated once at construction, so every startTeamVaultPromotion call from this presenter
     * sends the same id.
     */
    private val requestId: String = UUID.randomUUID().toString()

    fun onPromotionSetupPrepared() {
        // Nothing to do
    }

    /**
     * Show navigation to team presence screen
     */
    fun showLoading() {
        presenterScope.launch {
            viewState.navigateToTeamPresenceScreen()
        }
    }

    /**
     * Navigate to promotion screen
     */
    fun startTeamVaultPromotion() {
        presenterScope.launch {
            viewState.startTeamVaultPromotion(vaultId, requestId)
        }
    }

    override fun onFirstViewAttach() {
        super.onFirstViewAttach()
        viewState.initView()
        analytics.reportTeamPresenceScreenShown()
    }
}
