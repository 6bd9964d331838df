/*
 * Declares the devices screen and its view state, which sends each call through CommandViewState.
 * The list and the progress share one replayed slot, while errors, sign-out notices and closing
 * reach a view only once.
 */
package com.server.auditor.ssh.client.contracts.devices

import com.server.auditor.ssh.client.contracts.portforwardingwizard.CommandViewState
import com.server.auditor.ssh.client.synchronization.api.models.MobileDevice
import moxy.MvpView

/**
 * The account's devices: each with its name, this device marked, the others with a sign-out button.
 */
interface BackUpAndSyncDevicesView : MvpView {
    fun showProgress()
    fun showDevices(devices: List<MobileDevice>, currentDeviceToken: String)
    fun showError(message: String)
    fun showDeviceSignedOut(name: String)
    fun close()
}

class BackUpAndSyncDevicesViewState : CommandViewState<BackUpAndSyncDevicesView>(), BackUpAndSyncDevicesView {
    /**
     * The progress and the list share the "content" tag, so a list shown after the progress
     * replaces it, and a view that attaches again sees only the newer of the two.
     */
    override fun showProgress() = state("content") { it.showProgress() }
    override fun showDevices(devices: List<MobileDevice>, currentDeviceToken: String) =
        state("content") { it.showDevices(devices, currentDeviceToken) }
    override fun showError(message: String) = once("showError") { it.showError(message) }
    override fun showDeviceSignedOut(name: String) = once("showDeviceSignedOut") { it.showDeviceSignedOut(name) }
    override fun close() = once("close") { it.close() }
}
