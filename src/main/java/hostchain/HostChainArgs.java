package hostchain;

import android.os.Bundle;

import androidx.navigation.NavArgs;

import com.server.auditor.ssh.client.models.ChainingHost;
import com.server.auditor.ssh.client.models.NavigationLong;

/**
 * Arguments of the host chain editor: the local id of the chain being edited (a null value for a
 * new chain) under "selectedHostId", the local id of the host the chain leads to under "hostId" (-1
 * when there is none, as for a group), the name and type ("host" or "group") of what the chain
 * leads to, and the chain the editor holds so far, if any.
 */
public final class HostChainArgs implements NavArgs {
    private final NavigationLong selectedHostId;
    private final long hostId;
    private final String destinationName;
    private final String destinationType;
    private final ChainingHost chainingHost;

    private HostChainArgs(NavigationLong selectedHostId, long hostId, String destinationName,
                          String destinationType, ChainingHost chainingHost) {
        this.selectedHostId = selectedHostId;
        this.hostId = hostId;
        this.destinationName = destinationName;
        this.destinationType = destinationType;
        this.chainingHost = chainingHost;
    }

    /**
     * Throws IllegalArgumentException when the bundle holds no "selectedHostId".
     */
    public static HostChainArgs fromBundle(Bundle bundle) {
        bundle.setClassLoader(HostChainArgs.class.getClassLoader());
        NavigationLong selectedHostId = bundle.getParcelable("selectedHostId");
        if (selectedHostId == null) {
            throw new IllegalArgumentException("Required argument \"selectedHostId\" is missing and does not have an android:defaultValue");
        }
        return new HostChainArgs(selectedHostId, bundle.getLong("hostId", -1L),
                bundle.getString("destinationName", ""), bundle.getString("destinationType", "host"),
                bundle.getParcelable("chainingHost"));
    }

    public NavigationLong getSelectedHostId() {
        return selectedHostId;
    }

    public long getHostId() {
        return hostId;
    }

    public String getDestinationName() {
        return destinationName;
    }

    public String getDestinationType() {
        return destinationType;
    }

    public ChainingHost getChainingHost() {
        return chainingHost;
    }

    public Bundle toBundle() {
        Bundle bundle = new Bundle();
        bundle.putParcelable("selectedHostId", selectedHostId);
        bundle.putLong("hostId", hostId);
        bundle.putString("destinationName", destinationName);
        bundle.putString("destinationType", destinationType);
        bundle.putParcelable("chainingHost", chainingHost);
        return bundle;
    }

    public static final class Builder {
        private final NavigationLong selectedHostId;
        private long hostId = -1L;
        private String destinationName = "";
        private String destinationType = "host";
        private ChainingHost chainingHost;

        public Builder(NavigationLong selectedHostId) {
            this.selectedHostId = selectedHostId;
        }

        public Builder setHostId(long hostId) {
            this.hostId = hostId;
            return this;
        }

        public Builder setDestinationName(String destinationName) {
            this.destinationName = destinationName;
            return this;
        }

        public Builder setDestinationType(String destinationType) {
            this.destinationType = destinationType;
            return this;
        }

        public Builder setChainingHost(ChainingHost chainingHost) {
            this.chainingHost = chainingHost;
            return this;
        }

        public HostChainArgs build() {
            return new HostChainArgs(selectedHostId, hostId, destinationName, destinationType, chainingHost);
        }
    }
}
