package com.server.auditor.ssh.client.fragments.sshkeys;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.navigation.NavDirections;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.database.models.SshKeyDBModel;

/**
 * Ways out of the biometric key editor.
 */
public final class BiometricKeyEditorScreenDirections {

    private BiometricKeyEditorScreenDirections() {
    }

    /**
     * To the host picker, with the arguments SshKeyHostSelectorScreenArgs reads: without a key it
     * only returns the chosen host.
     */
    public static NavDirections actionBiometricKeyEditScreenToSshKeyHostSelector(SshKeyDBModel sshKeyModel) {
        return new NavDirections() {
            @Override
            public int getActionId() {
                return R.id.action_biometricKeyEditScreen_to_sshKeyHostSelector;
            }

            @NonNull
            @Override
            public Bundle getArguments() {
                Bundle arguments = new Bundle();
                arguments.putParcelable("sshKeyModel", sshKeyModel);
                return arguments;
            }
        };
    }
}
