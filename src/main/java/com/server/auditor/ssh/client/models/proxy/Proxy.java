/*
 * Holds a proxy's settings: an optional stored id, its kind, address, port and sign-in identity.
 * All of them can be changed after construction except the kind. In a parcel, the kind travels as
 * its enum constant name, and the other fields are read in the order they are written.
 */
package com.server.auditor.ssh.client.models.proxy;

import android.os.Parcel;
import android.os.Parcelable;

import com.server.auditor.ssh.client.models.Identity;

import proxy.Notice;

/**
 * The proxy a host's SSH connection goes through: its kind, address, port and the identity that
 * signs in to it. No id marks a proxy that is not stored yet.
 */
public class Proxy implements Parcelable {
    public static final Parcelable.Creator<Proxy> CREATOR = new Parcelable.Creator<Proxy>() {
        @Override
        public Proxy createFromParcel(Parcel in) {
            return new Proxy(in);
        }

        @Override
        public Proxy[] newArray(int size) {
            return new Proxy[size];
        }
    };

    /**
     * Null until the proxy is stored, so setId is how a saved proxy gets its id.
     */
    private Long id;
    private Notice type;
    private String host;
    /**
     * A primitive int, so unlike ConnectionRemoteProperties there is no null port and no fallback
     * default.
     */
    private int port;
    private Identity identity;

    public Proxy(Long id, Notice type, String host, int port, Identity identity) {
        this.id = id;
        this.type = type;
        this.host = host;
        this.port = port;
        this.identity = identity;
    }

    protected Proxy(Parcel in) {
        // Reads fields in the exact order writeToParcel writes them.
        id = (Long) in.readValue(Long.class.getClassLoader());
        String typeName = in.readString();
        // A null name gives a null type. A name that is not a Notice constant makes valueOf throw
        // IllegalArgumentException.
        type = typeName != null ? Notice.valueOf(typeName) : null;
        host = in.readString();
        port = in.readInt();
        identity = in.readParcelable(Identity.class.getClassLoader());
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Notice getType() {
        return type;
    }

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public Identity getIdentity() {
        return identity;
    }

    public void setIdentity(Identity identity) {
        this.identity = identity;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(id);
        // Written by name, so a parcel depends on the constant names and not their ordinals.
        // Renaming a constant makes older parcels fail in valueOf.
        dest.writeString(type != null ? type.name() : null);
        dest.writeString(host);
        dest.writeInt(port);
        // A null identity is written as a null marker and reads back as null.
        dest.writeParcelable(identity, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
