/*
 * Switches the dialog's state view into fingerprint mode when the constructor flag is true, and
 * out of it otherwise.
 */
package com.server.auditor.ssh.client.fragments.connection

class FingerprintModeCoroutine(private val fingerprintEnabled: Boolean, private val dialog: NewConnectionFlowDialog) {

    fun run() {
        if (fingerprintEnabled) {
            dialog.binding.stateView.enableFingerprintMode()
        } else {
            dialog.binding.stateView.disableFingerprintMode()
        }
    }
}
