/*
 * Declares the rule editor's view contract and the view state that decides what a recreated view
 * gets back. Layout, validation and vault list calls use state, one slot per tag, so only the
 * newest call of each tag is replayed. Field values, vault sheet events, the conflict screens and
 * navigation use once and are dropped after their first delivery. Three tags are shared: the rule
 * type layouts, the selected vault, and the intermediate host, which pairs two one-shot calls.
 */
package com.server.auditor.ssh.client.contracts.portforwardingwizard

import com.server.auditor.ssh.client.database.models.RuleDBModel
import com.server.auditor.ssh.client.help.ConnectionInfo
import com.server.auditor.ssh.client.navigation.portforwardingwizard.PortForwardingWizardData
import com.server.auditor.ssh.client.vaults.conflicts.ConflictsArgData
import com.server.auditor.ssh.client.vaults.conflicts.SourceEntitiesArgData
import moxy.MvpView
import selection.ConflictItem
import ui.Vault

/**
 * The rule editor: type tabs, label, ports, addresses, the host the rule runs over and its vault.
 * An error of null clears the field's error. The fields are filled once; after that they keep what
 * the user typed.
 */
interface PortForwardingRuleContract : MvpView {
    fun initView()

    fun setScreenTitle(labelStringResId: Int)

    fun setTypeTabsVisible(isVisible: Boolean)

    fun selectTab(selectedTab: Int)

    fun showLocalRuleViews()

    fun showRemoteRuleViews()

    fun showDynamicRuleViews()

    fun setDescriptionVisible(isVisible: Boolean)

    fun setLabel(label: String)

    fun setLocalPort(portValue: String)

    fun setBindAddress(bindAddress: String)

    fun setDestinationAddress(destinationAddress: String)

    fun setDestinationPort(destinationPortValue: String)

    fun setIntermediateHost(intermediateHostData: String)

    fun setHostHintVisible(isVisible: Boolean)

    fun clearIntermediateHost()

    fun showLabelError(error: ConnectionInfo?)

    fun showLocalPortError(error: ConnectionInfo?)

    fun showDestinationAddressError(error: ConnectionInfo?)

    fun showDestinationPortError(error: ConnectionInfo?)

    fun showIntermediateHostError(error: ConnectionInfo?)

    fun setSaveEnabled(isEnable: Boolean)

    fun setProgressVisible(isVisible: Boolean)

    fun openIntermediateHostSelector(wizardData: PortForwardingWizardData)

    fun setVaults(vaults: List<Vault>)

    fun setSelectedVault(vaultId: Long?)

    fun showSelectedVault(animate: Boolean, selectedVaultId: Long?)

    fun updateVaultSelector(selectedVaultId: Long?, forceSelection: Boolean)

    fun showEditorVaultSheet(vaultFlowData: ConflictItem)

    fun onVaultChanged(vaultId: Long?)

    fun onEditorSheetVaultPicked(vaultId: Long?)

    fun onVaultSheetVaultPicked(vaultId: Long?)

    fun onVaultSheetCancelled()

    fun onVaultSelectorClosed()

    fun onVaultFlowSecondaryAction(vaultFlowData: ConflictItem)

    fun dismissVaultSheets()

    fun openSetupTeamVault(portForwardingRule: RuleDBModel, analyticsFunnelId: String)

    fun openMultikeyPromotion()

    fun showPortForwardingConflicts(
        targetEncryptedWith: Long,
        credentialsMode: String,
        conflictsArgData: Array<ConflictsArgData>,
        sourceEntitiesArgData: Array<SourceEntitiesArgData>,
        vaultWizardId: String
    )

    fun showOrdinaryConflicts(
        targetEncryptedWith: Long,
        credentialsMode: String,
        conflictsArgData: Array<ConflictsArgData>,
        sourceEntitiesArgData: Array<SourceEntitiesArgData>,
        vaultWizardId: String
    )

    fun onRuleSaved()

    fun finishWithSuccess()

    fun navigateBack()
}

/**
 * Each override picks its tag and strategy through CommandViewState. The tag, not the method name,
 * decides which earlier state call a new one replaces.
 */
