/*
 * Builds Navigation component graphs in code. Each flow is a list of FlowScreen entries, and
 * showFlowScreens turns them into fragment destinations, with their actions, inside a
 * NavHostFragment; the first entry is the start destination. The activity looks up the intent's
 * action first in FLOW_SCREENS, then in START_SCREENS, where a single class name becomes a
 * one-screen flow through showFlow. An action found in neither map ends the activity as cancelled.
 * showMessage gives activities of the same base a plain message layout instead of a flow.
 */
package com.server.auditor.ssh.client.navigation

import android.app.Activity
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.core.app.ActivityCompat
import androidx.navigation.NavAction
import androidx.navigation.NavGraph
import androidx.navigation.NavGraphNavigator
import androidx.navigation.fragment.FragmentNavigator
import androidx.navigation.fragment.NavHostFragment
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.SshBaseFragmentActivity

/**
 * Shows a flow of screens, chosen by the intent's action, full screen.
 */
class FragmentNavigationContainerActivity : SshBaseFragmentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Multi-screen flows take precedence when an action is in both maps. A missing action
        // matches neither map, so showFlow receives null and cancels.
        val screens = FLOW_SCREENS[intent.action]
        if (screens != null) {
            showFlowScreens(screens)
        } else {
            showFlow(START_SCREENS[intent.action])
        }
    }

    /**
     * Within one flow each destination id appears once. Separate flows reuse the same ids and
     * classes, since each activity builds only the graph for its own action. For example,
     * biometricKeyFlow starts straight at the editor that biometricKeyGenerationFlow reaches after
     * generation. GENERATE_FIDO2_KEY_FLOW puts its generation screen in front of
     * SSH_KEY_EDITOR_SCREENS, so its action's target, sshKeyEditorScreen, exists in the same
     * graph.
     */
    private companion object {
        /**
         * Each value is a fragment class name that showFlow places under the shared
         * R.id.flow_start id. In the wizard below, the local-rule and dynamic-rule steps share one
         * fragment class and differ only in id and in afterHost. The local rule goes on to
         * destinationHostForLocalRule, while the dynamic rule goes to createRule, so it skips the
         * destination step.
         */
        val START_SCREENS = mapOf(
            "accountFlow" to "com.server.auditor.ssh.client.navigation.account.AccountStartScreen",
            "sshKeyGenerationFlow" to "com.server.auditor.ssh.client.fragments.sshkeys.GenerateSshKeyScreen",
            "keyAttachFlow" to "com.server.auditor.ssh.client.keymanager.SshKeyHostSelectorScreen",
            "snippetPackageEditorFlow" to "com.server.auditor.ssh.client.navigation.SnippetPackageEditorScreen",
            "snippetVariableSetupFlow" to "com.server.auditor.ssh.client.fragments.snippets.SnippetVariableSetup"
        )

        /**
         * The SSH key editor and the paste steps it leads to.
         */
        val SSH_KEY_EDITOR_SCREENS = listOf(
            FlowScreen(
                R.id.sshKeyEditorScreen,
                "com.server.auditor.ssh.client.fragments.sshkeys.SshKeyEditorScreen",
                mapOf(
                    R.id.action_sshKeyEditorScreen_to_sshPrivateKeyPasteScreen to R.id.sshPrivateKeyPasteScreen,
                    R.id.action_sshKeyEditorScreen_to_certificatePasteScreen to R.id.certificatePasteScreen
                )
            ),
            FlowScreen(R.id.sshPrivateKeyPasteScreen, "com.server.auditor.ssh.client.fragments.sshkeys.SshPrivateKeyPasteScreen"),
            FlowScreen(R.id.certificatePasteScreen, "com.server.auditor.ssh.client.keymanager.CertificatePasteScreen")
        )

        /**
         * Flows of more than one screen; the first screen starts the flow.
         */
        val FLOW_SCREENS = mapOf(
            "hostChainFlow" to listOf(
                FlowScreen(
                    R.id.chainCalteRia,
                    "com.server.auditor.ssh.client.navigation.chainhosts.ChainEditor",
                    mapOf(R.id.action_chainCalteRia_to_hostSelection to R.id.hostSelection)
                ),
                FlowScreen(R.id.hostSelection, "com.server.auditor.ssh.client.navigation.HostSelection")
            ),
            "sshKeyFlow" to SSH_KEY_EDITOR_SCREENS,
            "biometricKeyGenerationFlow" to listOf(
                FlowScreen(
                    R.id.generateBiometricKeyScreen,
                    "com.server.auditor.ssh.client.fragments.sshkeys.GenerateBiometricKeyScreen",
                    mapOf(R.id.action_generateBiometricKeyScreen_to_biometricKeyEditorScreen to R.id.biometricKeyEditorScreen)
                ),
                FlowScreen(
                    R.id.biometricKeyEditorScreen,
                    "com.server.auditor.ssh.client.fragments.sshkeys.BiometricKeyEditorScreen",
                    mapOf(R.id.action_biometricKeyEditScreen_to_sshKeyHostSelector to R.id.biometricKeyHostSelector)
                ),
                FlowScreen(R.id.biometricKeyHostSelector, "com.server.auditor.ssh.client.keymanager.SshKeyHostSelectorScreen")
            ),
            "biometricKeyFlow" to listOf(
                FlowScreen(
                    R.id.biometricKeyEditorScreen,
                    "com.server.auditor.ssh.client.fragments.sshkeys.BiometricKeyEditorScreen",
                    mapOf(R.id.action_biometricKeyEditScreen_to_sshKeyHostSelector to R.id.biometricKeyHostSelector)
                ),
                FlowScreen(R.id.biometricKeyHostSelector, "com.server.auditor.ssh.client.keymanager.SshKeyHostSelectorScreen")
            ),
            "GENERATE_FIDO2_KEY_FLOW" to listOf(
                FlowScreen(
                    R.id.generateWebAuthnKey,
                    "com.server.auditor.ssh.client.fragments.GenerateWebAuthnKey",
                    mapOf(R.id.action_generateWebAuthnKey_to_editSshKeyFragment to R.id.sshKeyEditorScreen)
                )
            ) + SSH_KEY_EDITOR_SCREENS,
            "keyExportFlow" to listOf(
                FlowScreen(
                    R.id.sshKeyHostSelector,
                    "com.server.auditor.ssh.client.keymanager.SshKeyHostSelectorScreen",
                    mapOf(R.id.action_sshKeyHostSelector_to_exportSshKeyScreen to R.id.exportSshKeyScreen)
                ),
                FlowScreen(R.id.exportSshKeyScreen, "com.server.auditor.ssh.client.keymanager.ExportSshKeyScreen")
            ),
            "portForwardingWizardFeature" to listOf(
                FlowScreen(
                    R.id.typeSelectionScreen,
                    "$PF_WIZARD.PortForwardingTypeSelector",
                    mapOf(
                        R.id.action_typeSelectionScreen_to_bindAddressForLocalRule to R.id.bindAddressForLocalRule,
                        R.id.action_typeSelectionScreen_to_remoteHostForRemoteRule to R.id.remoteHostForRemoteRule,
                        R.id.action_typeSelectionScreen_to_localPortForDynamicRule to R.id.localPortForDynamicRule,
                        R.id.action_typeSelectionScreen_to_createRule to R.id.createRule
                    )
                ),
                FlowScreen(
                    R.id.bindAddressForLocalRule,
                    "$PF_WIZARD.PortForwardingLocalRuleStep",
                    ruleDataStepActions(R.id.destinationHostForLocalRule)
                ),
                FlowScreen(
                    R.id.localPortForDynamicRule,
                    "$PF_WIZARD.PortForwardingLocalRuleStep",
                    ruleDataStepActions(R.id.createRule)
                ),
                FlowScreen(
                    R.id.remoteHostForRemoteRule,
                    "$PF_WIZARD.PortForwardingRemoteRuleStep",
                    ruleDataStepActions(R.id.destinationHostForRemoteRule)
                ),
                FlowScreen(
                    R.id.destinationHostForLocalRule,
                    "$PF_WIZARD.PortForwardingDestinationLocalRuleStep",
                    mapOf(R.id.action_destinationHost_to_createRule to R.id.createRule)
                ),
                FlowScreen(
                    R.id.destinationHostForRemoteRule,
                    "$PF_WIZARD.PortForwardingDestinationRemoteRuleStep",
                    mapOf(R.id.action_destinationHost_to_createRule to R.id.createRule)
                ),
                ruleEditorScreen(),
                hostSelectorScreen()
            ),
            "portForwardingEditRule" to listOf(ruleEditorScreen(), hostSelectorScreen())
        )
    }
}

