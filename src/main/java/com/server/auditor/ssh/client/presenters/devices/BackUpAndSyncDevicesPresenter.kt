/*
 * Loads the account's active devices when the view first attaches and, when one is chosen, asks
 * DeviceLogoutClient to sign it out and then loads the list again. Both calls run in
 * presenterScope, so they last only as long as the presenter. Each result type maps to one view
 * command: a list, a signed-out notice, or an error. Throttling, network and other failures become
 * messages from the app's strings.
 */
package com.server.auditor.ssh.client.presenters.devices

import app.di.ServiceLocator
import app.sync3.UserActiveDevicesRepository
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.app.TermiusApplication
import com.server.auditor.ssh.client.contracts.devices.BackUpAndSyncDevicesView
import com.server.auditor.ssh.client.synchronization.api.models.MobileDevice
import com.server.auditor.ssh.client.synchronization.api.models.MobileDeviceHelper
import devicesync.DeviceLogoutClient
import kotlinx.coroutines.launch
import moxy.MvpPresenter
import moxy.presenterScope

/**
 * Lists the account's active devices and signs one of the others out; the server then refuses that
 * device's key.
 */
class BackUpAndSyncDevicesPresenter : MvpPresenter<BackUpAndSyncDevicesView>() {

    private val devicesRepository = UserActiveDevicesRepository(ServiceLocator.primarySyncClientFactory)
    private val deviceLogoutClient = DeviceLogoutClient(ServiceLocator.primarySyncClientFactory)
    /**
     * Read once when the presenter is built and passed with every loaded list to showDevices.
     */
    private val currentDeviceToken = MobileDeviceHelper().token

    override fun onFirstViewAttach() {
        super.onFirstViewAttach()
        // Only the first attach fetches; a view that attaches again gets the commands its view
        // state kept, not a new request.
        loadDevices()
    }

    fun onBackPressed() = viewState.close()

    fun onSignOutDeviceClick(device: MobileDevice) {
        // A device with no id cannot be named to the server, so the click does nothing.
        val id = device.id ?: return
        presenterScope.launch {
            when (val result = deviceLogoutClient.logoutDevice(id)) {
                DeviceLogoutClient.LogoutResult.Success -> {
                    viewState.showDeviceSignedOut(device.name)
                    loadDevices()
                }
                // NotFound shows no error; the list is fetched again so that it matches the
                // server.
                DeviceLogoutClient.LogoutResult.NotFound -> loadDevices()
                is DeviceLogoutClient.LogoutResult.Failed -> viewState.showError(result.message)
                is DeviceLogoutClient.LogoutResult.ThrottlingError ->
                    viewState.showError(getString(R.string.devices_throttled, result.seconds))
                DeviceLogoutClient.LogoutResult.NetworkError -> viewState.showError(getString(R.string.devices_network_error))
                is DeviceLogoutClient.LogoutResult.Error, DeviceLogoutClient.LogoutResult.UnknownError ->
                    viewState.showError(getString(R.string.devices_error))
            }
        }
    }

    private fun loadDevices() {
        // The progress is shown before the fetch starts; each result below then sends either the
        // list or an error.
        viewState.showProgress()
        presenterScope.launch {
            // Only MobileDevice entries reach the view; any other kind of active device in the
            // result is dropped.
            when (val result = devicesRepository.fetchUserActiveDevices()) {
                is UserActiveDevicesRepository.UserActiveDevicesResult.Success ->
                    viewState.showDevices(result.userActiveDevices.filterIsInstance<MobileDevice>(), currentDeviceToken)
                is UserActiveDevicesRepository.UserActiveDevicesResult.Failed -> viewState.showError(result.message)
                is UserActiveDevicesRepository.UserActiveDevicesResult.ThrottlingError ->
                    viewState.showError(getString(R.string.devices_throttled, result.seconds))
                UserActiveDevicesRepository.UserActiveDevicesResult.NetworkError ->
                    viewState.showError(getString(R.string.devices_network_error))
                is UserActiveDevicesRepository.UserActiveDevicesResult.Error,
                UserActiveDevicesRepository.UserActiveDevicesResult.UnknownError ->
                    viewState.showError(getString(R.string.devices_error))
            }
        }
    }

    /**
     * Uses the application context, so messages resolve even when no view is attached.
     */
    private fun getString(id: Int, vararg args: Any): String = TermiusApplication.getAppContext().getString(id, *args)
}
