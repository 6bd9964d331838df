/*
 * Shows the first step of a port forwarding wizard, where the user picks a local, remote or
 * dynamic rule on tabs and picks a vault. Taps go to the presenter, which answers through the view
 * methods here: show a rule type, show vaults, open a sheet, or navigate onward. Most of those
 * methods wrap their work in repeatOnCreated. selectedVaultId is shared state: it is seeded from
 * the default vault, replaced by the vault sheet's choice, and copied into the wizard arguments.
 * The binding exists only between onCreateView and onDestroyView, and the back callback only
 * between onAttach and onDetach.
 */
package com.server.auditor.ssh.client.navigation.portforwardingwizard

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.Typeface
import android.net.Uri
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.StyleSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.OnBackPressedCallback
import androidx.activity.addCallback
import androidx.navigation.fragment.findNavController
import com.google.android.material.tabs.TabLayout
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.contracts.portforwardingwizard.PortForwardingWizardView
import com.server.auditor.ssh.client.models.TypedEntityIdentifier
import com.server.auditor.ssh.client.navigation.NavigationPopUpWhenLargeActivity
import com.server.auditor.ssh.client.presenters.portforwardingwizard.PortForwardingTypeSelectorPresenter
import com.server.auditor.ssh.client.widget.VaultBottomSheet
import com.server.auditor.ssh.client.widget.VaultSelectionListener
import com.server.auditor.ssh.client.widget.vaultselector.VaultSelectorView
import databinding.PortForwardingTypeSelectorBinding
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import lifecycle.repeatOnCreated
import moxy.MvpAppCompatFragment
import moxy.ktx.moxyPresenter
import app.util.SpanStyles
import vault.VaultRepository
import conflicts.ConflictsArgFactory
import selection.ConflictItem
import ui.Vault

