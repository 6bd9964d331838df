/*
 * Fragment for a wizard step that passes each edit and keyboard action to a presenter built from
 * the wizard data in the navigation arguments. It applies what the presenter sends back: the
 * summary line, the port field's visibility, the Next button state, clearing the host field and
 * moving on. Its binding exists only between onCreateView and onDestroyView, and every view call
 * runs through withStartedViews. The file also defines watcher, the TextWatcher helper the remote
 * rule step uses as well.
 */
package com.server.auditor.ssh.client.navigation.portforwardingwizard

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import androidx.core.os.bundleOf
import androidx.core.view.isVisible
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import app.di.DependencyContainer
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.contracts.portforwardingwizard.PortForwardingDestinationHostView
import com.server.auditor.ssh.client.presenters.portforwardingwizard.PortForwardingDestinationHostLocalRulePresenter
import databinding.PortForwardingDestinationStepBinding
import lifecycle.withStartedViews
import moxy.MvpAppCompatFragment
import moxy.ktx.moxyPresenter
import wizard.PortForwardingViewModel

/**
 * Last step of a local rule: the destination the server connects to, its address and then its
 * port, which shows once an address is typed. Next (or Done on the port) opens the editor with
 * the whole rule to save.
 */
class PortForwardingDestinationLocalRuleStep : MvpAppCompatFragment(), PortForwardingDestinationHostView {

    private val args by navArgs<PortForwardingViewModel>()
    /**
     * Moxy keeps the presenter across configuration changes, so args.wizardData is read only when
     * the presenter is first created.
     */
    private val presenter by moxyPresenter { PortForwardingDestinationHostLocalRulePresenter(args.wizardData) }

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
            toolbar.backButton.setOnClickListener { presenter.onCancel() }
            infoButton.isVisible = false
            // The port field starts out visible only when the wizard data already holds a
            // destination port; otherwise it stays hidden until showPortField is called.
            destinationPortInputLayout.isVisible = args.wizardData.destinationPortNumber != null
            destinationHostField.addTextChangedListener(watcher {
                presenter.onHostTextChanged(it)
                // Any non-blank host text counts as ready, just like pressing Next on the
                // keyboard; blank text, such as after clearing, only reports the change.
                if (!it.isNullOrBlank()) presenter.onFirstTextFieldReady()
            })
            destinationPortField.addTextChangedListener(watcher { presenter.onPortTextChanged(it) })
            destinationHostField.setOnEditorActionListener { _, actionId, _ ->
                if (actionId == EditorInfo.IME_ACTION_NEXT) presenter.onFirstTextFieldReady()
                // Returning false lets the keyboard still handle Next in its usual way, so focus
                // moves on.
                false
            }
            // Done is consumed and finishes the step only while Next is enabled; otherwise the
            // listener returns false and the keyboard handles the action as usual.
            destinationPortField.setOnEditorActionListener { _, actionId, _ ->
                (actionId == EditorInfo.IME_ACTION_DONE && nextButton.isEnabled).also { if (it) presenter.onDone() }
            }
            destinationHostInputLayout.setEndIconOnClickListener { presenter.onHostFieldCleared() }
            nextButton.setOnClickListener { presenter.onNextStepRequested() }
        }
        // Asks for the summary only after all the listeners are in place.
        presenter.showRuleData()
    }

    override fun showRuleData(wizardData: PortForwardingWizardData) = withStartedViews {
        // With no intermediate host id there is no lookup, and a null host leaves the host part of
        // the summary empty.
        val host = wizardData.intermediateHostId?.let { DependencyContainer.getInstance().hostsRepository.getHostById(it) }
        // A null bind address falls back to the default string and a null local port shows as 0.
        // For example, a null address, local port 8080 and no host give the default address, 8080
        // and empty host text.
        requireBinding.ruleSummary.text = getString(
            R.string.local_rule_summary,
            wizardData.bindAddress ?: getString(R.string.rule_creation_bind_address_default),
            wizardData.localPortNumber ?: 0,
            host?.headerText.orEmpty()
        )
    }

    override fun showPortField() = withStartedViews {
        requireBinding.destinationPortInputLayout.isVisible = true
    }

    override fun setNextEnabled(isEnabled: Boolean) = withStartedViews {
        requireBinding.nextButton.isEnabled = isEnabled
    }

    override fun clearHostField() = withStartedViews {
        requireBinding.destinationHostField.setText("")
    }

    /**
     * Going to the next step and finishing the wizard lead to the same place.
     */
    override fun goNext() = openEditor()

    override fun finishWizard() = openEditor()

    override fun close() = withStartedViews {
        findNavController().navigateUp()
    }

    private fun openEditor() = withStartedViews {
        // Passes on the wizard data taken from this step's navigation arguments.
        findNavController().navigate(R.id.action_destinationHost_to_createRule, bundleOf("wizardData" to args.wizardData))
    }
}

/**
 * A text watcher that hands on the text after each change.
 */
internal fun watcher(onChanged: (CharSequence?) -> Unit) = object : TextWatcher {
    // Reports only the text after each change, as the Editable, which may be null.
    override fun afterTextChanged(s: Editable?) = onChanged(s)

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit
}
