package com.server.auditor.ssh.client.keymanager;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.navigation.NavDirections;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.database.models.SshKeyDBModel;

/**
 * Ways out of the host picker of an SSH key.
 */
public final class SshKeyHostSelectorScreenDirections {

    private SshKeyHostSelectorScreenDirections() {
    }

    /**
     * To the screen that sends the key to the host, with the arguments ExportSshKeyScreenArgs reads.
     */
    public static NavDirections actionSshKeyHostSelectorToExportSshKeyScreen(SshKeyDBModel sshKey, long hostId) {
        return new NavDirections() {
            @Override
            public int getActionId() {
                return R.id.action_sshKeyHostSelector_to_exportSshKeyScreen;
            }

            @NonNull
            @Override
            public Bundle getArguments() {
                Bundle arguments = new Bundle();
                arguments.putParcelable("sshKeyModel", sshKey);
                arguments.putLong("hostId", hostId);
                return arguments;
            }
        };
    }
}
