/*
 * Fragment for the remote rule step that sends address and port edits, and the info and Next
 * clicks, to a presenter built from the wizard data in the navigation arguments. It then shows
 * what the presenter sends back: the summary, whether Next is enabled, a progress indicator while
 * resolving, the info dialog and the move to the rule editor. Its binding exists only between
 * onCreateView and onDestroyView, and each view call runs through withStartedViews.
 */
package com.server.auditor.ssh.client.navigation.portforwardingwizard

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import androidx.core.view.isVisible
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import app.di.DependencyContainer
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.contracts.portforwardingwizard.PortForwardingDestinationHostRemoteRuleView
import com.server.auditor.ssh.client.presenters.portforwardingwizard.PortForwardingDestinationHostRemoteRulePresenter
import databinding.PortForwardingDestinationStepBinding
import lifecycle.withStartedViews
import moxy.MvpAppCompatFragment
import moxy.ktx.moxyPresenter
import wizard.PortForwardingViewModel

/**
 * Last step of a remote rule: the destination this device connects to for the server, its
 * address and port. Next opens the editor with the whole rule to save.
 */
class PortForwardingDestinationRemoteRuleStep : MvpAppCompatFragment(), PortForwardingDestinationHostRemoteRuleView {

    private val args by navArgs<PortForwardingViewModel>()
    private val presenter by moxyPresenter { PortForwardingDestinationHostRemoteRulePresenter(args.wizardData) }

    private var binding: PortForwardingDestinationStepBinding? = null
    /**
     * Throws when read while no view exists, so callbacks that run after onDestroyView must not
     * use it.
     */
    private val requireBinding get() = binding ?: throw IllegalStateException()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        super.onCreateView(inflater, container, savedInstanceState)
        binding = PortForwardingDestinationStepBinding.inflate(inflater, container, false)
        return requireBinding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }

    override fun initView() = withStartedViews {
        with(requireBinding) {
            toolbar.title.setText(R.string.destination_step_title)
            // Back goes straight up the navigation stack without telling the presenter, unlike the
            // local rule step, which reports it.
            toolbar.backButton.setOnClickListener { findNavController().navigateUp() }
            // Both fields report every change through watcher; unlike the local step, no keyboard
            // action listeners are set, so the keyboard's actions get their default handling.
            destinationHostField.addTextChangedListener(watcher { presenter.onDestinationAddressChanged(it) })
            destinationPortField.addTextChangedListener(watcher { presenter.onDestinationPortChanged(it) })
            // The info button stays visible and clickable here, while the local rule step hides
            // it.
            infoButton.setOnClickListener { presenter.onInfoClicked() }
            nextButton.setOnClickListener { presenter.onNextClicked() }
        }
        presenter.openRuleSummary()
    }

    override fun showRuleSummary(wizardData: PortForwardingWizardData) = withStartedViews {
        val host = wizardData.intermediateHostId?.let { DependencyContainer.getInstance().hostsRepository.getHostById(it) }
        // Uses the same fallbacks as the local step but with the remote summary string: a null
        // bind address uses the default string, a null local port shows as 0, and no host gives
        // empty text.
        requireBinding.ruleSummary.text = getString(
            R.string.remote_rule_summary,
            wizardData.bindAddress ?: getString(R.string.rule_creation_bind_address_default),
            wizardData.localPortNumber ?: 0,
            host?.headerText.orEmpty()
        )
    }

    override fun setNextButtonEnabled(isEnabled: Boolean) = withStartedViews {
        requireBinding.nextButton.isEnabled = isEnabled
    }

    override fun showResolveProgress() = withStartedViews {
        // Stays visible until hideResolveProgress is called; nothing else in this screen hides it.
        requireBinding.resolveProgress.isVisible = true
    }

    override fun hideResolveProgress() = withStartedViews {
        requireBinding.resolveProgress.isVisible = false
    }

    override fun showResolveSuccess() = withStartedViews {
        // A successful resolve clears any error shown on the port field's layout.
        requireBinding.destinationPortInputLayout.error = null
    }

    override fun showInfo() = withStartedViews {
        // A plain message dialog whose OK button only dismisses it.
        MaterialAlertDialogBuilder(requireContext())
            .setMessage(R.string.remote_port_forwarding_description)
            .setPositiveButton(android.R.string.ok, null)
            .show()
    }

    override fun showNextStep() = withStartedViews {
        // Passes on the wizard data from the navigation arguments under the same key and action
        // the local rule step uses.
        findNavController().navigate(R.id.action_destinationHost_to_createRule, bundleOf("wizardData" to args.wizardData))
    }
}
