/*
 * Holds one proxy row and moves it between a cursor row, ContentValues for storing and a Parcel.
 * The port is a nullable Integer that stays null through every stored form; getPort and toString
 * are the only places that treat a null port specially. The identity link is a nullable Long.
 */
package com.server.auditor.ssh.client.database.models;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import app.teamkey.CollectingCipherWrapper;

/**
 * A proxy that SSH connections go through; type is its protocol, such as http or socks.
 */
public class ProxyDBModel extends SyncableModel implements Parcelable {
    public static final String COLUMN_TYPE = "type";
    public static final String COLUMN_HOST = "host";
    public static final String COLUMN_PORT = "port";
    public static final String COLUMN_IDENTITY_ID = "identity_id";

    public static final Parcelable.Creator<ProxyDBModel> CREATOR = new Parcelable.Creator<ProxyDBModel>() {
        @Override
        public ProxyDBModel createFromParcel(Parcel in) {
            return new ProxyDBModel(in);
        }

        @Override
        public ProxyDBModel[] newArray(int size) {
            return new ProxyDBModel[size];
        }
    };

    private String type;
    private String host;
    private Integer port;
    private Long identityId;

    public ProxyDBModel(String type, String host, Integer port, Long identityId) {
        this.type = type;
        this.host = host;
        this.port = port;
        this.identityId = identityId;
    }

    public ProxyDBModel(Cursor cursor) {
        super(cursor);
        type = getString(cursor, COLUMN_TYPE);
        host = getString(cursor, COLUMN_HOST);
        port = getNullableInt(cursor, COLUMN_PORT);
        identityId = getNullableLong(cursor, COLUMN_IDENTITY_ID);
    }

    /**
     * Reads in the order writeToParcel writes: base syncable fields, type, host, port, identity
     * id. readValue is paired with writeValue so a null port or id comes back as null.
     */
    protected ProxyDBModel(Parcel in) {
        super(in);
        type = in.readString();
        host = in.readString();
        port = (Integer) in.readValue(Integer.class.getClassLoader());
        identityId = (Long) in.readValue(Long.class.getClassLoader());
    }

    /**
     * 0 when no port is set.
     */
    public int getPort() {
        // Through this getter a caller cannot tell a null port from a stored 0; toContentValues
        // and writeToParcel still keep the null.
        return port == null ? 0 : port;
    }

    public String getHost() {
        return host;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public void setPort(Integer port) {
        this.port = port;
    }

    public Long getIdentityId() {
        return identityId;
    }

    public void setIdentityId(Long identityId) {
        this.identityId = identityId;
    }

    @Override
    public ContentValues toContentValues(CollectingCipherWrapper cryptor) {
        ContentValues values = super.toContentValues(cryptor);
        values.put(COLUMN_TYPE, type);
        values.put(COLUMN_HOST, host);
        // The Integer field, not getPort, is stored, so an unset port is saved as NULL rather than
        // 0.
        values.put(COLUMN_PORT, port);
        values.put(COLUMN_IDENTITY_ID, identityId);
        return values;
    }

    /**
     * type://host:port, or type://host when no port is set.
     */
    @Override
    public String toString() {
        return port == null ? type + "://" + host : type + "://" + host + ":" + port;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        writeSyncableFields(dest);
        dest.writeString(type);
        dest.writeString(host);
        dest.writeValue(port);
        dest.writeValue(identityId);
    }
}
