/*
 * Keeps the rule's fields as text mirrored from the view, seeded from the wizard data, and reruns
 * validate after each change that decides whether the rule can be saved. Label and bind address
 * are optional and skip that check. Saving builds a RuleDBModel, which takes ids and sharing from
 * the stored rule when editing. The model is then posted or put on the IO dispatcher. The vault
 * picked in the sheet goes into the saved rule and into the data handed to the host selector,
 * whose pick comes back through onIntermediateHostSelected.
 */
package com.server.auditor.ssh.client.presenters.portforwardingwizard

import android.os.Bundle
import app.di.DependencyContainer
import app.history.PortValidator
import app.history.ProxyAddressValidator
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.contracts.portforwardingwizard.PortForwardingRuleContract
import com.server.auditor.ssh.client.database.models.RuleDBModel
import com.server.auditor.ssh.client.help.ConnectionInfo
import com.server.auditor.ssh.client.navigation.portforwardingwizard.PortForwardingWizardData
import conflicts.ConflictsArgFactory
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import moxy.MvpPresenter
import moxy.presenterScope
import selection.ConflictItem
import java.util.UUID

/**
 * Creates or edits a port forwarding rule from what the wizard gathered: type, label, listening
 * port and bind address, destination address and port (not for a dynamic rule), the host it runs
 * over and its vault. Ports are checked with PortValidator, from 1 on; the destination address
 * with ProxyAddressValidator. Save is enabled while everything required is in and valid; a field
 * shows its error once it holds something invalid, or is emptied again. The rule is stored
 * through PFRulesApiAdapter.
 */