/**
 * This is a top-level const, inlined at each use, so it can sit below the companion object whose
 * lists use it.
 */
private const val PF_WIZARD = "com.server.auditor.ssh.client.navigation.portforwardingwizard"

/**
 * A first step of the port forwarding wizard goes on to the host selector, which comes back to it,
 * then to the step after the host, or straight to the rule editor.
 */
private fun ruleDataStepActions(afterHost: Int) = mapOf(
    R.id.action_ruleDataStep_to_hostSelector to R.id.intermediateHostSelector,
    R.id.action_ruleDataStep_to_destinationHost to afterHost,
    R.id.action_ruleDataStep_to_createRule to R.id.createRule
)

/**
 * The wizard and the edit flow both use this; each call builds a new FlowScreen whose one action
 * reaches the same intermediate host selector the wizard steps use.
 */
private fun ruleEditorScreen() = FlowScreen(
    R.id.createRule,
    "com.server.auditor.ssh.client.navigation.PortForwardingRuleEditorScreen",
    mapOf(R.id.action_createRule_to_intermediateHostSelector to R.id.intermediateHostSelector)
)

/**
 * It declares no actions, so the graph offers no forward move from it. The rule steps and the
 * editor all reach it under the one id R.id.intermediateHostSelector.
 */
private fun hostSelectorScreen() = FlowScreen(R.id.intermediateHostSelector, "$PF_WIZARD.PortForwardingHostSelector")

