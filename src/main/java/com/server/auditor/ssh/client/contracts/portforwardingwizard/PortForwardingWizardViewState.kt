/*
 * Implements the wizard's first-screen view by wrapping each call in a ViewCommand and passing it
 * to Moxy's command list before calling the attached views. It repeats the execute routine of
 * CommandViewState but chooses each strategy directly. Rule type calls use a shared tag with
 * AddToEndSingleTagStrategy, and setup and vault calls use AddToEndSingleStrategy. Vault
 * selection, the sheet, navigation, help, refresh and closing are one-shot.
 */
package com.server.auditor.ssh.client.contracts.portforwardingwizard

import com.server.auditor.ssh.client.models.TypedEntityIdentifier
import moxy.viewstate.MvpViewState
import moxy.viewstate.ViewCommand
import moxy.viewstate.strategy.AddToEndSingleStrategy
import moxy.viewstate.strategy.AddToEndSingleTagStrategy
import moxy.viewstate.strategy.OneExecutionStateStrategy
import moxy.viewstate.strategy.StateStrategy
import ui.Vault

/**
 * Keeps the commands for a detached view and replays them on attach, each by its strategy. The
 * three rule type commands share one tag, so only the last shown type is replayed.
 */
class PortForwardingWizardViewState : MvpViewState<PortForwardingWizardView>(), PortForwardingWizardView {

    /**
     * Builds a command whose apply reruns the same action, so a replay to a later view does
     * exactly what the direct call did. beforeApply comes first so the command is stored even when
     * no view is attached, and the early return leaves one-shot commands queued.
     */
    private fun execute(
        tag: String,
        strategy: Class<out StateStrategy>,
        action: (PortForwardingWizardView) -> Unit
    ) {
        val command = object : ViewCommand<PortForwardingWizardView>(tag, strategy) {
            override fun apply(view: PortForwardingWizardView) = action(view)
        }
        viewCommands.beforeApply(command)
        if (hasNotView()) return
        for (view in views) {
            action(view)
        }
        viewCommands.afterApply(command)
    }

    override fun initView() =
        execute("initView", AddToEndSingleStrategy::class.java) { it.initView() }

    /**
     * All three rule type calls use RULE_TYPE_TAG with the tag strategy, which removes the earlier
     * command with that tag. Picking remote after local therefore keeps only the remote call.
     */
    override fun showLocalRuleType() =
        execute(RULE_TYPE_TAG, AddToEndSingleTagStrategy::class.java) { it.showLocalRuleType() }

    override fun showRemoteRuleType() =
        execute(RULE_TYPE_TAG, AddToEndSingleTagStrategy::class.java) { it.showRemoteRuleType() }

    override fun showDynamicRuleType() =
        execute(RULE_TYPE_TAG, AddToEndSingleTagStrategy::class.java) { it.showDynamicRuleType() }

    override fun showVaults(vaults: List<Vault>) =
        execute("showVaults", AddToEndSingleStrategy::class.java) { it.showVaults(vaults) }

    override fun selectVault(vaultId: Long?) =
        execute("selectVault", AddToEndSingleStrategy::class.java) { it.selectVault(vaultId) }

    /**
     * onVaultSelected is one-shot: a selection reported while no view is attached waits for the
     * next view and is then removed.
     */
    override fun onVaultSelected(nextSelectedVaultId: Long?) =
        execute("onVaultSelected", OneExecutionStateStrategy::class.java) { it.onVaultSelected(nextSelectedVaultId) }

    override fun showVaultSelectorBottomSheet(vaultId: Long?) =
        execute("showVaultSelectorBottomSheet", OneExecutionStateStrategy::class.java) {
            it.showVaultSelectorBottomSheet(vaultId)
        }

    override fun navigateToLocalRuleWizard() =
        execute("navigateToLocalRuleWizard", OneExecutionStateStrategy::class.java) { it.navigateToLocalRuleWizard() }

    override fun navigateToRemoteRuleWizard() =
        execute("navigateToRemoteRuleWizard", OneExecutionStateStrategy::class.java) { it.navigateToRemoteRuleWizard() }

    override fun navigateToDynamicRuleWizard() =
        execute("navigateToDynamicRuleWizard", OneExecutionStateStrategy::class.java) { it.navigateToDynamicRuleWizard() }

    override fun navigateToCreateRule(ruleType: Int) =
        execute("navigateToCreateRule", OneExecutionStateStrategy::class.java) { it.navigateToCreateRule(ruleType) }

    override fun openSetupTeamVaultFlow(
        typedEntityToShareIdentifiers: List<TypedEntityIdentifier>,
        analyticsFunnelId: String
    ) = execute("openSetupTeamVaultFlow", OneExecutionStateStrategy::class.java) {
        it.openSetupTeamVaultFlow(typedEntityToShareIdentifiers, analyticsFunnelId)
    }

    override fun openHelpLink() =
        execute("openHelpLink", OneExecutionStateStrategy::class.java) { it.openHelpLink() }

    /**
     * refresh is one-shot, so a recreated view is not refreshed again by replay.
     */
    override fun refresh() =
        execute("refresh", OneExecutionStateStrategy::class.java) { it.refresh() }

    override fun closeScreen() =
        execute("closeScreen", OneExecutionStateStrategy::class.java) { it.closeScreen() }

    private companion object {
        const val RULE_TYPE_TAG = "ruleType"
    }
}
