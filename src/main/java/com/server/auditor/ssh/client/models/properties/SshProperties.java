/*
 * Adds SSH-only settings to the shared remote settings: key, mosh, environment variables, startup
 * snippet, agent forwarding and host chain. While an identity is attached, the key is taken from
 * it. The startup snippet is held as an id plus a cached item, which the setters keep in step and
 * getStartupSnippet loads on demand. In a parcel, the base fields come first, then this class's
 * fields in a fixed order.
 */
package com.server.auditor.ssh.client.models.properties;

import android.os.Parcel;
import android.os.Parcelable;

import com.server.auditor.ssh.client.database.models.SnippetDBModel;
import com.server.auditor.ssh.client.database.models.SshKeyDBModel;
import com.server.auditor.ssh.client.models.SnippetItem;

import app.di.DependencyContainer;

/**
 * SSH settings of a connection. environmentVariables holds the variables as a JSON list of pairs.
 * The startup snippet travels in a parcel as its id and is read again when asked for.
 */
public class SshProperties extends ConnectionRemoteProperties {
    public static final Parcelable.Creator<SshProperties> CREATOR = new Parcelable.Creator<SshProperties>() {
        @Override
        public SshProperties createFromParcel(Parcel in) {
            return new SshProperties(in);
        }

        @Override
        public SshProperties[] newArray(int size) {
            return new SshProperties[size];
        }
    };

    /**
     * The key set directly. getSshKey hides it while an identity is attached.
     */
    private SshKeyDBModel sshKey;
    private boolean useMosh;
    private String moshServerCommand;
    private String environmentVariables;
    /**
     * Cache of the item for startupSnippetId. Null either when no snippet is set or when it has
     * not been loaded yet.
     */
    private SnippetItem startupSnippet;
    private Long startupSnippetId;
    private boolean useAgentForwarding;
    private Long hostChainId;
    private Integer hostChainSessionId;

    /**
     * Everything is null. useMosh ends up false, and a null port makes getPortOrDefaultValue give
     * 22.
     */
    public SshProperties() {
        this(null, null, null, null, null, null, null);
    }

    public SshProperties(Integer port, String user, String password, SshKeyDBModel sshKey,
                         Boolean useMosh, String moshServerCommand, String environmentVariables) {
        super(port, user, password);
        this.sshKey = sshKey;
        // A null Boolean counts as false, so a missing value never throws on unboxing.
        this.useMosh = useMosh != null && useMosh;
        this.moshServerCommand = moshServerCommand;
        this.environmentVariables = environmentVariables;
    }

    protected SshProperties(Parcel in) {
        super(in);
        // Read after super(in), in the same order writeToParcel writes these fields.
        sshKey = in.readParcelable(SshKeyDBModel.class.getClassLoader());
        useMosh = in.readInt() != 0;
        moshServerCommand = in.readString();
        environmentVariables = in.readString();
        // The id is read before the item, and both may be present. An item that is absent leaves
        // the lazy load to getStartupSnippet.
        startupSnippetId = (Long) in.readValue(Long.class.getClassLoader());
        startupSnippet = in.readParcelable(SnippetItem.class.getClassLoader());
        useAgentForwarding = in.readInt() != 0;
        hostChainId = (Long) in.readValue(Long.class.getClassLoader());
        hostChainSessionId = (Integer) in.readValue(Integer.class.getClassLoader());
    }

    @Override
    protected int getDefaultPort() {
        // getPortOrDefaultValue returns this when no port is set.
        return 22;
    }

    /**
     * The identity's key when an identity is set, else the key given.
     */
    public SshKeyDBModel getSshKey() {
        // For example, an identity holding key K with this object's own key J returns K. With no
        // identity, it returns J.
        return getIdentity() != null ? getIdentity().getSshKey() : sshKey;
    }

    /**
     * With an identity set, the key becomes the identity's key too, so getSshKey gives it.
     */
    public void setSshKey(SshKeyDBModel sshKey) {
        // The own field is set too, so the same key is returned if the identity is removed later.
        this.sshKey = sshKey;
        if (getIdentity() != null) {
            getIdentity().setSshKey(sshKey);
        }
    }

    public boolean isUseMosh() {
        return useMosh;
    }

    public void setUseMosh(boolean useMosh) {
        this.useMosh = useMosh;
    }

    public String getMoshServerCommand() {
        return moshServerCommand;
    }

    public void setMoshServerCommand(String moshServerCommand) {
        this.moshServerCommand = moshServerCommand;
    }

    public String getEnvironmentVariables() {
        return environmentVariables;
    }

    public void setEnvironmentVariables(String environmentVariables) {
        this.environmentVariables = environmentVariables;
    }

    public SnippetItem getStartupSnippet() {
        // Loads only when an id is known and no item is cached. If no row has that local id, the
        // item stays null and the lookup runs again on every call.
        if (startupSnippet == null && startupSnippetId != null) {
            SnippetDBModel model = DependencyContainer.getInstance().getSnippetDBAdapter().getItemByLocalId(startupSnippetId);
            startupSnippet = model != null ? new SnippetItem(model) : null;
        }
        return startupSnippet;
    }

    public void setStartupSnippet(SnippetItem startupSnippet) {
        this.startupSnippet = startupSnippet;
        // The id follows the item, so passing null clears both.
        this.startupSnippetId = startupSnippet != null ? startupSnippet.getId() : null;
    }

    public Long getStartupSnippetId() {
        return startupSnippetId;
    }

    public void setStartupSnippetId(Long startupSnippetId) {
        this.startupSnippetId = startupSnippetId;
        // Dropping the cached item makes the next getStartupSnippet load the snippet for the new
        // id instead of returning the old one.
        this.startupSnippet = null;
    }

    public boolean isUseAgentForwarding() {
        return useAgentForwarding;
    }

    public void setUseAgentForwarding(boolean useAgentForwarding) {
        this.useAgentForwarding = useAgentForwarding;
    }

    /**
     * The stored chain of hosts the connection jumps through; null for none.
     */
    public Long getHostChainId() {
        return hostChainId;
    }

    public void setHostChainId(Long hostChainId) {
        this.hostChainId = hostChainId;
    }

    /**
     * The session of the host chain this connection is forwarded through; null when it connects
     * directly.
     */
    public Integer getHostChainSessionId() {
        return hostChainSessionId;
    }

    public void setHostChainSessionId(Integer hostChainSessionId) {
        this.hostChainSessionId = hostChainSessionId;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeParcelable(sshKey, flags);
        dest.writeInt(useMosh ? 1 : 0);
        dest.writeString(moshServerCommand);
        dest.writeString(environmentVariables);
        // writeValue keeps a null id null. A plain long could not.
        dest.writeValue(startupSnippetId);
        dest.writeParcelable(startupSnippet, flags);
        dest.writeInt(useAgentForwarding ? 1 : 0);
        // The chain id and session id are boxed and may be null, so writeValue is used for both.
        dest.writeValue(hostChainId);
        dest.writeValue(hostChainSessionId);
    }
}