/**
 * A screen of a flow: its destination id, its fragment class and the actions (action id to
 * destination id) that lead on from it.
 */
internal class FlowScreen(val id: Int, val className: String, val actions: Map<Int, Int> = emptyMap())

/**
 * Shows the flow that starts with the given screen, which gets the intent's extras as its arguments, in a
 * navigation host that fills the activity. Without a start screen the activity closes as cancelled.
 */
internal fun SshBaseFragmentActivity.showFlow(startScreen: String?) {
    // A known class name becomes a one-screen flow under the fixed R.id.flow_start; null stays
    // null, which makes showFlowScreens cancel.
    showFlowScreens(startScreen?.let { listOf(FlowScreen(R.id.flow_start, it)) })
}

/**
 * Shows the flow of these screens, the first of which starts it with the intent's extras as its
 * arguments. Without screens the activity closes as cancelled.
 */
internal fun SshBaseFragmentActivity.showFlowScreens(screens: List<FlowScreen>?) {
    // Null and an empty list both cancel here, before screens[0] is read further down.
    if (screens.isNullOrEmpty()) {
        setResult(Activity.RESULT_CANCELED)
        finish()
        return
    }
    // The layout must hold R.id.flow_container, and the content is set before the host lookup that
    // needs it.
    setContentView(R.layout.navigation_flow_host)
    // Reuses a NavHostFragment that the fragment manager restored after recreation, so a second
    // host is not stacked. Otherwise a new one is committed with commitNow, so its navController
    // exists on the next line. Making it the primary navigation fragment lets it take system Back
    // for its own back stack.
    val host = supportFragmentManager.findFragmentById(R.id.flow_container) as NavHostFragment?
        ?: NavHostFragment().also {
            supportFragmentManager.beginTransaction()
                .replace(R.id.flow_container, it)
                .setPrimaryNavigationFragment(it)
                .commitNow()
        }
    val navController = host.navController
    val provider = navController.navigatorProvider
    val graph = NavGraph(provider.getNavigator(NavGraphNavigator::class.java))
    for (screen in screens) {
        // Only the class name is stored here, so a name that does not resolve fails when that
        // destination is opened, not while the graph is built.
        graph.addDestination(provider.getNavigator(FragmentNavigator::class.java).createDestination().apply {
            id = screen.id
            setClassName(screen.className)
            // Actions belong to their destination, so one action id can lead to different places.
            // For example, action_ruleDataStep_to_destinationHost reaches
            // destinationHostForLocalRule from bindAddressForLocalRule but createRule from
            // localPortForDynamicRule.
            for ((actionId, destinationId) in screen.actions) {
                putAction(actionId, NavAction(destinationId))
            }
        })
    }
    // The first screen in the list is the start; the order of the others does not matter.
    graph.setStartDestination(screens[0].id)
    // The intent's extras become the start destination's arguments. The NavActions built above
    // carry no default arguments.
    navController.setGraph(graph, intent.extras)
}

/**
 * Shows a short message with a close button and, when given, a button for the one action it offers.
 * Closing leaves the activity as cancelled.
 */
internal fun SshBaseFragmentActivity.showMessage(title: Int, message: Int, actionText: Int? = null, action: (() -> Unit)? = null) {
    // Replaces the activity's content with the message layout, which must hold the four ids looked
    // up below; requireViewById throws if any one is missing.
    setContentView(R.layout.flow_message)
    ActivityCompat.requireViewById<TextView>(this, R.id.flow_message_title).setText(title)
    ActivityCompat.requireViewById<TextView>(this, R.id.flow_message_text).setText(message)
    val actionButton = ActivityCompat.requireViewById<Button>(this, R.id.flow_message_action)
    // The button needs both a text and a callback; with either missing it is hidden. The button
    // does not finish the activity, so the callback decides what follows.
    if (actionText != null && action != null) {
        actionButton.setText(actionText)
        actionButton.setOnClickListener { action() }
    } else {
        actionButton.visibility = View.GONE
    }
    // Closing always reports RESULT_CANCELED, whether or not the action button was used.
    ActivityCompat.requireViewById<Button>(this, R.id.flow_message_close).setOnClickListener {
        setResult(Activity.RESULT_CANCELED)
        finish()
    }
}
