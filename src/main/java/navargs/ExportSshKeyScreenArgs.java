package navargs;

import android.os.Bundle;

import androidx.navigation.NavArgs;

import com.server.auditor.ssh.client.database.models.SshKeyDBModel;

/**
 * Arguments of the screen that sends an SSH key to a host: the key under "sshKeyModel" and the
 * host's local id under "hostId".
 */
public final class ExportSshKeyScreenArgs implements NavArgs {
    private final SshKeyDBModel sshKey;
    private final long hostId;

    private ExportSshKeyScreenArgs(SshKeyDBModel sshKey, long hostId) {
        this.sshKey = sshKey;
        this.hostId = hostId;
    }

    /**
     * Throws IllegalArgumentException when either argument is missing.
     */
    public static ExportSshKeyScreenArgs fromBundle(Bundle bundle) {
        bundle.setClassLoader(ExportSshKeyScreenArgs.class.getClassLoader());
        SshKeyDBModel sshKey = bundle.getParcelable("sshKeyModel");
        if (sshKey == null) {
            throw new IllegalArgumentException("Required argument \"sshKeyModel\" is missing and does not have an android:defaultValue");
        }
        if (!bundle.containsKey("hostId")) {
            throw new IllegalArgumentException("Required argument \"hostId\" is missing and does not have an android:defaultValue");
        }
        return new ExportSshKeyScreenArgs(sshKey, bundle.getLong("hostId"));
    }

    public SshKeyDBModel getSshKey() {
        return sshKey;
    }

    public long getHostId() {
        return hostId;
    }
}