class PortForwardingRuleContractViewState : CommandViewState<PortForwardingRuleContract>(), PortForwardingRuleContract {
    override fun initView() = state("initView") { it.initView() }

    override fun setScreenTitle(labelStringResId: Int) = state("setScreenTitle") { it.setScreenTitle(labelStringResId) }

    override fun setTypeTabsVisible(isVisible: Boolean) = state("setTypeTabsVisible") { it.setTypeTabsVisible(isVisible) }

    override fun selectTab(selectedTab: Int) = state("selectTab") { it.selectTab(selectedTab) }

    /**
     * The three rule layouts share the "ruleViews" tag. Switching from local to remote drops the
     * local call, and a recreated view shows only the layout chosen last.
     */
    override fun showLocalRuleViews() = state("ruleViews") { it.showLocalRuleViews() }

    override fun showRemoteRuleViews() = state("ruleViews") { it.showRemoteRuleViews() }

    override fun showDynamicRuleViews() = state("ruleViews") { it.showDynamicRuleViews() }

    override fun setDescriptionVisible(isVisible: Boolean) = state("setDescriptionVisible") { it.setDescriptionVisible(isVisible) }

    /**
     * Field values are one-shot. A call made while no view is attached waits for the next view,
     * and after delivery it is gone, so a recreated view is not sent the value a second time.
     */
    override fun setLabel(label: String) = once("setLabel") { it.setLabel(label) }

    override fun setLocalPort(portValue: String) = once("setLocalPort") { it.setLocalPort(portValue) }

    override fun setBindAddress(bindAddress: String) = once("setBindAddress") { it.setBindAddress(bindAddress) }

    override fun setDestinationAddress(destinationAddress: String) =
        once("setDestinationAddress") { it.setDestinationAddress(destinationAddress) }

    override fun setDestinationPort(destinationPortValue: String) =
        once("setDestinationPort") { it.setDestinationPort(destinationPortValue) }

    /**
     * setIntermediateHost and clearIntermediateHost share a tag, but once does not merge commands
     * by tag. If both are called while no view is attached, both stay queued and are replayed in
     * call order, so the later call takes effect last.
     */
    override fun setIntermediateHost(intermediateHostData: String) =
        once("intermediateHost") { it.setIntermediateHost(intermediateHostData) }

    override fun setHostHintVisible(isVisible: Boolean) = state("setHostHintVisible") { it.setHostHintVisible(isVisible) }

    override fun clearIntermediateHost() = once("intermediateHost") { it.clearIntermediateHost() }

    /**
     * Each field's error has its own tag. Passing null replaces that field's stored error, so a
     * recreated view is replayed the cleared state and not the old message.
     */
    override fun showLabelError(error: ConnectionInfo?) = state("showLabelError") { it.showLabelError(error) }

    override fun showLocalPortError(error: ConnectionInfo?) = state("showLocalPortError") { it.showLocalPortError(error) }

    override fun showDestinationAddressError(error: ConnectionInfo?) =
        state("showDestinationAddressError") { it.showDestinationAddressError(error) }

    override fun showDestinationPortError(error: ConnectionInfo?) =
        state("showDestinationPortError") { it.showDestinationPortError(error) }

    override fun showIntermediateHostError(error: ConnectionInfo?) =
        state("showIntermediateHostError") { it.showIntermediateHostError(error) }

    /**
     * setSaveEnabled and setProgressVisible keep only their latest value, so a recreated view gets
     * the last values that were set.
     */
    override fun setSaveEnabled(isEnable: Boolean) = state("setSaveEnabled") { it.setSaveEnabled(isEnable) }

    override fun setProgressVisible(isVisible: Boolean) = state("setProgressVisible") { it.setProgressVisible(isVisible) }

    /**
     * Opening the host selector is one-shot, so a view that attaches again does not open the
     * selector a second time.
     */
    override fun openIntermediateHostSelector(wizardData: PortForwardingWizardData) =
        once("openIntermediateHostSelector") { it.openIntermediateHostSelector(wizardData) }

