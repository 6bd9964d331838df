/*
 * Takes a snapshot of a known host's database row for the list. The id, stored hostname, public
 * key and vault key are copied once in the constructor and cannot change afterwards. The same four
 * fields travel through a parcel in a fixed order.
 */
package com.server.auditor.ssh.client.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.server.auditor.ssh.client.database.models.KnownHostsDBModel;

/**
 * A known host entry for the list; host is the hostname as stored, such as [example.org]:2222.
 */
public class KnownHost implements Parcelable {
    public static final Parcelable.Creator<KnownHost> CREATOR = new Parcelable.Creator<KnownHost>() {
        @Override
        public KnownHost createFromParcel(Parcel in) {
            return new KnownHost(in);
        }

        @Override
        public KnownHost[] newArray(int size) {
            return new KnownHost[size];
        }
    };

    private final long id;
    private final String host;
    private final String key;
    private final Long encryptedWith;

    /**
     * There is no null check: a null model throws as soon as its first getter is called.
     */
    public KnownHost(KnownHostsDBModel model) {
        id = model.getIdInDatabase();
        host = model.getHostname();
        key = model.getPublicKey();
        encryptedWith = model.getEncryptedWith();
    }

    protected KnownHost(Parcel in) {
        id = in.readLong();
        host = in.readString();
        key = in.readString();
        // Read with readValue, so a null vault key written by writeValue stays null.
        encryptedWith = (Long) in.readValue(Long.class.getClassLoader());
    }

    public long getId() {
        return id;
    }

    public String getHost() {
        return host;
    }

    /**
     * The host's public key as stored.
     */
    public String getKey() {
        return key;
    }

    /**
     * The vault the entry is kept in; null for the personal vault.
     */
    public Long getEncryptedWith() {
        return encryptedWith;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Same order in which the parcel constructor reads them: id, host, key, vault key.
        dest.writeLong(id);
        dest.writeString(host);
        dest.writeString(key);
        dest.writeValue(encryptedWith);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
