/*
 * Models an SSH key row and moves it between the database, ContentValues and Parcels. The
 * passphrase and private key are decrypted with the cryptor when read from a Cursor and encrypted
 * when turned into ContentValues, so in memory they are held in the form that cryptor.decrypt
 * returns. Label, public key, key type and alias pass through unchanged. The parcel form writes
 * the fields as held in memory, without encryption, in the same order the Parcel constructor reads
 * them.
 */
package com.server.auditor.ssh.client.database.models;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import app.teamkey.CollectingCipherWrapper;

/**
 * An SSH key pair. The private key and passphrase are stored encrypted with the local cryptor. A
 * key with a biometricAlias lives in the device keystore under that alias.
 */
public class SshKeyDBModel extends SyncableModel implements Parcelable {
    public static final String COLUMN_LABEL = "label";
    public static final String COLUMN_PASSPHRASE = "passphrase";
    public static final String COLUMN_PRIVATE_KEY = "private_key";
    public static final String COLUMN_PUBLIC_KEY = "public_key";
    public static final String COLUMN_KEY_TYPE = "key_type";
    public static final String COLUMN_BIOMETRIC_ALIAS = "biometric_alias";

    public static final Parcelable.Creator<SshKeyDBModel> CREATOR = new Parcelable.Creator<SshKeyDBModel>() {
        @Override
        public SshKeyDBModel createFromParcel(Parcel in) {
            return new SshKeyDBModel(in);
        }

        @Override
        public SshKeyDBModel[] newArray(int size) {
            return new SshKeyDBModel[size];
        }
    };

    private String label;
    private String passphrase;
    private String privateKey;
    private String publicKey;
    private String keyType;
    private String biometricAlias;

    /**
     * keyType and biometricAlias start as null and are set through their setters; the sync fields
     * keep their defaults.
     */
    public SshKeyDBModel(String label, String passphrase, String privateKey, String publicKey) {
        this.label = label;
        this.passphrase = passphrase;
        this.privateKey = privateKey;
        this.publicKey = publicKey;
    }

    /**
     * Reading a row needs the same cryptor that wrote it, because the passphrase and private key
     * go through cryptor.decrypt on what cryptor.encrypt stored.
     */
    public SshKeyDBModel(Cursor cursor, CollectingCipherWrapper cryptor) {
        super(cursor);
        label = getString(cursor, COLUMN_LABEL);
        passphrase = cryptor.decrypt(getString(cursor, COLUMN_PASSPHRASE));
        privateKey = cryptor.decrypt(getString(cursor, COLUMN_PRIVATE_KEY));
        publicKey = getString(cursor, COLUMN_PUBLIC_KEY);
        keyType = getString(cursor, COLUMN_KEY_TYPE);
        biometricAlias = getString(cursor, COLUMN_BIOMETRIC_ALIAS);
    }

    /**
     * Reads the sync fields through super(in) and then the six strings in writeToParcel order.
     * Reordering either side scrambles the key fields.
     */
    protected SshKeyDBModel(Parcel in) {
        super(in);
        label = in.readString();
        passphrase = in.readString();
        privateKey = in.readString();
        publicKey = in.readString();
        keyType = in.readString();
        biometricAlias = in.readString();
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getPassphrase() {
        return passphrase;
    }

    public void setPassphrase(String passphrase) {
        this.passphrase = passphrase;
    }

    public String getPrivateKey() {
        return privateKey;
    }

    public String getPublicKey() {
        return publicKey;
    }

    public void setPublicKey(String publicKey) {
        this.publicKey = publicKey;
    }

    public String getKeyType() {
        return keyType;
    }

    public void setKeyType(String keyType) {
        this.keyType = keyType;
    }

    public String getBiometricAlias() {
        return biometricAlias;
    }

    public void setBiometricAlias(String biometricAlias) {
        this.biometricAlias = biometricAlias;
    }

    @Override
    public ContentValues toContentValues(CollectingCipherWrapper cryptor) {
        ContentValues values = super.toContentValues(cryptor);
        values.put(COLUMN_LABEL, label);
        // Only the secret columns go through cryptor.encrypt; the other columns are stored as
        // given.
        values.put(COLUMN_PASSPHRASE, cryptor.encrypt(passphrase));
        values.put(COLUMN_PRIVATE_KEY, cryptor.encrypt(privateKey));
        values.put(COLUMN_PUBLIC_KEY, publicKey);
        values.put(COLUMN_KEY_TYPE, keyType);
        values.put(COLUMN_BIOMETRIC_ALIAS, biometricAlias);
        return values;
    }

    /**
     * Returns only the label, so converting a key to a string shows its label and never the key
     * material. A null label gives null.
     */
    @Override
    public String toString() {
        return label;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The sync fields must go first to match super(in) in the Parcel constructor. The
        // passphrase and private key go into the parcel as held in memory, not encrypted.
        writeSyncableFields(dest);
        dest.writeString(label);
        dest.writeString(passphrase);
        dest.writeString(privateKey);
        dest.writeString(publicKey);
        dest.writeString(keyType);
        dest.writeString(biometricAlias);
    }
}
