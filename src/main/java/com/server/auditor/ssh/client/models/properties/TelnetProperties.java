/*
 * Telnet settings made only of the remote settings every protocol shares, with 23 as the fallback
 * port. Its parcel holds just the base class fields.
 */
package com.server.auditor.ssh.client.models.properties;

import android.os.Parcel;
import android.os.Parcelable;

public class TelnetProperties extends ConnectionRemoteProperties {
    public static final Parcelable.Creator<TelnetProperties> CREATOR = new Parcelable.Creator<TelnetProperties>() {
        @Override
        public TelnetProperties createFromParcel(Parcel in) {
            return new TelnetProperties(in);
        }

        @Override
        public TelnetProperties[] newArray(int size) {
            return new TelnetProperties[size];
        }
    };

    public TelnetProperties() {
        // All fields are null. A null port makes getPortOrDefaultValue give 23.
        this(null, null, null);
    }

    public TelnetProperties(Integer port, String user, String password) {
        super(port, user, password);
    }

    protected TelnetProperties(Parcel in) {
        // There are no fields of its own to read after the base class fields.
        super(in);
    }

    @Override
    protected int getDefaultPort() {
        return 23;
    }
}
