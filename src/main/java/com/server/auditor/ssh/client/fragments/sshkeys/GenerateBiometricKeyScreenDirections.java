package com.server.auditor.ssh.client.fragments.sshkeys;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.navigation.NavDirections;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.navigation.sshkey.EditKeyData;

/**
 * Ways out of the biometric key generator.
 */
public final class GenerateBiometricKeyScreenDirections {

    private GenerateBiometricKeyScreenDirections() {
    }

    /**
     * To the editor of the key just made, with the arguments BiometricKeyEditorScreenArgs reads.
     */
    public static NavDirections toBiometricKeyEdit(EditKeyData sshKeyData) {
        return new NavDirections() {
            @Override
            public int getActionId() {
                return R.id.action_generateBiometricKeyScreen_to_biometricKeyEditorScreen;
            }

            @NonNull
            @Override
            public Bundle getArguments() {
                Bundle arguments = new Bundle();
                arguments.putParcelable("sshKeyData", sshKeyData);
                return arguments;
            }
        };
    }
}
