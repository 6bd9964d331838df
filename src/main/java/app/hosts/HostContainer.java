/*
 * A list entry of type 0 wrapping a host that the Kotlin runtime check rejects when null at
 * construction. Equality, hashing and toString delegate to the wrapped host, so two containers for
 * equal hosts are equal.
 */
package app.hosts;

import com.server.auditor.ssh.client.models.Host;

import kotlin.jvm.internal.Intrinsics;

public final class HostContainer extends ListItem {
    private final Host host;

    public HostContainer(Host host) {
        super(0, null);
        Intrinsics.checkNotNullParameter(host, "host");
        this.host = host;
    }

    public final Host getHost() {
        return host;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof HostContainer)) {
            return false;
        }
        HostContainer hostContainer = (HostContainer) other;
        if (!Intrinsics.areEqual(host, hostContainer.host)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        return host.hashCode();
    }

    @Override
    public String toString() {
        return "HostContainer(host=" + host + ")";
    }
}
