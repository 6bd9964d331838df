/*
 * Fragment view for the devices presenter. It renders the device list into a plain container, one
 * inflated row per device, and passes back presses and sign-out taps to the presenter. Each
 * callback checks for the binding and does nothing when there is no view. close() ends the host
 * activity with RESULT_OK.
 */
package com.server.auditor.ssh.client.navigation.account

import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.binding.BackUpAndSyncDevicesBinding
import app.binding.DeviceRowBinding
import app.util.SnackbarHelper
import com.google.android.material.snackbar.Snackbar
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.contracts.devices.BackUpAndSyncDevicesView
import com.server.auditor.ssh.client.presenters.devices.BackUpAndSyncDevicesPresenter
import com.server.auditor.ssh.client.synchronization.api.models.MobileDevice
import moxy.MvpAppCompatFragment
import moxy.ktx.moxyPresenter

/**
 * The screen of NavigationRouterActivity's "backUpAndSyncDevicesScreen": the account's devices, this one
 * first, each other one with a button that signs it out.
 */
class BackUpAndSyncDevicesScreen : MvpAppCompatFragment(), BackUpAndSyncDevicesView {

    /**
     * Null outside the view's lifetime, which every callback below checks before touching views.
     */
    private var binding: BackUpAndSyncDevicesBinding? = null

    private val presenter by moxyPresenter { BackUpAndSyncDevicesPresenter() }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val binding = BackUpAndSyncDevicesBinding.inflate(inflater, container, false)
        this.binding = binding
        binding.backButton.setOnClickListener { presenter.onBackPressed() }
        return binding.root
    }

    override fun onDestroyView() {
        binding = null
        super.onDestroyView()
    }

    override fun showProgress() {
        binding?.run {
            progress.visibility = View.VISIBLE
            // The old rows are removed while loading, so a stale list never sits under the
            // spinner.
            devicesList.removeAllViews()
        }
    }

    override fun showDevices(devices: List<MobileDevice>, currentDeviceToken: String) {
        val binding = binding ?: return
        binding.progress.visibility = View.GONE
        // Clearing first lets the presenter call this again without rows piling up.
        binding.devicesList.removeAllViews()
        // Sorting by the boolean puts true after false, so descending brings the current device
        // first; the sort is stable, so the rest keep the presenter's order. For example, [A,
        // B(current), C] becomes [B, A, C]. With no token match the order is unchanged and every
        // row gets a sign-out button.
        for (device in devices.sortedByDescending { it.token == currentDeviceToken }) {
            val row = DeviceRowBinding.inflate(layoutInflater, binding.devicesList, true)
            row.deviceName.text = device.name
            val isCurrent = device.token == currentDeviceToken
            row.deviceInfo.text = if (isCurrent) getString(R.string.devices_this_device) else device.subName
            row.signOutButton.visibility = if (isCurrent) View.GONE else View.VISIBLE
            // The lambda captures this row's device, so each button signs out its own device.
            row.signOutButton.setOnClickListener { presenter.onSignOutDeviceClick(device) }
        }
    }

    override fun showError(message: String) {
        binding?.run {
            progress.visibility = View.GONE
            SnackbarHelper.createErrorSnackbar(requireContext(), root, message, Snackbar.LENGTH_LONG).show()
        }
    }

    override fun showDeviceSignedOut(name: String) {
        binding?.run {
            SnackbarHelper.createMessageSnackbar(
                requireContext(), root, getString(R.string.devices_signed_out, name), Snackbar.LENGTH_LONG
            ).show()
        }
    }

    override fun close() {
        requireActivity().setResult(Activity.RESULT_OK)
        requireActivity().finish()
    }
}
