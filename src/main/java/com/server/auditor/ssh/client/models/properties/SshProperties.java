package com.server.auditor.ssh.client.models.properties;

import android.os.Parcel;
import android.os.Parcelable;

import com.server.auditor.ssh.client.database.models.SshKeyDBModel;

/**
 * SSH settings of a connection. environmentVariables holds the variables as a JSON list of pairs.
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

    private SshKeyDBModel sshKey;
    private boolean useMosh;
    private String moshServerCommand;
    private String environmentVariables;

    public SshProperties() {
        this(null, null, null, null, null, null, null);
    }

    public SshProperties(Integer port, String user, String password, SshKeyDBModel sshKey,
                         Boolean useMosh, String moshServerCommand, String environmentVariables) {
        super(port, user, password);
        this.sshKey = sshKey;
        this.useMosh = useMosh != null && useMosh;
        this.moshServerCommand = moshServerCommand;
        this.environmentVariables = environmentVariables;
    }

    protected SshProperties(Parcel in) {
        super(in);
        sshKey = in.readParcelable(SshKeyDBModel.class.getClassLoader());
        useMosh = in.readInt() != 0;
        moshServerCommand = in.readString();
        environmentVariables = in.readString();
    }

    @Override
    protected int getDefaultPort() {
        return 22;
    }

    public SshKeyDBModel getSshKey() {
        return sshKey;
    }

    public void setSshKey(SshKeyDBModel sshKey) {
        this.sshKey = sshKey;
    }

    public boolean isUseMosh() {
        return useMosh;
    }

    public String getMoshServerCommand() {
        return moshServerCommand;
    }

    public String getEnvironmentVariables() {
        return environmentVariables;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeParcelable(sshKey, flags);
        dest.writeInt(useMosh ? 1 : 0);
        dest.writeString(moshServerCommand);
        dest.writeString(environmentVariables);
    }
}
