/*
 * Packs the key data and the funnel id into a Bundle for the SSH key flow. The Builder only
 * collects both values, and build hands them to the private constructor.
 */
package sshkey;

import android.os.Bundle;

import com.server.auditor.ssh.client.navigation.sshkey.EditKeyData;

/**
 * Arguments of the SSH key flow: the key data and the id that ties the flow's analytics events
 * together.
 */
public final class SshKeyFlowArgs {

    private final EditKeyData keyData;
    private final String funnelId;

    private SshKeyFlowArgs(EditKeyData keyData, String funnelId) {
        this.keyData = keyData;
        this.funnelId = funnelId;
    }

    public Bundle toBundle() {
        Bundle bundle = new Bundle();
        // The bundle stores whatever values were given, including null.
        bundle.putParcelable("sshKeyData", keyData);
        bundle.putString("funnelId", funnelId);
        return bundle;
    }

    public static final class Builder {
        private final EditKeyData keyData;
        private final String funnelId;

        public Builder(EditKeyData keyData, String funnelId) {
            this.keyData = keyData;
            this.funnelId = funnelId;
        }

        public SshKeyFlowArgs build() {
            return new SshKeyFlowArgs(keyData, funnelId);
        }
    }
}
