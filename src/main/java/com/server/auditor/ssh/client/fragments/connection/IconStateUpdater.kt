/*
 * Maps one connection-flow state to the dialog's header icon. States that prompt for input get a
 * drawable built by the state view and passed to setIcon. Progress, idle, initial and error states
 * return early and keep the current icon. The state and dialog are fixed at construction, so each
 * instance describes a single update.
 */
package com.server.auditor.ssh.client.fragments.connection

import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.fragments.connection.NewConnectionFlowDialog.ConnectionFlowCallback
import com.server.auditor.ssh.client.fragments.connection.NewConnectionFlowDialog.ConnectionFlowCallback.*

class IconStateUpdater(private val state: ConnectionFlowCallback, private val dialog: NewConnectionFlowDialog) {

    // Each branch either returns or calls setIcon once. KeyState and KeyPassphraseState both show
    // the key icon, and both biometric states show the biometric approval icon.
    fun update() {
        // States without an icon of their own leave the current one in place
        when (state) {
            is ConnectingState, is AuthenticatingState, is PendingApprovalState, is ProcessingState -> return
            is ConnectedState -> dialog.setIcon(dialog.binding.stateView.createConnectedIcon())
            is IdleState, InitialState -> return
            is FingerprintState -> dialog.setIcon(dialog.binding.stateView.createIcon(R.drawable.ic_connection_fingerprint))
            is InteractiveState -> dialog.setIcon(dialog.binding.stateView.createIcon(R.drawable.ic_connection_interactive))
            is PasswordState -> dialog.setIcon(dialog.binding.stateView.createIcon(R.drawable.ic_connection_password))
            is KeyState -> dialog.setIcon(dialog.binding.stateView.createIcon(R.drawable.ic_connection_key))
            is KeyPassphraseState -> dialog.setIcon(dialog.binding.stateView.createIcon(R.drawable.ic_connection_key))
            is IdentityState -> dialog.setIcon(dialog.binding.stateView.createIcon(R.drawable.ic_connection_identity))
            is SnippetState -> dialog.setIcon(dialog.binding.stateView.createIcon(R.drawable.ic_connection_snippet_icon))
            is ErrorState -> return
            // Written without is, like InitialState, so this branch matches a single instance by
            // equality rather than by type.
            BiometricApprovalState -> dialog.setIcon(dialog.binding.stateView.createIcon(R.drawable.ic_approve_biometric))
            is BiometricPendingState -> dialog.setIcon(dialog.binding.stateView.createIcon(R.drawable.ic_approve_biometric))
        }

    }
}
