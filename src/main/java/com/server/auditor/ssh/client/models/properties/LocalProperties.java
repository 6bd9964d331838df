package com.server.auditor.ssh.client.models.properties;

import android.os.Parcel;
import android.os.Parcelable;

import com.server.auditor.ssh.client.models.SnippetItem;

/**
 * A shell on the device; localPath is the shell binary to start.
 */
public class LocalProperties extends ConnectionProperties {
    public static final Parcelable.Creator<LocalProperties> CREATOR = new Parcelable.Creator<LocalProperties>() {
        @Override
        public LocalProperties createFromParcel(Parcel in) {
            LocalProperties properties = new LocalProperties(in.readString());
            properties.setStartupSnippet(in.readParcelable(SnippetItem.class.getClassLoader()));
            return properties;
        }

        @Override
        public LocalProperties[] newArray(int size) {
            return new LocalProperties[size];
        }
    };

    private final String localPath;
    private SnippetItem startupSnippet;

    public LocalProperties(String localPath) {
        this.localPath = localPath;
    }

    public String getLocalPath() {
        return localPath;
    }

    /**
     * The snippet the shell runs once started; local configs store none, so it is set only by
     * the caller that opens the shell.
     */
    public SnippetItem getStartupSnippet() {
        return startupSnippet;
    }

    public void setStartupSnippet(SnippetItem startupSnippet) {
        this.startupSnippet = startupSnippet;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(localPath);
        dest.writeParcelable(startupSnippet, flags);
    }
}
