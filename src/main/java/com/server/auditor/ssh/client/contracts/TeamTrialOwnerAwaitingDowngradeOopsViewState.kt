package com.server.auditor.ssh.client.contracts

import com.server.auditor.ssh.client.contracts.portforwardingwizard.CommandViewState

/**
 * The commands of the team trial owner's "oops" screen while the downgrade is awaited.
 */
class TeamTrialOwnerAwaitingDowngradeOopsViewState : CommandViewState<ConfirmationView>(), ConfirmationView {
    override fun hideProgress() = state("state") { it.hideProgress() }
    override fun showContent() = state("state") { it.showContent() }
    override fun showRetry() = state("state") { it.showRetry() }
    override fun showEmptyState() = state("state") { it.showEmptyState() }
    override fun showError() = state("state") { it.showError() }
    override fun closeScreen() = once("closeScreen") { it.closeScreen() }
}