class PortForwardingTypeSelector : MvpAppCompatFragment(), PortForwardingWizardView,
    VaultSelectorView.Listener, VaultSelectionListener {

    /**
     * Every tap is forwarded to this presenter, and it replies through the
     * PortForwardingWizardView overrides in this class.
     */
    private val presenter by moxyPresenter { PortForwardingTypeSelectorPresenter() }
    private var _binding: PortForwardingTypeSelectorBinding? = null
    /**
     * Reading this when _binding is null, before onCreateView or after onDestroyView, throws
     * IllegalStateException.
     */
    private val binding: PortForwardingTypeSelectorBinding
        get() = _binding ?: throw IllegalStateException()
    /**
     * Assigned in onAttach and removed in onDetach, so it must not be touched before onAttach.
     */
    private lateinit var onBackPressedCallback: OnBackPressedCallback

    /**
     * May be null. Read by the navigate methods and onVaultSelectorClicked, and overwritten by
     * onVaultSelected(ConflictItem).
     */
    private var selectedVaultId: Long? = null
    /**
     * Keeps the last sheet shown so the dismiss methods can close it; each
     * showVaultSelectorBottomSheet call replaces it.
     */
    private var vaultSheet: VaultBottomSheet? = null

    companion object {
        private const val LOCAL_RULE_TYPE = "Local Rule"
        private const val REMOTE_RULE_TYPE = "Remote Rule"
        private const val DYNAMIC_RULE_TYPE = "Dynamic Rule"

        /**
         * Maps labels to the tab positions added in initView: Local 0, Remote 1, Dynamic 2. Any
         * other string falls back to 0, so "remote rule" in lower case gives 0.
         */
        fun typeIndex(typeAsString: String): Int = when (typeAsString) {
            LOCAL_RULE_TYPE -> 0
            REMOTE_RULE_TYPE -> 1
            DYNAMIC_RULE_TYPE -> 2
            else -> 0
        }
    }

    /**
     * Runs on construction, before onAttach, so the default vault id is read once for each
     * fragment instance.
     */
    init {
        selectedVaultId = VaultRepository.getDefaultVaultId()
    }

    override fun navigateToLocalRuleWizard() { repeatOnCreated {
        // The wizard starts with the initial and target vault set to the same id. Only a later
        // selection through onVaultSelected changes the value used here.
        val args = PortForwardingWizardData(typeIndex("Local Rule")).apply {
            initialEncryptedWith = selectedVaultId
            targetEncryptedWith = selectedVaultId
        }
        val action = ActionTypeSelectionScreenDirections.actionTypeSelectionScreenToBindAddressForLocalRule(args)
        findNavController().navigate(action)
    } }

    override fun navigateToRemoteRuleWizard() { repeatOnCreated {
        val args = PortForwardingWizardData(typeIndex("Remote Rule")).apply {
            initialEncryptedWith = selectedVaultId
            targetEncryptedWith = selectedVaultId
        }
        val action = ActionTypeSelectionScreenDirections.actionTypeSelectionScreenToRemoteHostForRemoteRule(args)
        findNavController().navigate(action)
    } }

    override fun navigateToDynamicRuleWizard() { repeatOnCreated {
        val args = PortForwardingWizardData(typeIndex("Dynamic Rule")).apply {
            initialEncryptedWith = selectedVaultId
            targetEncryptedWith = selectedVaultId
        }
        // The dynamic rule path goes straight to its local port step.
        val action = ActionTypeSelectionScreenDirections.actionTypeSelectionScreenToLocalPortForDynamicRule(args)
        findNavController().navigate(action)
    } }

    /**
     * Takes the tab index directly instead of a label.
     */
    override fun navigateToCreateRule(ruleType: Int) { repeatOnCreated {
        val args = PortForwardingWizardData(ruleType).apply {
            initialEncryptedWith = selectedVaultId
            targetEncryptedWith = selectedVaultId
            // Only this path sets the flag to false; the three wizard paths leave its default.
            ruleCreatedByWizard = false
        }
        val action = ActionTypeSelectionScreenDirections.actionTypeSelectionScreenToCreateRule(args)
        findNavController().navigate(action)
    } }

    override fun closeScreen() { repeatOnCreated {
        // Finishes the host activity, so the whole flow closes rather than popping one screen.
        requireActivity().finish()
    } }

    override fun openSetupTeamVaultFlow(typedEntityToShareIdentifiers: List<TypedEntityIdentifier>, analyticsFunnelId: String) { repeatOnCreated {
        NavigationPopUpWhenLargeActivity.start(
            requireActivity(),
            NavigationPopUpWhenLargeActivity.NavigationDestination.SetupTeamVaultFlow(
                NavigationPopUpWhenLargeActivity.SetupTeamVaultFlowStartDestination.Onboarding(
                    typedEntityToShareIdentifiers,
                    analyticsFunnelId
                )
            )
        )
    } }

    /**
     * Only closes the sheet; the stored id is changed in the ConflictItem overload.
     */
    override fun onVaultSelected(nextSelectedVaultId: Long?) { repeatOnCreated {
        vaultSheet?.dismiss()
    } }

    override fun dismissVaultSheets() { repeatOnCreated {
        vaultSheet?.dismiss()
    } }

    override fun showVaults(vaults: List<Vault>) { repeatOnCreated {
        binding.vaultSelector.setupVaults(
            vaults,
            this@PortForwardingTypeSelector
        )
        // Runs after setupVaults so the stored id is applied to the list just built, and a rebuilt
        // list keeps the current choice.
        selectVault(selectedVaultId)
    } }

    override fun selectVault(vaultId: Long?) { repeatOnCreated {
        binding.vaultSelector.setSelectedVault(vaultId)
    } }

    override fun initView() { repeatOnCreated {
        // Captured once so the click listeners below use this binding.
        val b = binding
        b.toolbar.title.text = getString(R.string.port_forwarding_title)
        b.toolbar.backButton.setOnClickListener {
            presenter.onBackPressed()
        }
        b.tabLayout.addTab(b.tabLayout.newTab().setText(R.string.port_forwarding_tab_local))
        b.tabLayout.addTab(b.tabLayout.newTab().setText(R.string.port_forwarding_tab_remote))
        b.tabLayout.addTab(b.tabLayout.newTab().setText(R.string.port_forwarding_tab_dynamic))
        b.nextButton.setOnClickListener {
            // selectedTabPosition is 0 to 2 here, matching typeIndex, or -1 if no tab is selected.
            presenter.onNextButtonClicked(b.tabLayout.selectedTabPosition)
        }
        b.confirmButton.setOnClickListener {
            presenter.onConfirmButtonClicked(b.tabLayout.selectedTabPosition)
        }

        // Added after the tabs, so TabLayout's automatic selection of the first added tab does not
        // reach presenter.onTabSelected.
        b.tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) {
                presenter.onTabSelected(tab.position)
            }

            override fun onTabUnselected(tab: TabLayout.Tab) = Unit
            override fun onTabReselected(tab: TabLayout.Tab) = Unit
        })

        // Called last, so any view callback the presenter triggers finds the tabs and buttons
        // already wired.
        presenter.onViewInitialized()
    } }

    override fun showVaultSelectorBottomSheet(vaultId: Long?) { repeatOnCreated {
        // The sheet is set up in "Move" mode with the vault currently chosen.
        val args = ConflictsArgFactory.createSelectorArgs(vaultId, "Move")
        vaultSheet = VaultBottomSheet(args, listener = this@PortForwardingTypeSelector)
        // Shown on the activity's fragment manager under a fixed tag.
        vaultSheet?.show(requireActivity().supportFragmentManager,
            "EditorVaultSelectorBottomSheetDialogTag"
        )
    } }

    override fun onVaultSelected(vaultFlowData: ConflictItem) { repeatOnCreated {
        // Stored before the presenter is told, so any navigation it starts carries the new vault
        // id.
        selectedVaultId = vaultFlowData.encryptedWith
        presenter.onVaultFlowDataSelected(vaultFlowData)
    } }

    override fun openHelpLink() { repeatOnCreated {
        val context = requireContext()
        val link = getString(R.string.port_forwarding_help_link)
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(link))
        // resolveActivity returns null when no installed app handles ACTION_VIEW for the link; the
        // dialog then shows the link text instead.
        if (intent.resolveActivity(context.packageManager) != null) {
            context.startActivity(intent)
        } else {
            MaterialAlertDialogBuilder(context)
                .setTitle(R.string.message_could_not_open_browser)
                .setMessage(link)
                .setPositiveButton(android.R.string.ok, null)
                .show()
        }
    } }

    override fun refresh() { repeatOnCreated {} }

    override fun onSetupTeamVaultClicked() { repeatOnCreated {
        presenter.onSetupTeamVaultClicked()
    } }

    override fun onVaultSelectorClicked() { repeatOnCreated {
        // The current id is passed so the presenter knows which vault is selected now.
        presenter.onVaultSelectorClicked(selectedVaultId)
    } }

    override fun showLocalRuleType() { repeatOnCreated {
        // Exactly one icon is visible. INVISIBLE keeps the others' layout space, so switching tabs
        // does not move the layout.
        binding.localIcon.visibility = View.VISIBLE
        binding.remoteIcon.visibility = View.INVISIBLE
        binding.dynamicIcon.visibility = View.INVISIBLE

        binding.localIcon.playAnimation()

        // A fresh builder for each tab, so spans from an earlier description do not pile up.
        val description = SpannableStringBuilder(getString(R.string.local_port_forwarding_description))
            showLearnMoreText(description)

        scrollToTop()
    } }

    override fun showRemoteRuleType() { repeatOnCreated {
        binding.localIcon.visibility = View.INVISIBLE
        binding.remoteIcon.visibility = View.VISIBLE
        binding.dynamicIcon.visibility = View.INVISIBLE

        binding.remoteIcon.playAnimation()

        val description = SpannableStringBuilder(getString(R.string.remote_port_forwarding_description))
        showLearnMoreText(description)
        scrollToTop()
    } }

    override fun showDynamicRuleType() { repeatOnCreated {
        binding.localIcon.visibility = View.INVISIBLE
        binding.remoteIcon.visibility = View.INVISIBLE
        binding.dynamicIcon.visibility = View.VISIBLE

        binding.dynamicIcon.playAnimation()

        val description = SpannableStringBuilder(getString(R.string.dynamic_port_forwarding_description))
        showLearnMoreText(description)
        scrollToTop()
    } }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Bound to this fragment as lifecycle owner; the presenter decides what back does, the
        // same as the toolbar button.
        onBackPressedCallback = requireActivity().onBackPressedDispatcher.addCallback(this) {
            presenter.onBackPressed()
        }
        onBackPressedCallback.isEnabled = true
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        super.onCreateView(inflater, container, savedInstanceState)
        // attachToParent is false because the fragment manager adds the returned root itself.
        _binding = PortForwardingTypeSelectorBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Dropped so the views are not held after they are destroyed; later binding reads throw.
        _binding = null
    }

    override fun onDetach() {
        super.onDetach()
        // Unregisters the callback from the activity's dispatcher once the fragment leaves it.
        onBackPressedCallback.remove()
    }

    private fun showLearnMoreText(description: SpannableStringBuilder) {
        repeatOnCreated {

            // applySpans is given the description, this highlight string, a clickable span and a
            // bold span.
            val highlightText = getString(R.string.group_sharing_identity_not_shares_learn_more_highlight)

            SpanStyles.applier.applySpans(
                description,
                highlightText,
                object : ClickableSpan() {
                    override fun onClick(widget: View) {
                        presenter.onLearnMoreClicked()
                    }
                },
                StyleSpan(Typeface.BOLD)
            )

            binding.learnMoreText.text = description
            // ClickableSpan only gets taps with LinkMovementMethod set; the transparent highlight
            // hides the tint shown while the link is pressed.
            binding.learnMoreText.movementMethod = LinkMovementMethod.getInstance()
            binding.learnMoreText.highlightColor = Color.TRANSPARENT
        }
    }
    private fun scrollToTop() {
        // Scrolls back to the top so a newly shown description starts in view.
        binding.scrollView.smoothScrollTo(0, 0)
    }
}
