package com.server.auditor.ssh.client.contracts

import com.server.auditor.ssh.client.contracts.portforwardingwizard.CommandViewState

/**
 * Moxy view state of SyncSettingsView: the status, progress, error and button states are kept for a view that
 * attaches later; showing the loading step is one-shot.
 */
class SyncSettingsViewState : CommandViewState<SyncSettingsView>(), SyncSettingsView {
    override fun showLoading() = once("showLoading") { it.showLoading() }
    override fun setSyncEnabled(enabled: Boolean) = state("syncEnabled") { it.setSyncEnabled(enabled) }
    override fun showEmptyState() = state("status") { it.showEmptyState() }
    override fun hideLoading() = state("hideLoading") { it.hideLoading() }
    override fun setProgressVisible(visible: Boolean) = state("progress") { it.setProgressVisible(visible) }
    override fun setButtonsEnabled(enabled: Boolean) = state("buttonsEnabled") { it.setButtonsEnabled(enabled) }
    override fun showSuccess() = state("status") { it.showSuccess() }
    override fun setErrorVisible(visible: Boolean) = state("errorVisible") { it.setErrorVisible(visible) }
    override fun showNoConnection() = state("status") { it.showNoConnection() }
}
