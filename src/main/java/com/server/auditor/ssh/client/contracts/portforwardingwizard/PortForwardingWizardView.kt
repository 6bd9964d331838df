/*
 * Declares the calls the presenter makes on the wizard's first screen. They show the rule type and
 * the vaults, open the vault selector sheet, and navigate to each rule type's next step or to rule
 * creation by an int type. Further calls open the team vault setup flow and the help link, refresh
 * the screen and close it.
 */
package com.server.auditor.ssh.client.contracts.portforwardingwizard

import com.server.auditor.ssh.client.models.TypedEntityIdentifier
import moxy.MvpView
import ui.Vault

/**
 * First screen of the port forwarding wizard: the rule type and the vault of the new rule.
 */
interface PortForwardingWizardView : MvpView {
    fun initView()

    fun showLocalRuleType()

    fun showRemoteRuleType()

    fun showDynamicRuleType()

    fun showVaults(vaults: List<Vault>)

    fun selectVault(vaultId: Long?)

    fun onVaultSelected(nextSelectedVaultId: Long?)

    fun showVaultSelectorBottomSheet(vaultId: Long?)

    fun navigateToLocalRuleWizard()

    fun navigateToRemoteRuleWizard()

    fun navigateToDynamicRuleWizard()

    fun navigateToCreateRule(ruleType: Int)

    fun openSetupTeamVaultFlow(typedEntityToShareIdentifiers: List<TypedEntityIdentifier>, analyticsFunnelId: String)

    fun openHelpLink()

    fun refresh()

    fun closeScreen()
}
