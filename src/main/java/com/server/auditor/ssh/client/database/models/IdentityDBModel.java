/*
 * Holds one identity row whose password column holds ciphertext: the Cursor constructor decrypts
 * it with the cryptor it is given and toContentValues encrypts it again, so in memory the field
 * holds the decrypted text. The other columns are copied as they are, with is_visible stored as 1
 * or 0 and both key links as nullable Longs.
 */
package com.server.auditor.ssh.client.database.models;

import android.content.ContentValues;
import android.database.Cursor;

import app.teamkey.CollectingCipherWrapper;

/**
 * A named set of credentials: username, password and a key. A biometric key is linked through
 * biometricKeyId, any other key through sshKeyId. Hidden identities belong to a single host and
 * are not listed in the keychain.
 */
public class IdentityDBModel extends SyncableModel {
    public static final String COLUMN_TITLE = "title";
    public static final String COLUMN_USERNAME = "username";
    public static final String COLUMN_PASSWORD = "password";
    public static final String COLUMN_IS_VISIBLE = "is_visible";
    public static final String COLUMN_SSH_KEY_ID = "ssh_key_id";
    public static final String COLUMN_BIOMETRIC_KEY_ID = "biometric_key_id";

    private String title;
    private String username;
    /**
     * Decrypted form; only the two cryptor calls move it to or from the stored form.
     */
    private String password;
    private boolean isVisible;
    private Long sshKeyId;
    private Long biometricKeyId;

    /**
     * Both key ids start null; the password passed here is taken as plain text and only encrypted
     * when toContentValues runs.
     */
    public IdentityDBModel(String username, String password, String title, boolean isVisible) {
        this.username = username;
        this.password = password;
        this.title = title;
        this.isVisible = isVisible;
    }

    /**
     * The cryptor must not be null, since decrypt is called on it, and it must be able to undo
     * what the cryptor given to toContentValues produced for this row.
     */
    public IdentityDBModel(Cursor cursor, CollectingCipherWrapper cryptor) {
        super(cursor);
        title = getString(cursor, COLUMN_TITLE);
        username = getString(cursor, COLUMN_USERNAME);
        password = cryptor.decrypt(getString(cursor, COLUMN_PASSWORD));
        isVisible = getBoolean(cursor, COLUMN_IS_VISIBLE);
        sshKeyId = getNullableLong(cursor, COLUMN_SSH_KEY_ID);
        biometricKeyId = getNullableLong(cursor, COLUMN_BIOMETRIC_KEY_ID);
    }

    public String getTitle() {
        return title;
    }

    public String getUsername() {
        return username;
    }

    public String getPassword() {
        return password;
    }

    public boolean isVisible() {
        return isVisible;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setVisible(boolean visible) {
        isVisible = visible;
    }

    public Long getSshKeyId() {
        return sshKeyId;
    }

    public void setSshKeyId(Long sshKeyId) {
        this.sshKeyId = sshKeyId;
    }

    public Long getBiometricKeyId() {
        return biometricKeyId;
    }

    public void setBiometricKeyId(Long biometricKeyId) {
        this.biometricKeyId = biometricKeyId;
    }

    @Override
    public ContentValues toContentValues(CollectingCipherWrapper cryptor) {
        ContentValues values = super.toContentValues(cryptor);
        values.put(COLUMN_TITLE, title);
        values.put(COLUMN_USERNAME, username);
        values.put(COLUMN_PASSWORD, cryptor.encrypt(password));
        // Booleans go in as 1 or 0, the column the Cursor constructor reads back with getBoolean.
        values.put(COLUMN_IS_VISIBLE, isVisible ? 1 : 0);
        values.put(COLUMN_SSH_KEY_ID, sshKeyId);
        values.put(COLUMN_BIOMETRIC_KEY_ID, biometricKeyId);
        return values;
    }
}
