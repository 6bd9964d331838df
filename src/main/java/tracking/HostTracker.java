package tracking;

import com.server.auditor.ssh.client.models.Host;

import analytics.Analytics;

/**
 * Reports to the usage analytics that a saved host was picked from a host list.
 */
public final class HostTracker {

    private HostTracker() {
    }

    public static void track(Host host) {
        Analytics.getInstance().reportHostPicked(String.valueOf(host.getType()));
    }
}
