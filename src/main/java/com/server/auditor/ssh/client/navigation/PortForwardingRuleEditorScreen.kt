/*
 * Runs the screen for creating a port forwarding rule: a form for label, local port, bind address,
 * destination address and port, an intermediate host picked on another screen, a rule-type tab row
 * and a vault selector. The fragment stays passive: each click, text edit and tab change goes to a
 * PortForwardingCreateRulePresenter built from the navigation arguments' wizardData. The presenter
 * answers through the contract methods, which fill fields, set errors and visibility, and start
 * navigation. Other flows (team vault setup, conflict resolution, host selection) start through
 * result launchers or a fragment result, and their outcome goes back to the presenter. The view
 * binding exists only between onCreateView and onDestroyView, and the back callback lives from
 * onAttach to onDetach.
 */
package com.server.auditor.ssh.client.navigation

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.OnBackPressedCallback
import androidx.activity.addCallback
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.core.view.isInvisible
import androidx.core.view.isVisible
import androidx.fragment.app.setFragmentResultListener
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import com.google.android.material.tabs.TabLayout
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.contracts.portforwardingwizard.PortForwardingRuleContract
import com.server.auditor.ssh.client.database.models.RuleDBModel
import com.server.auditor.ssh.client.help.ConnectionInfo
import com.server.auditor.ssh.client.models.TypedEntityIdentifier
import com.server.auditor.ssh.client.navigation.portforwardingwizard.PortForwardingWizardData
import com.server.auditor.ssh.client.presenters.portforwardingwizard.PortForwardingCreateRulePresenter
import com.server.auditor.ssh.client.vaults.conflicts.ConflictsArgData
import com.server.auditor.ssh.client.vaults.conflicts.SourceEntitiesArgData
import com.server.auditor.ssh.client.widget.VaultBottomSheet
import com.server.auditor.ssh.client.widget.VaultSelectionListener
import com.server.auditor.ssh.client.widget.vaultselector.VaultSelectorView
import viewbinding.PortForwardingRuleEditorBinding
import app.di.DependencyContainer
import selection.ConflictItem
import androidx.activity.result.contract.ActivityResultContracts
import lifecycle.repeatOnCreated
import lifecycle.repeatOnStarted
import moxy.MvpAppCompatFragment
import moxy.ktx.moxyPresenter
import vault.VaultSelectorHelper
import ui.Vault

/**
 * Implements the presenter's contract and both vault-selector listener interfaces, so the selector
 * widget and the bottom sheets call straight back into this fragment.
 */
