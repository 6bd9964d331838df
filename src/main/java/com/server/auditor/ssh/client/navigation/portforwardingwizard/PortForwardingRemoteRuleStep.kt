/*
 * Collects the port to open on the server and an optional bind address there for a remote rule.
 * Unlike the local step, the presenter is built with the wizard data itself and reports back
 * through returnWizardData, where the address is tidied before presenter.onContinue is called. A
 * click stores which way on was chosen in skipToEditor before the texts go to the presenter, and
 * openNextStep reads it to pick the editor or the host selector. The server picked in the selector
 * returns through a fragment result, and from there the wizard goes on to the destination step.
 */
package com.server.auditor.ssh.client.navigation.portforwardingwizard

import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import androidx.activity.OnBackPressedCallback
import androidx.activity.addCallback
import androidx.core.os.bundleOf
import androidx.core.view.isVisible
import androidx.fragment.app.setFragmentResultListener
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import app.binding.PortNumberStepBinding
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.contracts.portforwardingwizard.RemoteRuleView
import com.server.auditor.ssh.client.presenters.portforwardingwizard.PortForwardingDataForRemoteRulePresenter
import databinding.WizardToolbarBinding
import lifecycle.withStartedViews
import moxy.MvpAppCompatFragment
import moxy.ktx.moxyPresenter
import validation.AddressValidator
import wizard.PortForwardingViewModel

/**
 * First step of a remote rule: the port to open on the server and its bind address there.
 * Continue goes on to the host (the server) and then to the destination this device reaches; Skip
 * wizard opens the editor with what is in.
 */
class PortForwardingRemoteRuleStep : MvpAppCompatFragment(), RemoteRuleView {

    private val args by navArgs<PortForwardingViewModel>()
    /**
     * The presenter is handed args.wizardData, the object that the navigation calls below send on.
     */
    private val presenter by moxyPresenter { PortForwardingDataForRemoteRulePresenter(args.wizardData) }

    private var binding: PortNumberStepBinding? = null
    /**
     * Throws IllegalStateException before onCreateView and after onDestroyView, when there is no
     * view.
     */
    private val requireBinding get() = binding ?: throw IllegalStateException()
    private lateinit var onBackPressedCallback: OnBackPressedCallback
    /**
     * Holds the way on chosen by the last click: true sends the data to the editor, false sends it
     * to the host selector.
     */
    private var skipToEditor = false

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Tied to this fragment's lifecycle, so it is active only while the fragment is started;
        // back presses then go to the presenter.
        onBackPressedCallback = requireActivity().onBackPressedDispatcher.addCallback(this) {
            presenter.onBackPressed()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        super.onCreateView(inflater, container, savedInstanceState)
        binding = PortNumberStepBinding.bind(inflater.inflate(R.layout.port_number_step, container, false))
        return requireBinding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }

    override fun onDetach() {
        super.onDetach()
        onBackPressedCallback.remove()
    }

    override fun initViews() = withStartedViews {
        val toolbar = WizardToolbarBinding.bind(requireBinding.root.requireViewById(R.id.toolbar))
        toolbar.title.setText(R.string.remote_rule_step_title)
        toolbar.backButton.setOnClickListener { presenter.onBackPressed() }
        requireBinding.portNumberDescription.setText(R.string.remote_rule_port_description)
        // Replaces the shared layout's port hint so the field reads as the remote port.
        requireBinding.portInputLayout.hint = getString(R.string.rule_creation_remote_port_number)
        requireBinding.portInputField.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) = updateButtons()

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit
        })
        addressField().setOnFocusChangeListener { field, hasFocus ->
            val address = (field as EditText).text
            // Only a non-blank address is validated, and only when focus leaves the field.
            if (!hasFocus && !address.isNullOrBlank()) presenter.validateAddress(address)
        }
        requireBinding.continueButton.setOnClickListener { applyRuleData(false) }
        requireBinding.saveAndContinueButton.setOnClickListener { applyRuleData(true) }
        // Sets both buttons from the current text before any edit triggers the watcher.
        updateButtons()
        // The server picked in the next step comes back here and the wizard goes on to the
        // destination.
        setFragmentResultListener("selectedHostRequestKey") { _, bundle ->
            args.wizardData.intermediateHostId = bundle.getLong("selectedHostId")
            findNavController().navigate(
                R.id.action_ruleDataStep_to_destinationHost,
                bundleOf("wizardData" to args.wizardData)
            )
        }
    }

    /**
     * The presenter has put the port and bind address in the wizard data.
     */
    override fun returnWizardData(wizardData: PortForwardingWizardData) = withStartedViews {
        wizardData.bindAddress = wizardData.bindAddress?.trim()?.ifEmpty { null }
        presenter.onContinue()
    }

    override fun openNextStep() = withStartedViews {
        // ruleCreatedByWizard records the choice: true after Continue, false after Skip wizard.
        findNavController().navigate(
            if (skipToEditor) R.id.action_ruleDataStep_to_createRule else R.id.action_ruleDataStep_to_hostSelector,
            bundleOf("wizardData" to args.wizardData.apply { ruleCreatedByWizard = !skipToEditor })
        )
    }

    override fun setProgressVisible(isVisible: Boolean) = withStartedViews {
        requireBinding.root.requireViewById<View>(R.id.step_progress).isVisible = isVisible
    }

    override fun goBack() = withStartedViews {
        // When navigateUp finds nothing to go up to, the activity ends instead.
        if (!findNavController().navigateUp()) requireActivity().finish()
    }

    override fun closeScreen() = withStartedViews {
        requireActivity().finish()
    }

    private fun applyRuleData(toEditor: Boolean) {
        // This must be set before the presenter call, since openNextStep reads it afterwards to
        // choose the destination.
        skipToEditor = toEditor
        presenter.applyRuleData(requireBinding.portInputField.text, addressField().text)
    }

    /**
     * Both ways on need a valid port, which the presenter reads as a number.
     */
    private fun updateButtons() {
        requireBinding.continueButton.isEnabled = AddressValidator.isPort(requireBinding.portInputField.text)
        // Both buttons share one state, taken from the port check on each text change.
        requireBinding.saveAndContinueButton.isEnabled = requireBinding.continueButton.isEnabled
    }

    /**
     * Resolved from the current root each time, so it always matches the live binding.
     */
    private fun addressField(): EditText = requireBinding.root.requireViewById(R.id.step_address_input_field)
}
