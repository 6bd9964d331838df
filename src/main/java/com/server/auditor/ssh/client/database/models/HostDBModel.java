/*
 * Holds one host row, read from a cursor and written back through toContentValues with the same
 * column keys. The operating system is kept as the raw os_name text and turned into an
 * OsModelTypeMapper.OsModelType only when asked, so a name that matches no enum constant survives
 * a save unchanged while the getter reports none. Group and config links are nullable Longs.
 */
package com.server.auditor.ssh.client.database.models;

import android.content.ContentValues;
import android.database.Cursor;

import app.teamkey.CollectingCipherWrapper;
import osmodel.OsModelTypeMapper;

/**
 * A saved host: its address and the configs (SSH, Telnet, local) it connects with. useCounter
 * counts the connections made to it.
 */
public class HostDBModel extends SyncableModel {
    public static final String COLUMN_TITLE = "title";
    public static final String COLUMN_ADDRESS = "address";
    public static final String COLUMN_OS_NAME = "os_name";
    public static final String COLUMN_GROUP_ID = "group_id";
    public static final String COLUMN_SSH_CONFIG_ID = "ssh_config_id";
    public static final String COLUMN_TELNET_CONFIG_ID = "telnet_config_id";
    public static final String COLUMN_LOCAL_CONFIG_ID = "local_config_id";
    public static final String COLUMN_USE_COUNTER = "use_counter";

    private String title;
    private String address;
    /**
     * Raw text of the os_name column; it may be null or a name that no OsModelType constant has.
     */
    private String osName;
    private Long groupId;
    private Long sshConfigId;
    private Long telnetConfigId;
    private Long localConfigId;
    /**
     * Read from use_counter and written back unchanged; this class offers no way to change it, and
     * a host built from title and address starts at 0.
     */
    private int useCounter;

    /**
     * Everything but title and address starts null, and useCounter starts at 0.
     */
    public HostDBModel(String title, String address) {
        this.title = title;
        this.address = address;
    }

    public HostDBModel(Cursor cursor) {
        super(cursor);
        title = getString(cursor, COLUMN_TITLE);
        address = getString(cursor, COLUMN_ADDRESS);
        osName = getString(cursor, COLUMN_OS_NAME);
        groupId = getNullableLong(cursor, COLUMN_GROUP_ID);
        sshConfigId = getNullableLong(cursor, COLUMN_SSH_CONFIG_ID);
        telnetConfigId = getNullableLong(cursor, COLUMN_TELNET_CONFIG_ID);
        localConfigId = getNullableLong(cursor, COLUMN_LOCAL_CONFIG_ID);
        useCounter = getInt(cursor, COLUMN_USE_COUNTER);
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    /**
     * The operating system the host was recognised as; none when it is not known.
     */
    public OsModelTypeMapper.OsModelType getOsModelType() {
        // Compares osName with each constant's name() exactly, case included; a null osName equals
        // no name, so it falls through to none just as an unknown name does.
        for (OsModelTypeMapper.OsModelType type : OsModelTypeMapper.OsModelType.values()) {
            if (type.name().equals(osName)) {
                return type;
            }
        }
        return OsModelTypeMapper.OsModelType.none;
    }

    public void setOsModelType(OsModelTypeMapper.OsModelType osModelType) {
        // A null type stores null, and getOsModelType then reads it back as none rather than null.
        this.osName = osModelType != null ? osModelType.name() : null;
    }

    public Long getGroupId() {
        return groupId;
    }

    public void setGroupId(Long groupId) {
        this.groupId = groupId;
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

    public Long getLocalConfigId() {
        return localConfigId;
    }

    public void setLocalConfigId(Long localConfigId) {
        this.localConfigId = localConfigId;
    }

    public int getUseCounter() {
        return useCounter;
    }

    @Override
    public ContentValues toContentValues(CollectingCipherWrapper cryptor) {
        ContentValues values = super.toContentValues(cryptor);
        values.put(COLUMN_TITLE, title);
        values.put(COLUMN_ADDRESS, address);
        // Writes the raw text, not the resolved type, so an unrecognised name is kept in the row.
        values.put(COLUMN_OS_NAME, osName);
        values.put(COLUMN_GROUP_ID, groupId);
        values.put(COLUMN_SSH_CONFIG_ID, sshConfigId);
        values.put(COLUMN_TELNET_CONFIG_ID, telnetConfigId);
        values.put(COLUMN_LOCAL_CONFIG_ID, localConfigId);
        values.put(COLUMN_USE_COUNTER, useCounter);
        return values;
    }
}
