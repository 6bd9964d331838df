package app.onboarding.screens;

import com.server.auditor.ssh.client.contracts.ConflictResolutionView;

import selection.ConflictItem;

/**
 * The whole view of the snippet package editor: the conflict resolution contract, the save steps,
 * the vault sheet to open and the close that is skipped once the screen has left.
 */
public interface OnboardingScreenCallback extends ConflictResolutionView, OnboardingScreenListener {

    void onVaultFlowSelected(ConflictItem vaultFlowData);

    void finishIfAdded();
}
