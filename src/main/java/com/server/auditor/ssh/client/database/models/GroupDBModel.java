/*
 * Holds one group row and moves it between three forms: a cursor row read in the Cursor
 * constructor, ContentValues built by toContentValues for storing, and a Parcel through
 * writeToParcel and the Parcel constructor. Parent group and config ids are nullable Longs, so an
 * unset link stays null in every form. The nested host count travels only through the Parcel;
 * neither database form holds it.
 */
package com.server.auditor.ssh.client.database.models;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import app.teamkey.CollectingCipherWrapper;

/**
 * A group of hosts. Groups nest through parentGroupId; the SSH and Telnet configs apply to the
 * hosts of the group.
 */
public class GroupDBModel extends SyncableModel implements Parcelable {
    public static final String COLUMN_TITLE = "title";
    public static final String COLUMN_PARENT_GROUP_ID = "parent_group_id";
    public static final String COLUMN_SSH_CONFIG_ID = "ssh_config_id";
    public static final String COLUMN_TELNET_CONFIG_ID = "telnet_config_id";

    /**
     * Rebuilds a group through the protected Parcel constructor.
     */
    public static final Parcelable.Creator<GroupDBModel> CREATOR = new Parcelable.Creator<GroupDBModel>() {
        @Override
        public GroupDBModel createFromParcel(Parcel in) {
            return new GroupDBModel(in);
        }

        @Override
        public GroupDBModel[] newArray(int size) {
            return new GroupDBModel[size];
        }
    };

    private String title;
    private Long parentGroupId;
    private Long sshConfigId;
    private Long telnetConfigId;
    /**
     * Not a column: it is neither read from the cursor nor put into ContentValues, so a group
     * loaded from the database starts at 0 until setCountAllNestedHosts is called.
     */
    private int countAllNestedHosts;

    /**
     * Both config ids start null and the nested host count at 0.
     */
    public GroupDBModel(String title, Long parentGroupId) {
        this.title = title;
        this.parentGroupId = parentGroupId;
    }

    public GroupDBModel(Cursor cursor) {
        super(cursor);
        title = getString(cursor, COLUMN_TITLE);
        parentGroupId = getNullableLong(cursor, COLUMN_PARENT_GROUP_ID);
        sshConfigId = getNullableLong(cursor, COLUMN_SSH_CONFIG_ID);
        telnetConfigId = getNullableLong(cursor, COLUMN_TELNET_CONFIG_ID);
    }

    /**
     * Reads in exactly the order writeToParcel writes: base syncable fields, title, the three ids,
     * then the count. readValue is paired with writeValue so an id written as null comes back as
     * null.
     */
    protected GroupDBModel(Parcel in) {
        super(in);
        title = in.readString();
        parentGroupId = (Long) in.readValue(Long.class.getClassLoader());
        sshConfigId = (Long) in.readValue(Long.class.getClassLoader());
        telnetConfigId = (Long) in.readValue(Long.class.getClassLoader());
        countAllNestedHosts = in.readInt();
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public Long getParentGroupId() {
        return parentGroupId;
    }

    public void setParentGroupId(Long parentGroupId) {
        this.parentGroupId = parentGroupId;
    }

    public Long getSshConfigId() {
        return sshConfigId;
    }

    public void setSshConfigId(Long sshConfigId) {
        this.sshConfigId = sshConfigId;
    }

    public Long getTelnetConfigId() {
        return telnetConfigId;
    }

    public void setTelnetConfigId(Long telnetConfigId) {
        this.telnetConfigId = telnetConfigId;
    }

    /**
     * Hosts of this group and of all its subgroups, as counted by the last list build; not stored.
     */
    public int getCountAllNestedHosts() {
        return countAllNestedHosts;
    }

    public void setCountAllNestedHosts(int countAllNestedHosts) {
        this.countAllNestedHosts = countAllNestedHosts;
    }

    @Override
    public ContentValues toContentValues(CollectingCipherWrapper cryptor) {
        ContentValues values = super.toContentValues(cryptor);
        values.put(COLUMN_TITLE, title);
        // A null parent or config id is put as null, which stores NULL in that column.
        values.put(COLUMN_PARENT_GROUP_ID, parentGroupId);
        values.put(COLUMN_SSH_CONFIG_ID, sshConfigId);
        values.put(COLUMN_TELNET_CONFIG_ID, telnetConfigId);
        return values;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        writeSyncableFields(dest);
        dest.writeString(title);
        dest.writeValue(parentGroupId);
        dest.writeValue(sshConfigId);
        dest.writeValue(telnetConfigId);
        dest.writeInt(countAllNestedHosts);
    }
}