    override fun setVaults(vaults: List<Vault>) = state("setVaults") { it.setVaults(vaults) }

    /**
     * setSelectedVault, showSelectedVault and updateVaultSelector share the "selectedVault" tag,
     * so whichever was called last is the only one replayed. A replay of showSelectedVault reuses
     * its stored animate flag.
     */
    override fun setSelectedVault(vaultId: Long?) = state("selectedVault") { it.setSelectedVault(vaultId) }

    override fun showSelectedVault(animate: Boolean, selectedVaultId: Long?) =
        state("selectedVault") { it.showSelectedVault(animate, selectedVaultId) }

    override fun updateVaultSelector(selectedVaultId: Long?, forceSelection: Boolean) =
        state("selectedVault") { it.updateVaultSelector(selectedVaultId, forceSelection) }

    /**
     * The vault sheet calls from here on are one-shot, so a sheet shown or a pick reported once is
     * not repeated when the view is recreated.
     */
    override fun showEditorVaultSheet(vaultFlowData: ConflictItem) =
        once("showEditorVaultSheet") { it.showEditorVaultSheet(vaultFlowData) }

    override fun onVaultChanged(vaultId: Long?) = once("onVaultChanged") { it.onVaultChanged(vaultId) }

    override fun onEditorSheetVaultPicked(vaultId: Long?) = once("onEditorSheetVaultPicked") { it.onEditorSheetVaultPicked(vaultId) }

    override fun onVaultSheetVaultPicked(vaultId: Long?) = once("onVaultSheetVaultPicked") { it.onVaultSheetVaultPicked(vaultId) }

    override fun onVaultSheetCancelled() = once("onVaultSheetCancelled") { it.onVaultSheetCancelled() }

    override fun onVaultSelectorClosed() = once("onVaultSelectorClosed") { it.onVaultSelectorClosed() }

    override fun onVaultFlowSecondaryAction(vaultFlowData: ConflictItem) =
        once("onVaultFlowSecondaryAction") { it.onVaultFlowSecondaryAction(vaultFlowData) }

    /**
     * A dismissal requested while no view is attached stays queued and reaches the next view that
     * attaches.
     */
    override fun dismissVaultSheets() = once("dismissVaultSheets") { it.dismissVaultSheets() }

    override fun openSetupTeamVault(portForwardingRule: RuleDBModel, analyticsFunnelId: String) =
        once("openSetupTeamVault") { it.openSetupTeamVault(portForwardingRule, analyticsFunnelId) }

    override fun openMultikeyPromotion() = once("openMultikeyPromotion") { it.openMultikeyPromotion() }

    /**
     * The lambda captures all five arguments, so a call made while no view is attached is
     * delivered later with the same values.
     */
    override fun showPortForwardingConflicts(
        targetEncryptedWith: Long,
        credentialsMode: String,
        conflictsArgData: Array<ConflictsArgData>,
        sourceEntitiesArgData: Array<SourceEntitiesArgData>,
        vaultWizardId: String
    ) = once("showPortForwardingConflicts") {
        it.showPortForwardingConflicts(targetEncryptedWith, credentialsMode, conflictsArgData, sourceEntitiesArgData, vaultWizardId)
    }

    override fun showOrdinaryConflicts(
        targetEncryptedWith: Long,
        credentialsMode: String,
        conflictsArgData: Array<ConflictsArgData>,
        sourceEntitiesArgData: Array<SourceEntitiesArgData>,
        vaultWizardId: String
    ) = once("showOrdinaryConflicts") {
        it.showOrdinaryConflicts(targetEncryptedWith, credentialsMode, conflictsArgData, sourceEntitiesArgData, vaultWizardId)
    }

    /**
     * onRuleSaved, finishWithSuccess and navigateBack are one-shot, so a view that attaches after
     * the screen has finished does not finish or navigate again.
     */
    override fun onRuleSaved() = once("onRuleSaved") { it.onRuleSaved() }

    override fun finishWithSuccess() = once("finishWithSuccess") { it.finishWithSuccess() }

    override fun navigateBack() = once("navigateBack") { it.navigateBack() }
}