class PortForwardingCreateRulePresenter(
    private val wizardData: PortForwardingWizardData
) : MvpPresenter<PortForwardingRuleContract>() {

    private val portValidator = PortValidator()
    private val addressValidator = ProxyAddressValidator()

    private var type = wizardData.portForwardingType
    private var label = wizardData.ruleLabel.orEmpty()
    /**
     * Ports are kept as text so that an invalid entry can be shown and checked; a null port from
     * the wizard becomes an empty field.
     */
    private var localPort = wizardData.localPortNumber?.toString().orEmpty()
    private var bindAddress = wizardData.bindAddress.orEmpty()
    private var destinationAddress = wizardData.destinationAddress.orEmpty()
    private var destinationPort = wizardData.destinationPortNumber?.toString().orEmpty()
    /**
     * The intermediate host's local id; null until one is picked, which keeps Save disabled.
     */
    private var hostId = wizardData.intermediateHostId
    private var targetEncryptedWith = wizardData.targetEncryptedWith
    /**
     * Set when a save starts and cleared when the conflicts flow reports it unresolved; while set,
     * a second save is blocked and Save stays disabled.
     */
    private var saving = false

    /**
     * Fields that held text once: emptying them shows that they are required.
     */
    private val touched = mutableSetOf<String>()

    override fun onFirstViewAttach() {
        super.onFirstViewAttach()
        viewState.initView()
        viewState.setScreenTitle(
            if (wizardData.openToEditExistRule) R.string.edit_rule_title else R.string.create_rule_title
        )
        // A rule the wizard walked through keeps the type picked at its start.
        viewState.setTypeTabsVisible(wizardData.openToEditExistRule || !wizardData.ruleCreatedByWizard)
        viewState.selectTab(type)
        showTypeViews()
        viewState.setDescriptionVisible(false)
        viewState.setLabel(label)
        viewState.setLocalPort(localPort)
        viewState.setBindAddress(bindAddress)
        viewState.setDestinationAddress(destinationAddress)
        viewState.setDestinationPort(destinationPort)
        showHost()
        viewState.updateVaultSelector(targetEncryptedWith, true)
        // Runs once the fields are set, so Save starts enabled only for a complete rule, as when
        // editing one.
        validate()
    }

    fun onTabSelected(position: Int) {
        // Picking the tab already shown changes nothing.
        if (position == type) return
        type = position
        showTypeViews()
        validate()
    }

    fun onDescriptionClicked(isDescriptionVisible: Boolean, selectedTab: Int) {
        viewState.setDescriptionVisible(!isDescriptionVisible)
    }

    fun onLabelChanged(text: String) {
        label = text
    }

    fun onLocalPortChanged(text: String) {
        // touch records the field before validate runs, so typing 8080 and then clearing it turns
        // the hidden MISSING state into a shown required_field error.
        localPort = touch(FIELD_LOCAL_PORT, text)
        validate()
    }

    fun onBindAddressChanged(text: String) {
        // Bind address is optional and not checked here, so only the stored text changes.
        bindAddress = text
    }

    fun onDestinationAddressChanged(text: String) {
        destinationAddress = touch(FIELD_DESTINATION_ADDRESS, text)
        validate()
    }

    fun onDestinationPortChanged(text: String) {
        destinationPort = touch(FIELD_DESTINATION_PORT, text)
        validate()
    }

    fun onIntermediateHostClicked() {
        // Hands over a snapshot of the unsaved edits with the ports parsed; a port such as "80x"
        // goes as null.
        viewState.openIntermediateHostSelector(currentWizardData())
    }

    /**
     * The host selector hands back the picked host's local id under "selectedHostId".
     */
    fun onIntermediateHostSelected(bundle: Bundle) {
        // -1 is the default when the key is absent, so a missing id leaves no host selected.
        hostId = bundle.getLong("selectedHostId", -1L).takeIf { it != -1L }
        showHost()
        validate()
    }

    fun onIntermediateHostCleared() {
        hostId = null
        viewState.setHostHintVisible(true)
        validate()
    }

    fun onVaultSelectorClicked() {
        viewState.showEditorVaultSheet(
            ConflictsArgFactory.createSelectorArgs(targetEncryptedWith, "Move").copy(isEditor = true)
        )
    }

    /**
     * The rule goes to the picked vault when saved; a host of another vault no longer fits it.
     */
    fun onVaultFlowPrimaryAction(vaultFlowData: ConflictItem) {
        targetEncryptedWith = vaultFlowData.encryptedWith
        viewState.onEditorSheetVaultPicked(targetEncryptedWith)
        viewState.onVaultChanged(targetEncryptedWith)
        val host = hostId?.let { DependencyContainer.getInstance().hostsRepository.getHostById(it) }
        // Compares the host's vault with the new target; a host from another vault is cleared in
        // the view.
        if (host != null && host.encryptedWith != targetEncryptedWith) {
            viewState.clearIntermediateHost()
        }
    }

    fun onVaultFlowSecondaryAction(vaultFlowData: ConflictItem) {
        onVaultFlowPrimaryAction(vaultFlowData)
    }

    fun onVaultSheetCancelled() {
        // Cancelling puts the selector back on the vault already kept, as a finished vault flow
        // does.
        viewState.updateVaultSelector(targetEncryptedWith, true)
    }

    /**
     * Only a stored rule can be taken along into a new team vault.
     */
    fun onCreateVaultRequested() {
        val rule = storedRule() ?: return
        // A new random UUID is made on each request.
        viewState.openSetupTeamVault(rule, UUID.randomUUID().toString())
    }

    fun onVaultFlowResult(resultCode: Int) {
        viewState.updateVaultSelector(targetEncryptedWith, true)
    }

    fun onConflictsResolved() {
        viewState.finishWithSuccess()
    }

    fun onConflictsNotResolved() {
        // Clearing saving and running validate again lets Save be pressed again after the
        // conflicts were not resolved.
        saving = false
        viewState.setProgressVisible(false)
        validate()
    }

    fun onBackPressed() {
        viewState.navigateBack()
    }

    fun onSaveClicked() {
        // validate also refreshes the field errors, so pressing Save on an incomplete rule only
        // shows what is wrong.
        if (saving || !validate()) return
        saving = true
        viewState.setSaveEnabled(false)
        viewState.setProgressVisible(true)
        // The rule is built from the fields as they are now, before the coroutine starts.
        val rule = buildRule()
        presenterScope.launch {
            withContext(Dispatchers.IO) {
                val apiAdapter = DependencyContainer.getInstance().pfRulesApiAdapter
                // A positive database id, copied from the stored rule when editing, selects an
                // update; otherwise the rule is posted.
                if (rule.idInDatabase > 0) apiAdapter.putItem(rule) else apiAdapter.postItem(rule)
            }
            // Runs once the IO block returns, in presenterScope's own context.
            viewState.setProgressVisible(false)
            viewState.onRuleSaved()
        }
    }

    /**
     * Only reached after validate passed, so the trimmed ports parse with toInt. For a dynamic
     * rule the destination stays null whatever was typed: type 2 with localPort " 1080 " gives
     * "Dynamic Rule", 1080, null and null.
     */
    private fun buildRule(): RuleDBModel {
        val isDynamic = type == DYNAMIC
        val rule = RuleDBModel(
            label.trim().ifEmpty { null },
            TYPES[type],
            bindAddress.trim().ifEmpty { null },
            localPort.trim().toInt(),
            if (isDynamic) null else destinationAddress.trim(),
            if (isDynamic) null else destinationPort.trim().toInt(),
            hostId
        )
        // When editing, the stored row's ids, update time and sharing flag are carried over, so
        // the saved rule refers to that row.
        val stored = storedRule()
        if (stored != null) {
            rule.idInDatabase = stored.idInDatabase
            rule.idOnServer = stored.idOnServer
            rule.updatedAtTime = stored.updatedAtTime
            rule.isShared = stored.isShared
        }
        // The vault always comes from the selector, even when editing a rule stored in another
        // vault.
        rule.encryptedWith = targetEncryptedWith
        return rule
    }

    private fun storedRule(): RuleDBModel? =
        if (wizardData.idOfExistRule > 0) {
            DependencyContainer.getInstance().pfRulesDbAdapter.getItemByLocalId(wizardData.idOfExistRule)
        } else {
            null
        }

    /**
     * Shows each field's error and enables Save when the rule can be stored.
     */
    private fun validate(): Boolean {
        val localPortError = portError(FIELD_LOCAL_PORT, localPort)
        // MISSING is compared by identity and hidden, so an untouched empty field counts as
        // invalid without showing an error.
        viewState.showLocalPortError(localPortError.takeIf { it !== MISSING })
        var isValid = localPortError == null
        if (type != DYNAMIC) {
            val addressError = addressError(destinationAddress)
            viewState.showDestinationAddressError(addressError.takeIf { it !== MISSING })
            val portError = portError(FIELD_DESTINATION_PORT, destinationPort)
            viewState.showDestinationPortError(portError.takeIf { it !== MISSING })
            isValid = isValid && addressError == null && portError == null
        } else {
            // A dynamic rule has no destination, so both errors are cleared and neither field
            // counts.
            viewState.showDestinationAddressError(null)
            viewState.showDestinationPortError(null)
        }
        val host = hostId?.let { DependencyContainer.getInstance().hostsRepository.getHostById(it) }
        // The error shows only for an id whose host is no longer found; with no host picked, Save
        // is simply disabled.
        viewState.showIntermediateHostError(
            if (hostId != null && host == null) ConnectionInfo.MessageResId(R.string.required_field) else null
        )
        isValid = isValid && host != null
        // While a save runs, Save stays off even when every field is valid.
        viewState.setSaveEnabled(isValid && !saving)
        return isValid
    }

    /**
     * null when the port is valid; MISSING when it is empty and was never filled in.
     */
    private fun portError(field: String, text: String): ConnectionInfo? {
        if (text.isBlank()) return requiredError(field)
        // Text that is not a whole number, such as "80a", fails before the validator runs.
        val port = text.trim().toIntOrNull() ?: return ConnectionInfo.MessageResId(R.string.error_incorrect_port)
        val result = portValidator.validatePort(port)
        return when {
            !result.isValid -> result.message
            // Checked after the validator, so 0 gets its own message if the validator lets it
            // through.
            port == 0 -> ConnectionInfo.MessageResId(R.string.rule_creation_port_zero)
            else -> null
        }
    }

    private fun addressError(text: String): ConnectionInfo? {
        if (text.isBlank()) return requiredError(FIELD_DESTINATION_ADDRESS)
        val result = addressValidator.validateProxyAddress(text.trim())
        return if (result.isValid) null else result.message
    }

    /**
     * A field is marked only through touch and stays marked, so MISSING is returned only before
     * any text was typed.
     */
    private fun requiredError(field: String): ConnectionInfo =
        if (field in touched) ConnectionInfo.MessageResId(R.string.required_field) else MISSING

    private fun touch(field: String, text: String): String {
        // Blank text never marks a field, and nothing unmarks one.
        if (text.isNotBlank()) touched.add(field)
        return text
    }

    private fun showTypeViews() {
        // Position 0, and any value not listed, falls to the local views.
        when (type) {
            REMOTE -> viewState.showRemoteRuleViews()
            DYNAMIC -> viewState.showDynamicRuleViews()
            else -> viewState.showLocalRuleViews()
        }
    }

    private fun showHost() {
        val host = hostId?.let { DependencyContainer.getInstance().hostsRepository.getHostById(it) }
        // An id with no host found shows an empty name and the hint.
        viewState.setIntermediateHost(host?.headerText.orEmpty())
        viewState.setHostHintVisible(host == null)
    }

    private fun currentWizardData() = PortForwardingWizardData(
        type,
        wizardData.idOfExistRule,
        label,
        localPort.trim().toIntOrNull(),
        bindAddress,
        hostId,
        destinationAddress,
        destinationPort.trim().toIntOrNull(),
        wizardData.openToEditExistRule,
        wizardData.initialEncryptedWith,
        targetEncryptedWith,
        wizardData.ruleCreatedByWizard
    )

    private companion object {
        // Tab positions; 0 is the local rule.
        const val REMOTE = 1
        const val DYNAMIC = 2

        /**
         * The stored type of each tab position, as PortForwardingTypeSelector.typeIndex reads it.
         */
        val TYPES = arrayOf("Local Rule", "Remote Rule", "Dynamic Rule")

        // Keys for touched; only the three required fields are tracked.
        const val FIELD_LOCAL_PORT = "localPort"
        const val FIELD_DESTINATION_ADDRESS = "destinationAddress"
        const val FIELD_DESTINATION_PORT = "destinationPort"

        /** A required field that is still empty: not valid, but no error shown yet. */
        val MISSING: ConnectionInfo = ConnectionInfo.ErrorMessage("")
    }
}
