package com.server.auditor.ssh.client.presenters.portforwardingwizard

import com.server.auditor.ssh.client.contracts.portforwardingwizard.PortForwardingWizardView
import moxy.MvpPresenter
import selection.ConflictItem
import vault.VaultRepository
import java.util.UUID

/**
 * Drives the rule type screen of the wizard. The tab position is the rule type: local 0,
 * remote 1, dynamic 2. Next walks through the wizard steps of the type, confirm goes straight to
 * the rule form.
 */
class PortForwardingTypeSelectorPresenter : MvpPresenter<PortForwardingWizardView>() {

    override fun onFirstViewAttach() {
        super.onFirstViewAttach()
        viewState.initView()
    }

    fun onViewInitialized() {
        viewState.showVaults(VaultRepository.getContainers().filter { !it.isDeleted })
        viewState.showLocalRuleType()
    }

    fun onTabSelected(position: Int) {
        when (position) {
            REMOTE -> viewState.showRemoteRuleType()
            DYNAMIC -> viewState.showDynamicRuleType()
            else -> viewState.showLocalRuleType()
        }
    }

    fun onNextButtonClicked(position: Int) {
        when (position) {
            REMOTE -> viewState.navigateToRemoteRuleWizard()
            DYNAMIC -> viewState.navigateToDynamicRuleWizard()
            else -> viewState.navigateToLocalRuleWizard()
        }
    }

    fun onConfirmButtonClicked(position: Int) {
        viewState.navigateToCreateRule(position)
    }

    fun onBackPressed() {
        viewState.closeScreen()
    }

    fun onLearnMoreClicked() {
        viewState.openHelpLink()
    }

    fun onVaultSelectorClicked(vaultId: Long?) {
        viewState.showVaultSelectorBottomSheet(vaultId)
    }

    fun onVaultFlowDataSelected(vaultFlowData: ConflictItem) {
        viewState.onVaultSelected(vaultFlowData.encryptedWith)
        viewState.selectVault(vaultFlowData.encryptedWith)
    }

    /**
     * The rule does not exist yet, so the team vault flow starts with nothing to move.
     */
    fun onSetupTeamVaultClicked() {
        viewState.openSetupTeamVaultFlow(emptyList(), UUID.randomUUID().toString())
    }

    private companion object {
        const val REMOTE = 1
        const val DYNAMIC = 2
    }
}
