package app.onboarding.screens

import com.server.auditor.ssh.client.contracts.ConflictResolutionViewState
import selection.ConflictItem

/**
 * Keeps the commands for the snippet package editor while it has no view and replays them on
 * attach: what the screen shows is kept once per command, what it does runs once.
 */
class OnboardingScreenViewState : ConflictResolutionViewState<OnboardingScreenCallback>(), OnboardingScreenCallback {

    override fun onSaveRequested() = once("onSaveRequested") { it.onSaveRequested() }

    override fun openSaveScreen() = once("openSaveScreen") { it.openSaveScreen() }

    override fun savePackageName() = once("savePackageName") { it.savePackageName() }

    override fun onDataCleared() = once("onDataCleared") { it.onDataCleared() }

    override fun onVaultFlowSelected(vaultFlowData: ConflictItem?) =
        once("onVaultFlowSelected") { it.onVaultFlowSelected(vaultFlowData) }

    override fun finishIfAdded() = once("finishIfAdded") { it.finishIfAdded() }
}
