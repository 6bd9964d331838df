package com.server.auditor.ssh.client.models.properties;

import android.os.Parcelable;

/**
 * Settings of one way to reach a connection: a local shell, a remote protocol or a serial port.
 */
public abstract class ConnectionProperties implements Parcelable {
    @Override
    public int describeContents() {
        return 0;
    }
}
