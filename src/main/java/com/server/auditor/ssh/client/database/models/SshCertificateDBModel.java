/*
 * Models a certificate row that points at its key through keyId. Both fields are fixed once the
 * object is built, are read null-aware from a Cursor, and are written back with the sync columns.
 */
package com.server.auditor.ssh.client.database.models;

import android.content.ContentValues;
import android.database.Cursor;

import app.teamkey.CollectingCipherWrapper;

/**
 * An SSH certificate attached to a key; material is the certificate text.
 */
public class SshCertificateDBModel extends SyncableModel {
    public static final String COLUMN_MATERIAL = "material";
    public static final String COLUMN_KEY_ID = "key_id";

    private final String material;
    private final Long keyId;

    public SshCertificateDBModel(String material, Long keyId) {
        this.material = material;
        this.keyId = keyId;
    }

    public SshCertificateDBModel(Cursor cursor) {
        super(cursor);
        material = getString(cursor, COLUMN_MATERIAL);
        keyId = getNullableLong(cursor, COLUMN_KEY_ID);
    }

    public String getMaterial() {
        return material;
    }

    public Long getKeyId() {
        return keyId;
    }

    @Override
    public ContentValues toContentValues(CollectingCipherWrapper cryptor) {
        // material is stored as given, without going through cryptor, which only reaches the base
        // class.
        ContentValues values = super.toContentValues(cryptor);
        values.put(COLUMN_MATERIAL, material);
        values.put(COLUMN_KEY_ID, keyId);
        return values;
    }
}
