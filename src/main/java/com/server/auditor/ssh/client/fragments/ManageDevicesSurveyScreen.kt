/*
 * Fragment for a multi-select survey step about which kinds of devices the user manages, driven by
 * a Moxy presenter. Each checkbox toggle, the continue button and the skip button are forwarded to
 * the presenter. The overridden view methods set checkbox and continue-button states, store the
 * chosen result, or navigate, each wrapped in repeatOnStarted. The view binding exists only
 * between onCreateView and onDestroyView. The back-press callback lives from onAttach to onDetach
 * and routes back presses to presenter.resetSurvey.
 */
package com.server.auditor.ssh.client.fragments

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.OnBackPressedCallback
import androidx.activity.addCallback
import androidx.navigation.fragment.findNavController
import databinding.FragmentManageDevicesSurveyBinding
import directions.ManageDevicesSurveyScreenDirections
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.contracts.IntroductoryOfferSurvey
import com.server.auditor.ssh.client.contracts.SurveyView
import com.server.auditor.ssh.client.presenters.ManageDevicesSurveyPresenter
import lifecycle.repeatOnStarted
import moxy.MvpAppCompatFragment
import moxy.ktx.moxyPresenter

class ManageDevicesSurveyScreen : MvpAppCompatFragment(), SurveyView {
    /**
     * Nullable so the inflated view hierarchy can be released in onDestroyView while the fragment
     * instance lives on.
     */
    private var binding: FragmentManageDevicesSurveyBinding? = null

    private val presenter by moxyPresenter { ManageDevicesSurveyPresenter() }
    private lateinit var onBackPressedCallback: OnBackPressedCallback

    /**
     * Non-null accessor for binding; throws IllegalStateException when used before onCreateView or
     * after onDestroyView.
     */
    private val Binding: FragmentManageDevicesSurveyBinding
        get() = binding ?: throw IllegalStateException()

    /**
     * Wires every control to the presenter, so it needs the binding and is only called from
     * initView.
     */
    private fun bindListeners() {
        Binding.onboardingSurveyFragmentButtonsEnableAllGroup.setOnClickListener {
            this@ManageDevicesSurveyScreen.presenter.completeSurvey()
        }
        Binding.onboardingSurveyFragmentButtonsSkipButton.setOnClickListener {
            this@ManageDevicesSurveyScreen.presenter.skipSurvey()
        }
        // Each checkbox reports its new checked state to a matching presenter setter, so state
        // changes made through the update methods below reach the presenter as well.
        Binding.onboardingSurveyFragmentManageDevicesFragmentOnpremiseServersButton.setOnCheckedChangeListener { _, isChecked ->
            this@ManageDevicesSurveyScreen.presenter.setOnPremiseServers(isChecked)
        }
        Binding.onboardingSurveyFragmentManageDevicesFragmentNetworkDevicesButton.setOnCheckedChangeListener { _, isChecked ->
            this@ManageDevicesSurveyScreen.presenter.setNetworkDevices(isChecked)
        }
        Binding.onboardingSurveyFragmentManageDevicesFragmentIotDevicesButton.setOnCheckedChangeListener { _, isChecked ->
            this@ManageDevicesSurveyScreen.presenter.setIoTDevices(isChecked)
        }
        Binding.onboardingSurveyFragmentManageDevicesFragmentCloudInfrastructureButton.setOnCheckedChangeListener { _, isChecked ->
            this@ManageDevicesSurveyScreen.presenter.setCloudInfrastructure(isChecked)
        }
        Binding.onboardingSurveyFragmentManageDevicesFragmentHardwareButton.setOnCheckedChangeListener { _, isChecked ->
            this@ManageDevicesSurveyScreen.presenter.setHardware(isChecked)
        }
        Binding.onboardingSurveyFragmentManageDevicesFragmentOtherButton.setOnCheckedChangeListener { _, isChecked ->
            this@ManageDevicesSurveyScreen.presenter.setOther(isChecked)
        }
    }

    /**
     * Hands the selection to the enclosing survey flow by writing it into the saved state of that
     * flow's back stack entry; getBackStackEntry throws IllegalArgumentException if that
     * destination is not on the back stack.
     */
    override fun sendCheckedManageDevicesInfo(checkedManageDevices: IntroductoryOfferSurvey.ManageDevices) {
        repeatOnStarted {
            findNavController()
                .getBackStackEntry(R.id.introductory_offer_survey_flow)
                .savedStateHandle.set("MANAGE_DEVICES_SURVEY_SCREEN_RESULT_KEY", checkedManageDevices)
        }
    }

    override fun updateNetworkDevicesButtonState(enabled: Boolean) {
        repeatOnStarted(this) {
            Binding.onboardingSurveyFragmentManageDevicesFragmentNetworkDevicesButton.isChecked =
                enabled
        }
    }

    override fun initView() {
        repeatOnStarted {
            bindListeners()
        }
    }

    override fun navigateBack() {
        repeatOnStarted {
            findNavController().navigateUp()
        }
    }

    override fun updateCloudInfrastructureButtonState(enabled: Boolean) {
        repeatOnStarted(this) {
            Binding.onboardingSurveyFragmentManageDevicesFragmentCloudInfrastructureButton.isChecked =
                enabled
        }
    }

    override fun updateOtherButtonState(enabled: Boolean) {
        repeatOnStarted(this) {
            Binding.onboardingSurveyFragmentManageDevicesFragmentOtherButton.isChecked = enabled
        }
    }

    override fun navigateToNextSurveyStage() {
        repeatOnStarted(this) {
            findNavController().navigate(
                ManageDevicesSurveyScreenDirections.actionNavigateToNextSurveyStage())
        }
    }

    override fun updateOnPremiseServersButtonState(enabled: Boolean) {
        repeatOnStarted(this) {
            Binding.onboardingSurveyFragmentManageDevicesFragmentOnpremiseServersButton.isChecked =
                enabled
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)

        // Registered with this fragment as lifecycle owner, so the callback only fires while the
        // fragment is at least started. It replaces the default back behaviour with a survey
        // reset.
        onBackPressedCallback =
            requireActivity()
                .onBackPressedDispatcher
                .addCallback(this) { presenter.resetSurvey() }
                .apply {
                    isEnabled = true
                }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // The superclass result is ignored because the view comes from the generated binding.
        super.onCreateView(inflater, container, savedInstanceState)

        binding =
            FragmentManageDevicesSurveyBinding.inflate(
                    inflater,
                    container,
                    false)

        return Binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()

        // Clearing the binding makes later Binding access throw instead of touching a destroyed
        // view.
        binding = null
    }

    override fun onDetach() {
        // Removed here to match its registration in onAttach, so a detached fragment no longer
        // handles back presses.
        onBackPressedCallback.remove()

        super.onDetach()
    }

    override fun updateIoTDevicesButtonState(enabled: Boolean) {
        repeatOnStarted(this) {
            Binding.onboardingSurveyFragmentManageDevicesFragmentIotDevicesButton.isChecked =
                enabled
        }
    }

    override fun updateHardwareButtonState(enabled: Boolean) {
        repeatOnStarted(this) {
            Binding.onboardingSurveyFragmentManageDevicesFragmentHardwareButton.isChecked = enabled
        }
    }

    /**
     * Enables or disables the group that calls completeSurvey, letting the presenter block
     * completion until its own condition is met.
     */
    override fun updateContinueButtonState(enabled: Boolean) {
        repeatOnStarted {
            Binding.onboardingSurveyFragmentButtonsEnableAllGroup.isEnabled = enabled
        }
    }

    companion object
}
