package com.server.auditor.ssh.client.database.models;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;

import app.teamkey.CollectingCipherWrapper;

/**
 * Base of every stored row: the local id plus the fields that sync reads and writes. A model with
 * idInDatabase 0 has not been stored yet; idOnServer 0 means the server has not seen it.
 */
public abstract class SyncableModel {
    public static final String COLUMN_ID = "_id";
    public static final String COLUMN_ID_ON_SERVER = "id_on_server";
    public static final String COLUMN_STATUS = "status";
    public static final String COLUMN_UPDATED_AT = "updated_at";
    public static final String COLUMN_ENCRYPTED_WITH = "encrypted_with";
    public static final String COLUMN_IS_SHARED = "is_shared";

    /**
     * Status of a row that sync has to remove from the server; such rows are hidden from lists.
     */
    public static final int STATUS_DELETED = 2;

    private long idInDatabase;
    private long idOnServer;
    private int status;
    private String updatedAtTime;
    private Long encryptedWith;
    private boolean isShared;

    protected SyncableModel() {
    }

    protected SyncableModel(Cursor cursor) {
        idInDatabase = getLong(cursor, COLUMN_ID);
        idOnServer = getLong(cursor, COLUMN_ID_ON_SERVER);
        status = getInt(cursor, COLUMN_STATUS);
        updatedAtTime = getString(cursor, COLUMN_UPDATED_AT);
        encryptedWith = getNullableLong(cursor, COLUMN_ENCRYPTED_WITH);
        isShared = getInt(cursor, COLUMN_IS_SHARED) != 0;
    }

    /**
     * Reads the fields written by writeSyncableFields, for models that travel in a parcel.
     */
    protected SyncableModel(Parcel in) {
        idInDatabase = in.readLong();
        idOnServer = in.readLong();
        status = in.readInt();
        updatedAtTime = in.readString();
        encryptedWith = (Long) in.readValue(Long.class.getClassLoader());
        isShared = in.readInt() != 0;
    }

    protected void writeSyncableFields(Parcel dest) {
        dest.writeLong(idInDatabase);
        dest.writeLong(idOnServer);
        dest.writeInt(status);
        dest.writeString(updatedAtTime);
        dest.writeValue(encryptedWith);
        dest.writeInt(isShared ? 1 : 0);
    }

    public long getIdInDatabase() {
        return idInDatabase;
    }

    public void setIdInDatabase(long idInDatabase) {
        this.idInDatabase = idInDatabase;
    }

    public long getIdOnServer() {
        return idOnServer;
    }

    public void setIdOnServer(long idOnServer) {
        this.idOnServer = idOnServer;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getUpdatedAtTime() {
        return updatedAtTime;
    }

    public void setUpdatedAtTime(String updatedAtTime) {
        this.updatedAtTime = updatedAtTime;
    }

    public Long getEncryptedWith() {
        return encryptedWith;
    }

    public void setEncryptedWith(Long encryptedWith) {
        this.encryptedWith = encryptedWith;
    }

    public boolean isShared() {
        return isShared;
    }

    public void setShared(boolean shared) {
        isShared = shared;
    }

    /**
     * Row values for an insert or update. The local id is left out, so an insert always gets a
     * new one; cryptor encrypts the fields a model keeps secret.
     */
    public ContentValues toContentValues(CollectingCipherWrapper cryptor) {
        ContentValues values = new ContentValues();
        values.put(COLUMN_ID_ON_SERVER, idOnServer);
        values.put(COLUMN_STATUS, status);
        values.put(COLUMN_UPDATED_AT, updatedAtTime);
        values.put(COLUMN_ENCRYPTED_WITH, encryptedWith);
        values.put(COLUMN_IS_SHARED, isShared ? 1 : 0);
        return values;
    }

    protected static String getString(Cursor cursor, String column) {
        int index = cursor.getColumnIndex(column);
        return index < 0 || cursor.isNull(index) ? null : cursor.getString(index);
    }

    protected static long getLong(Cursor cursor, String column) {
        int index = cursor.getColumnIndex(column);
        return index < 0 || cursor.isNull(index) ? 0L : cursor.getLong(index);
    }

    protected static Long getNullableLong(Cursor cursor, String column) {
        int index = cursor.getColumnIndex(column);
        return index < 0 || cursor.isNull(index) ? null : cursor.getLong(index);
    }

    protected static int getInt(Cursor cursor, String column) {
        int index = cursor.getColumnIndex(column);
        return index < 0 || cursor.isNull(index) ? 0 : cursor.getInt(index);
    }

    protected static Integer getNullableInt(Cursor cursor, String column) {
        int index = cursor.getColumnIndex(column);
        return index < 0 || cursor.isNull(index) ? null : cursor.getInt(index);
    }

    protected static boolean getBoolean(Cursor cursor, String column) {
        return getInt(cursor, column) != 0;
    }
}
