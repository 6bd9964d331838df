package com.server.auditor.ssh.client.fragments;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.navigation.NavDirections;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.navigation.sshkey.EditKeyData;

/**
 * Ways out of the hardware security key generator.
 */
public final class GenerateWebAuthnKeyDirections {

    private GenerateWebAuthnKeyDirections() {
    }

    /**
     * To the SSH key editor with the key just made, with the arguments of the SSH key flow.
     */
    public static NavDirections actionGenerateWebAuthnKeyToEditSshKeyFragment(EditKeyData sshKeyData, String funnelId) {
        return new NavDirections() {
            @Override
            public int getActionId() {
                return R.id.action_generateWebAuthnKey_to_editSshKeyFragment;
            }

            @NonNull
            @Override
            public Bundle getArguments() {
                Bundle arguments = new Bundle();
                arguments.putParcelable("sshKeyData", sshKeyData);
                arguments.putString("funnelId", funnelId);
                return arguments;
            }
        };
    }
}
