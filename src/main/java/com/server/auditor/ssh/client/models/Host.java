/*
 * Adds to the shared connection fields what the host lists need: group, OS type, use count, vault
 * key and sharing flag. The constructors build a host from a bare address, an SSH host, a serial
 * device, a stored row with its id, or a new unsaved host, and the properties passed decide its
 * type through BaseConnection.getType. Parceling writes the base fields first and then these five,
 * and the parcel constructor reads them back in that order.
 */
package com.server.auditor.ssh.client.models;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.server.auditor.ssh.client.database.models.GroupDBModel;
import com.server.auditor.ssh.client.models.properties.LocalProperties;
import com.server.auditor.ssh.client.models.properties.SerialProperties;
import com.server.auditor.ssh.client.models.properties.SshProperties;
import com.server.auditor.ssh.client.models.properties.TelnetProperties;

import osmodel.OsModelTypeMapper;

/**
 * A host as the lists and sessions use it: the stored host with its group and the properties of
 * its configs resolved. A host that is not stored has an id of 0 or below.
 */
public class Host extends BaseConnection {
    public static final Parcelable.Creator<Host> CREATOR = new Parcelable.Creator<Host>() {
        @Override
        public Host createFromParcel(Parcel in) {
            return new Host(in);
        }

        @Override
        public Host[] newArray(int size) {
            return new Host[size];
        }
    };

    private GroupDBModel group;
    /**
     * Defaults to none, so a host built without OS information still has a name to write to the
     * parcel.
     */
    private OsModelTypeMapper.OsModelType osModelType = OsModelTypeMapper.OsModelType.none;
    private int useCounter;
    private Long encryptedWith;
    private boolean isShared;

    /**
     * Only an address: no properties, so the type is none and getUri returns null.
     */
    public Host(String host) {
        this.host = host;
    }

    public Host(String host, String alias, SshProperties sshProperties) {
        this.host = host;
        this.alias = alias;
        this.sshProperties = sshProperties;
    }

    /**
     * No address, so getHeaderText falls back to this alias; the serial properties make the type
     * serial.
     */
    public Host(String alias, SerialProperties serialProperties) {
        this.alias = alias;
        this.serialProperties = serialProperties;
    }

    public Host(long id, String alias, String host, OsModelTypeMapper.OsModelType osModelType, GroupDBModel group,
                SshProperties sshProperties, TelnetProperties telnetProperties, LocalProperties localProperties,
                int useCounter) {
        this.id = id;
        this.alias = alias;
        this.host = host;
        this.osModelType = osModelType;
        this.group = group;
        this.sshProperties = sshProperties;
        this.telnetProperties = telnetProperties;
        this.localProperties = localProperties;
        this.useCounter = useCounter;
    }

    /**
     * A new host: id stays 0, so getHostId returns null until setId gives it a stored id.
     */
    public Host(String host, String alias, SshProperties sshProperties, TelnetProperties telnetProperties,
                LocalProperties localProperties, GroupDBModel group, boolean isShared) {
        this.host = host;
        this.alias = alias;
        this.sshProperties = sshProperties;
        this.telnetProperties = telnetProperties;
        this.localProperties = localProperties;
        this.group = group;
        this.isShared = isShared;
    }

    protected Host(Parcel in) {
        super(in);
        group = in.readParcelable(GroupDBModel.class.getClassLoader());
        // The OS type travels as its enum name and is looked up with valueOf, so the name written
        // must be a constant of the same enum.
        osModelType = OsModelTypeMapper.OsModelType.valueOf(in.readString());
        useCounter = in.readInt();
        encryptedWith = (Long) in.readValue(Long.class.getClassLoader());
        isShared = in.readInt() != 0;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    @Override
    public Long getHostId() {
        // Ignores the inherited hostId field: a host is its own saved host, so a stored id of 42
        // gives 42, while 0 or a negative id gives null.
        return id > 0 ? id : null;
    }

    public GroupDBModel getGroup() {
        return group;
    }

    @Override
    public OsModelTypeMapper.OsModelType getOsModelType() {
        return osModelType;
    }

    public int getUseCounter() {
        return useCounter;
    }

    /**
     * The id of the vault key the stored host is encrypted with, or null for the personal vault.
     */
    public Long getEncryptedWith() {
        return encryptedWith;
    }

    public void setEncryptedWith(Long encryptedWith) {
        this.encryptedWith = encryptedWith;
    }

    /**
     * Whether the host is shared with a team.
     */
    public boolean isShared() {
        return isShared;
    }

    /**
     * The alias, or the address when the host has no alias.
     */
    public String getHeaderText() {
        return TextUtils.isEmpty(alias) ? host : alias;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeParcelable(group, flags);
        dest.writeString(osModelType.name());
        dest.writeInt(useCounter);
        dest.writeValue(encryptedWith);
        dest.writeInt(isShared ? 1 : 0);
    }
}
