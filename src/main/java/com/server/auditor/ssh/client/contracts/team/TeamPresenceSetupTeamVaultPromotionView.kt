package com.server.auditor.ssh.client.contracts.team

import moxy.MvpView

/**
 * The team presence screen's promotion of a team vault: its start opens the vault's setup.
 */
interface TeamPresenceSetupTeamVaultPromotionView : MvpView {
    fun initView()
    fun navigateToTeamPresenceScreen()
    fun startTeamVaultPromotion(vaultId: Int, requestId: String)
}