class PortForwardingRuleEditorScreen :
    MvpAppCompatFragment(),
    PortForwardingRuleContract,
    VaultSelectorView.Listener,
    VaultSelectionListener {

    private val args by navArgs<PortForwardingEditArgs>()

    /**
     * Set in onCreateView and cleared in onDestroyView, so the fragment holds no view tree while
     * its view is gone.
     */
    private var _binding: PortForwardingRuleEditorBinding? = null

    /**
     * Throws IllegalStateException when read while _binding is null, so any view update that runs
     * outside the view's lifetime fails loudly instead of touching a stale view.
     */
    private val binding: PortForwardingRuleEditorBinding
        get() = _binding ?: throw IllegalStateException()

    /**
     * Moxy creates the presenter lazily on first use and passes it the wizard data taken from the
     * navigation arguments.
     */
    private val presenter: PortForwardingCreateRulePresenter by moxyPresenter {
        PortForwardingCreateRulePresenter(args.wizardData)
    }

    private var vaultBottomSheet: VaultBottomSheet? = null
    /**
     * Holds the sheet opened by showEditorVaultSheet so that dismissVaultSheets, onVaultChanged
     * and onEditorSheetVaultPicked can reach it later.
     */
    private var editorVaultSheet: VaultBottomSheet? = null
    /**
     * Registered as a property initializer, which satisfies the rule that
     * registerForActivityResult must be called before the fragment is started; results from the
     * team vault setup flow arrive in handleVaultResult.
     */
    private val vaultFlowLauncher: ActivityResultLauncher<Intent> =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            handleVaultResult(result)
        }
    /**
     * Nullable because it is only assigned in onCreate; a launch attempted before that is skipped
     * through the safe call instead of failing.
     */
    private var conflictsLauncher: ActivityResultLauncher<Intent>? = null
    private lateinit var onBackPressedCallback: OnBackPressedCallback

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The callback is tied to this fragment as lifecycle owner, so system back is routed to
        // the presenter the same way as the toolbar back button, not straight to the activity.
        onBackPressedCallback = requireActivity().onBackPressedDispatcher.addCallback(this) {
            presenter.onBackPressed()
        }.also {
            it.isEnabled = true
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        conflictsLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            handleConflictsResult(result)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        super.onCreateView(inflater, container, savedInstanceState)

        _binding = PortForwardingRuleEditorBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    override fun onDetach() {
        super.onDetach()
        // Removes the callback registered in onAttach so a detached fragment no longer takes back
        // presses.
        onBackPressedCallback.remove()
    }

    /**
     * Wires the toolbar, text watchers and tabs; the binding must exist by the time these blocks
     * run, since each one reads it.
     */
    override fun initView() {
        repeatOnCreated {
            setupToolbar()
            setupTextWatchers()
            setupTabs()
        }
    }

    private fun setupToolbar() {
        with(binding) {
            toolbar.title.text = getString(R.string.create_rule_title)
            toolbar.backButton.setOnClickListener {
                presenter.onBackPressed()
            }
            saveButton.setOnClickListener {
                presenter.onSaveClicked()
            }
            // Passes the current visibility of the description images and the selected tab index,
            // so the presenter decides whether to show or hide the description and for which rule
            // type.
            descriptionButton.setOnClickListener {
                presenter.onDescriptionClicked(descriptionImages.isVisible, typeTabLayout.selectedTabPosition)
            }
        }
    }

    private fun setupTextWatchers() {
        with(binding) {
            // The host field is chosen on a separate screen, so it takes a click instead of a text
            // watcher; typed changes to it are not reported to the presenter.
            hostEditText.setOnClickListener {
                presenter.onIntermediateHostClicked()
            }

            // Only afterTextChanged forwards the value; a null Editable becomes an empty string,
            // so the presenter never gets null. The setters below use setText, which also fires
            // this watcher, so a value pushed by the presenter comes back to it as a change.
            labelEditText.addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(s: Editable?) {
                    presenter.onLabelChanged(s?.toString().orEmpty())
                }

                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit
            })

            // Port text goes to the presenter unparsed; validation happens there and returns
            // through showLocalPortError.
            localPortEditText.addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(s: Editable?) {
                    presenter.onLocalPortChanged(s?.toString().orEmpty())
                }

                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit
            })

            bindAddressEditText.addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(s: Editable?) {
                    presenter.onBindAddressChanged(s?.toString().orEmpty())
                }

                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit
            })

            destinationAddressEditText.addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(s: Editable?) {
                    presenter.onDestinationAddressChanged(s?.toString().orEmpty())
                }

                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit
            })

            destinationPortEditText.addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(s: Editable?) {
                    presenter.onDestinationPortChanged(s?.toString().orEmpty())
                }

                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit
            })
        }
    }

    /**
     * Tabs are added in a fixed order, so position 0 is local, 1 is remote and 2 is dynamic; the
     * presenter and selectTab depend on these indices.
     */
    private fun setupTabs() {
        with(binding) {
            typeTabLayout.addTab(typeTabLayout.newTab().setText(R.string.port_forwarding_tab_local))
            typeTabLayout.addTab(typeTabLayout.newTab().setText(R.string.port_forwarding_tab_remote))
            typeTabLayout.addTab(typeTabLayout.newTab().setText(R.string.port_forwarding_tab_dynamic))

            typeTabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
                override fun onTabSelected(tab: TabLayout.Tab) {
                    // Only a new selection reaches the presenter; tapping the tab that is already
                    // selected goes to onTabReselected and does nothing.
                    presenter.onTabSelected(tab.position)
                }

                override fun onTabUnselected(tab: TabLayout.Tab) = Unit
                override fun onTabReselected(tab: TabLayout.Tab) = Unit
            })
        }
    }

    /**
     * Only the result code is forwarded; any data Intent returned by the vault flow is dropped
     * here.
     */
    private fun handleVaultResult(result: ActivityResult) {
        presenter.onVaultFlowResult(result.resultCode)
    }

    private fun handleConflictsResult(result: ActivityResult) {
        // A result code of exactly 1001 counts as resolved; any other code, including the standard
        // cancel code 0, is treated as not resolved.
        if (result.resultCode == 1001) {
            presenter.onConflictsResolved()
            // A full sync starts only after the presenter has been told about the resolution, and
            // only on the resolved path.
            DependencyContainer.getInstance().getSyncServiceHelper().startFullSync()
        } else {
            presenter.onConflictsNotResolved()
        }
    }

    private fun resetScroll() {
        // Scrolls back to the top so that, after a rule-type switch changes which fields are
        // shown, the form starts from its first field.
        binding.scrollView.smoothScrollTo(0, 0)
    }

    // region view interface implementation

    override fun dismissVaultSheets() {
        // Either reference may be null if that sheet was never shown; the safe calls make this a
        // no-op for a missing sheet.
        vaultBottomSheet?.dismiss()
        editorVaultSheet?.dismiss()
    }

    /**
     * A click from the vault selector only asks the presenter; the presenter decides whether to
     * open the team vault flow through openSetupTeamVault.
     */
    override fun onSetupTeamVaultClicked() {
        repeatOnStarted(this) {
            presenter.onCreateVaultRequested()
        }
    }

    override fun openMultikeyPromotion() {
        repeatOnStarted {
            // Started without a result launcher, so nothing from the promotion flow comes back to
            // this screen.
            NavigationPopUpWhenLargeActivity.start(
                requireActivity(),
                NavigationPopUpWhenLargeActivity.NavigationDestination.MultikeyPromotionFlow
            )
        }
    }

    /**
     * Opens the conflict screen through conflictsLauncher, so its outcome reaches
     * handleConflictsResult. It differs from showOrdinaryConflicts only in the action name and the
     * extra ordinaryConflictsResolveMethod.
     */
    override fun showPortForwardingConflicts(
        targetEncryptedWith: Long,
        credentialsMode: String,
        conflictsArgData: Array<ConflictsArgData>,
        sourceEntitiesArgData: Array<SourceEntitiesArgData>,
        vaultWizardId: String
    ) {
        repeatOnStarted {
            val intent = Intent(requireActivity(), NavigationRouterActivity::class.java)
            intent.action = "showPFConflictsScreen"
            intent.putExtra("ordinaryConflictsResolveMethod", "No conflicts")
            intent.putExtra("sourceData", sourceEntitiesArgData)
            intent.putExtra("conflictsData", conflictsArgData)
            intent.putExtra("targetEncryptedWith", targetEncryptedWith)
            intent.putExtra("credentialsMode", credentialsMode)
            // -1L is passed as the drag and drop target, and wayToMove names this editor as the
            // origin; both extras are the same in the ordinary conflicts path.
            intent.putExtra("targetDragAndDropIdArg", -1L)
            intent.putExtra("wizardId", vaultWizardId)
            intent.putExtra("wayToMove", "editor_screen")
            conflictsLauncher?.launch(intent)
        }
    }

    /**
     * Builds the same extras as showPortForwardingConflicts apart from the action and the
     * resolve-method extra; the result also goes to handleConflictsResult.
     */
    override fun showOrdinaryConflicts(
        targetEncryptedWith: Long,
        credentialsMode: String,
        conflictsArgData: Array<ConflictsArgData>,
        sourceEntitiesArgData: Array<SourceEntitiesArgData>,
        vaultWizardId: String
    ) {
        repeatOnStarted {
            val intent = Intent(requireActivity(), NavigationRouterActivity::class.java)
            intent.action = "showOrdinaryConflictsScreen"
            intent.putExtra("sourceData", sourceEntitiesArgData)
            intent.putExtra("conflictsData", conflictsArgData)
            intent.putExtra("targetEncryptedWith", targetEncryptedWith)
            intent.putExtra("credentialsMode", credentialsMode)
            intent.putExtra("targetDragAndDropIdArg", -1L)
            intent.putExtra("wizardId", vaultWizardId)
            intent.putExtra("wayToMove", "editor_screen")
            conflictsLauncher?.launch(intent)
        }
    }

    override fun openIntermediateHostSelector(wizardData: PortForwardingWizardData) {
        repeatOnCreated {
            // The listener is registered before navigating, so the bundle the host selector posts
            // under this key reaches the presenter; registering again for the same key replaces
            // the earlier listener.
            setFragmentResultListener("selectedHostRequestKey") { _, bundle ->
                presenter.onIntermediateHostSelected(bundle)
            }
            // The wizard data travels with the navigation action, so the selector screen receives
            // the rule's current state.
            val action = PortForwardingRuleEditorDirectionsEditorParcelable
                .actionCreateRuleToIntermediateHostSelector(wizardData)
            findNavController().navigate(action)
        }
    }

    override fun clearIntermediateHost() {
        repeatOnCreated {
            // The host field has no text watcher, so clearing its text does not reach the
            // presenter on its own; the explicit call below keeps both in step.
            binding.hostEditText.setText("")
            presenter.onIntermediateHostCleared()
        }
    }

    override fun onRuleSaved() {
        // Skips finishing when the fragment is no longer attached, because finishWithSuccess needs
        // requireActivity.
        if (isAdded) {
            finishWithSuccess()
        }
    }

    override fun finishWithSuccess() {
        repeatOnCreated {
            val activity = requireActivity()
            // Sets RESULT_OK on the host activity before finishing it, so whoever started the
            // activity sees the rule as saved.
            activity.setResult(Activity.RESULT_OK)
            activity.finish()
        }
    }

    override fun navigateBack() {
        repeatOnCreated {
            // navigateUp returns false when there is no destination to go back to in the
            // navigation graph; in that case the whole activity is closed.
            if (!findNavController().navigateUp()) {
                requireActivity().finish()
            }
        }
    }

    /**
     * Primary and secondary sheet actions both pass the ConflictItem to the presenter unchanged;
     * what each action means is decided there.
     */
    override fun onVaultSelected(vaultFlowData: ConflictItem) {
        repeatOnCreated {
            presenter.onVaultFlowPrimaryAction(vaultFlowData)
        }
    }

    override fun onVaultFlowSecondaryAction(vaultFlowData: ConflictItem) {
        repeatOnCreated {
            presenter.onVaultFlowSecondaryAction(vaultFlowData)
        }
    }

    /**
     * Local layout: only the local animation plays, the port hint reads as local port, the host
     * reads as intermediate host, and both destination fields are shown.
     */
    override fun showLocalRuleViews() {
        repeatOnCreated {
            with(binding) {
                localAnimation.isVisible = true
                // isInvisible keeps the hidden animations' space in the layout, while the
                // destination layouts below use isVisible and so collapse when hidden.
                remoteAnimation.isInvisible = true
                dynamicAnimation.isInvisible = true
                localAnimation.playAnimation()
                localPortInputLayout.hint = getString(R.string.rule_creation_local_port_hint)
                hostEditText.hint = getString(R.string.rule_creation_intermediate_host_hint)
                hostHint.text = getString(R.string.rule_creation_intermediate_host_hint)
                destinationAddressInputLayout.isVisible = true
                destinationPortInputLayout.isVisible = true
            }
            resetScroll()
        }
    }

    /**
     * Dynamic layout: same hints as local, but the destination address and port layouts are hidden
     * completely, since only a local port and a host are asked for.
     */
    override fun showDynamicRuleViews() {
        repeatOnCreated {
            with(binding) {
                localAnimation.isInvisible = true
                remoteAnimation.isInvisible = true
                dynamicAnimation.isVisible = true
                dynamicAnimation.playAnimation()
                localPortInputLayout.hint = getString(R.string.rule_creation_local_port_hint)
                hostEditText.hint = getString(R.string.rule_creation_intermediate_host_hint)
                hostHint.text = getString(R.string.rule_creation_intermediate_host_hint)
                destinationAddressInputLayout.isVisible = false
                destinationPortInputLayout.isVisible = false
            }
            resetScroll()
        }
    }

    /**
     * Remote layout: the port field is relabelled as the remote port and the host field as the
     * remote host, while the destination fields stay visible.
     */
    override fun showRemoteRuleViews() {
        repeatOnCreated {
            with(binding) {
                localAnimation.isInvisible = true
                remoteAnimation.isVisible = true
                dynamicAnimation.isInvisible = true
                remoteAnimation.playAnimation()
                localPortInputLayout.hint = getString(R.string.rule_creation_remote_port_number)
                hostEditText.hint = getString(R.string.rule_creation_remote_host)
                hostHint.text = getString(R.string.rule_creation_remote_host)
                destinationAddressInputLayout.isVisible = true
                destinationPortInputLayout.isVisible = true
            }
            resetScroll()
        }
    }

    override fun onVaultSelectorClicked() = presenter.onVaultSelectorClicked()

    /**
     * Closing the selector needs no action from the presenter, so it is a no-op.
     */
    override fun onVaultSelectorClosed() = Unit

    override fun setSaveEnabled(isEnable: Boolean) {
        repeatOnCreated {
            binding.saveButton.isEnabled = isEnable
        }
    }

    /**
     * Like the other setters, this sets the text through setText, which also fires the field's
     * watcher and so reports the value back to the presenter.
     */
    override fun setDestinationAddress(destinationAddress: String) {
        repeatOnCreated {
            binding.destinationAddressEditText.setText(destinationAddress)
        }
    }

    override fun setDestinationPort(destinationPortValue: String) {
        repeatOnCreated {
            binding.destinationPortEditText.setText(destinationPortValue)
        }
    }

    override fun setLabel(label: String) {
        repeatOnCreated {
            binding.labelEditText.setText(label)
        }
    }

    override fun setLocalPort(portValue: String) {
        repeatOnCreated {
            binding.localPortEditText.setText(portValue)
        }
    }

    override fun setBindAddress(bindAddress: String) {
        repeatOnCreated {
            binding.bindAddressEditText.setText(bindAddress)
        }
    }

    override fun setIntermediateHost(intermediateHostData: String) {
        repeatOnCreated {
            binding.hostEditText.setText(intermediateHostData)
        }
    }

    /**
     * A null error clears the message on the input layout, so the presenter clears an error by
     * sending null.
     */
    override fun showLocalPortError(error: ConnectionInfo?) {
        repeatOnStarted {
            binding.localPortInputLayout.error = error?.getString(requireContext())
        }
    }

    override fun showDestinationAddressError(error: ConnectionInfo?) {
        repeatOnStarted {
            binding.destinationAddressInputLayout.error = error?.getString(requireContext())
        }
    }

    override fun showLabelError(error: ConnectionInfo?) {
        repeatOnStarted {
            binding.labelInputLayout.error = error?.getString(requireContext())
        }
    }

    override fun showDestinationPortError(error: ConnectionInfo?) {
        repeatOnStarted {
            binding.destinationPortInputLayout.error = error?.getString(requireContext())
        }
    }

    override fun showIntermediateHostError(error: ConnectionInfo?) {
        repeatOnStarted {
            // The error is set on the EditText itself, not on an input layout as for the other
            // fields, since the host field is shown inside a plain EditText here.
            binding.hostEditText.error = error?.getString(requireContext())
        }
    }

    /**
     * Takes a string resource id, so the title set in setupToolbar can be replaced by one the
     * presenter chooses.
     */
    override fun setScreenTitle(labelStringResId: Int) {
        repeatOnCreated {
            binding.toolbar.title.text = getString(labelStringResId)
        }
    }

    /**
     * Launches through vaultFlowLauncher so the outcome returns in handleVaultResult. The rule is
     * identified by its database id and runtime class, and the funnel id is passed through
     * unchanged.
     */
    override fun openSetupTeamVault(
        portForwardingRule: RuleDBModel,
        analyticsFunnelId: String
    ) {
        repeatOnStarted(this) {
            NavigationPopUpWhenLargeActivity.startForResult(
                vaultFlowLauncher,
                requireActivity(),
                NavigationPopUpWhenLargeActivity.NavigationDestination.SetupTeamVaultFlow(
                    NavigationPopUpWhenLargeActivity.SetupTeamVaultFlowStartDestination.Onboarding(
                        listOf(TypedEntityIdentifier(portForwardingRule.idInDatabase, portForwardingRule.javaClass)),
                        analyticsFunnelId
                    )
                )
            )
        }
    }

    /**
     * Only moves the selector to the given vault; unlike onVaultChanged it leaves open sheets as
     * they are.
     */
    override fun setSelectedVault(vaultId: Long?) {
        repeatOnCreated {
            binding.vaultSelector.setSelectedVault(vaultId)
        }
    }

    override fun onVaultChanged(vaultId: Long?) {
        repeatOnCreated {
            // Open sheets are done once the vault changed; they close before the selector shows the
            // new vault.
            vaultBottomSheet?.onMoveFinished()
            editorVaultSheet?.onMoveFinished()
            binding.vaultSelector.setSelectedVault(vaultId)
        }
    }

    override fun onVaultSheetCancelled() {
        repeatOnCreated {
            presenter.onVaultSheetCancelled()
        }
    }

    /**
     * This fragment is passed as the selector's listener, so clicks on the selector come back
     * through onVaultSelectorClicked.
     */
    override fun setVaults(vaults: List<Vault>) {
        repeatOnCreated {
            binding.vaultSelector.setupVaults(vaults, this@PortForwardingRuleEditorScreen)
        }
    }

    /**
     * Always passes true for forceSelection and does not use the animate argument;
     * updateVaultSelector is the form that lets the caller choose.
     */
    override fun showSelectedVault(animate: Boolean, selectedVaultId: Long?) {
        repeatOnCreated {
            VaultSelectorHelper.companion.showVaultSelector(
                binding.vaultSelector,
                selectedVaultId,
                true,
                this@PortForwardingRuleEditorScreen
            )
        }
    }

    /**
     * Only dismisses the editor sheet; the picked vault id is not used here.
     */
    override fun onEditorSheetVaultPicked(vaultId: Long?) {
        repeatOnCreated {
            editorVaultSheet?.dismiss()
        }
    }

    override fun onVaultSheetVaultPicked(vaultId: Long?) {
        repeatOnCreated {
            vaultBottomSheet?.dismiss()
        }
    }

    override fun showEditorVaultSheet(vaultFlowData: ConflictItem) {
        repeatOnCreated {
            // Any open vault sheet is dismissed before the editor sheet is created and shown.
            vaultBottomSheet?.dismiss()
            editorVaultSheet = VaultBottomSheet(vaultFlowData, this@PortForwardingRuleEditorScreen)
            // The sheet is shown on the activity's fragment manager, not this fragment's child
            // manager, under a fixed tag.
            editorVaultSheet?.show(requireActivity().supportFragmentManager, "CredentialsKindBottomSheetDialog")
        }
    }

    override fun setHostHintVisible(isVisible: Boolean) {
        repeatOnCreated {
            binding.hostHint.isVisible = isVisible
        }
    }

    override fun setTypeTabsVisible(isVisible: Boolean) {
        repeatOnCreated {
            binding.typeTabLayout.isVisible = isVisible
        }
    }

    override fun setDescriptionVisible(isVisible: Boolean) {
        repeatOnCreated {
            binding.descriptionImages.isVisible = isVisible
        }
    }

    /**
     * getTabAt returns null for an index outside 0..2, so an unknown index selects nothing. A new
     * selection fires the tab listener and so reaches presenter.onTabSelected.
     */
    override fun selectTab(selectedTab: Int) {
        repeatOnStarted {
            binding.typeTabLayout.getTabAt(selectedTab)?.select()
        }
    }

    override fun setProgressVisible(isVisible: Boolean) {
        repeatOnStarted {
            binding.progressBar.isVisible = isVisible
        }
    }

    /**
     * Same call as showSelectedVault, but the caller chooses whether the selector forces a
     * selection.
     */
    override fun updateVaultSelector(
        selectedVaultId: Long?,
        forceSelection: Boolean
    ) {
        repeatOnCreated {
            VaultSelectorHelper.companion.showVaultSelector(
                binding.vaultSelector,
                selectedVaultId,
                forceSelection,
                this@PortForwardingRuleEditorScreen
            )
        }
    }
}
