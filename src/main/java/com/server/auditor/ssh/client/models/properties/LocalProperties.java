package com.server.auditor.ssh.client.models.properties;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A shell on the device; localPath is the shell binary to start.
 */
public class LocalProperties extends ConnectionProperties {
    public static final Parcelable.Creator<LocalProperties> CREATOR = new Parcelable.Creator<LocalProperties>() {
        @Override
        public LocalProperties createFromParcel(Parcel in) {
            return new LocalProperties(in.readString());
        }

        @Override
        public LocalProperties[] newArray(int size) {
            return new LocalProperties[size];
        }
    };

    private final String localPath;

    public LocalProperties(String localPath) {
        this.localPath = localPath;
    }

    public String getLocalPath() {
        return localPath;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(localPath);
    }
}
