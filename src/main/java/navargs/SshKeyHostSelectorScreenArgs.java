package navargs;

import android.os.Bundle;

import androidx.navigation.NavArgs;

import com.server.auditor.ssh.client.database.models.SshKeyDBModel;

/**
 * Arguments of the host picker of an SSH key: under "sshKeyModel" the key that is sent to the
 * chosen host, none when the picker only returns the host; under "hostId" the group it opens in,
 * -1024 (the default) for the top level.
 */
public final class SshKeyHostSelectorScreenArgs implements NavArgs {
    private final SshKeyDBModel sshKey;
    private final long hostId;

    private SshKeyHostSelectorScreenArgs(SshKeyDBModel sshKey, long hostId) {
        this.sshKey = sshKey;
        this.hostId = hostId;
    }

    public static SshKeyHostSelectorScreenArgs fromBundle(Bundle bundle) {
        bundle.setClassLoader(SshKeyHostSelectorScreenArgs.class.getClassLoader());
        SshKeyDBModel sshKey = bundle.getParcelable("sshKeyModel");
        long hostId = bundle.getLong("hostId", -1024L);
        return new SshKeyHostSelectorScreenArgs(sshKey, hostId);
    }

    public SshKeyDBModel getSshKey() {
        return sshKey;
    }

    public long getHostId() {
        return hostId;
    }
}
