/*
 * Collects the port to listen on and an optional bind address for a local or a dynamic rule. The
 * two kinds share this screen and differ only in title, description and where the wizard goes once
 * a host is picked. A click stores which way on was chosen in skipToEditor and passes the raw
 * field texts to the presenter. setRuleData writes the port and address into the wizard data
 * carried in the navigation arguments and calls presenter.onContinue. openNextStep navigates with
 * that same object, and the host selector's answer comes back through a fragment result.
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
import com.google.android.material.textfield.TextInputLayout
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.contracts.portforwardingwizard.LocalRuleView
import com.server.auditor.ssh.client.presenters.portforwardingwizard.PortForwardingDataLocalRulePresenter
import databinding.WizardToolbarBinding
import lifecycle.withStartedViews
import moxy.MvpAppCompatFragment
import moxy.ktx.moxyPresenter
import validation.AddressValidator
import wizard.PortForwardingViewModel

/**
 * First step of a local or dynamic rule: the port to listen on and its bind address on this
 * device. Continue goes on to the host the rule runs over, then to the destination (local) or the
 * editor (dynamic); Skip wizard opens the editor with what is in.
 */
class PortForwardingLocalRuleStep : MvpAppCompatFragment(), LocalRuleView {

    /**
     * This screen changes args.wizardData in place and sends that object on in each navigation
     * bundle, so what earlier steps filled in travels with it.
     */
    private val args by navArgs<PortForwardingViewModel>()
    private val presenter by moxyPresenter { PortForwardingDataLocalRulePresenter() }

    private var binding: PortNumberStepBinding? = null
    /**
     * Works only between onCreateView and onDestroyView; a call outside that window throws
     * IllegalStateException.
     */
    private val requireBinding get() = binding ?: throw IllegalStateException()
    private lateinit var onBackPressedCallback: OnBackPressedCallback

    /**
     * Where the entered data goes: the editor instead of the next step.
     */
    private var skipToEditor = false

    /**
     * Type 2 is the dynamic tab. Any other value gets the local texts and leads to the destination
     * step.
     */
    private val isDynamic get() = args.wizardData.portForwardingType == DYNAMIC

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The callback is registered with this fragment as lifecycle owner, so the dispatcher
        // calls it only while the fragment is started. A system back press then goes through the
        // presenter, the same as the toolbar arrow.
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
        toolbar.title.setText(if (isDynamic) R.string.dynamic_rule_step_title else R.string.local_rule_step_title)
        toolbar.backButton.setOnClickListener { presenter.onBackPressed() }
        requireBinding.portNumberDescription.setText(
            if (isDynamic) R.string.dynamic_rule_port_description else R.string.local_rule_port_description
        )
        requireBinding.portInputField.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) = updateButtons()

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit
        })
        // Validation runs only when the field loses focus with non-blank text. A blank address is
        // not checked here, and setRuleData later stores it as null.
        addressField().setOnFocusChangeListener { field, hasFocus ->
            val address = (field as EditText).text
            if (!hasFocus && !address.isNullOrBlank()) presenter.validateAddress(address)
        }
        requireBinding.continueButton.setOnClickListener { applyRuleData(false) }
        requireBinding.saveAndContinueButton.setOnClickListener { applyRuleData(true) }
        // Sets the buttons from the field's current text before the first edit fires the watcher.
        updateButtons()
        // The host picked in the next step comes back here and the wizard goes on from it.
        setFragmentResultListener("selectedHostRequestKey") { _, bundle ->
            args.wizardData.intermediateHostId = bundle.getLong("selectedHostId")
            findNavController().navigate(
                if (isDynamic) R.id.action_ruleDataStep_to_createRule else R.id.action_ruleDataStep_to_destinationHost,
                bundleOf("wizardData" to args.wizardData)
            )
        }
    }

    override fun showHints() = withStartedViews {
        requireBinding.portInputLayout.placeholderText = getString(R.string.rule_creation_port_placeholder)
        requireBinding.root.requireViewById<TextInputLayout>(R.id.step_address_input_layout).helperText = getString(R.string.rule_creation_bind_address_helper)
    }

    override fun setRuleData(port: Int, address: String) = withStartedViews {
        args.wizardData.localPortNumber = port
        args.wizardData.bindAddress = address.trim().ifEmpty { null }
        presenter.onContinue()
    }

    override fun openNextStep() = withStartedViews {
        // Continue marks ruleCreatedByWizard true and goes to the host selector. Skip wizard marks
        // it false and opens the editor.
        findNavController().navigate(
            if (skipToEditor) R.id.action_ruleDataStep_to_createRule else R.id.action_ruleDataStep_to_hostSelector,
            bundleOf("wizardData" to args.wizardData.apply { ruleCreatedByWizard = !skipToEditor })
        )
    }

    override fun setProgressVisible(isVisible: Boolean) = withStartedViews {
        requireBinding.root.requireViewById<View>(R.id.step_progress).isVisible = isVisible
    }

    override fun goBack() = withStartedViews {
        // navigateUp returns false when there is nothing to go up to, and then the whole activity
        // ends instead.
        if (!findNavController().navigateUp()) requireActivity().finish()
    }

    override fun closeScreen() = withStartedViews {
        requireActivity().finish()
    }

    private fun applyRuleData(toEditor: Boolean) {
        // This must be set before the presenter call, because openNextStep reads it later to pick
        // the destination; the last click decides.
        skipToEditor = toEditor
        presenter.applyRuleData(requireBinding.portInputField.text, addressField().text)
    }

    /**
     * Both ways on need a valid port, which the presenter reads as a number.
     */
    private fun updateButtons() {
        requireBinding.continueButton.isEnabled = AddressValidator.isPort(requireBinding.portInputField.text)
        // Copies the continue button's state, so both buttons switch together on every text
        // change.
        requireBinding.saveAndContinueButton.isEnabled = requireBinding.continueButton.isEnabled
    }

    /**
     * Looked up from the current root on each call, so it belongs to the live view;
     * requireViewById throws if the id is absent.
     */
    private fun addressField(): EditText = requireBinding.root.requireViewById(R.id.step_address_input_field)

    private companion object {
        const val DYNAMIC = 2
    }
}
