package keys;

import com.server.auditor.ssh.client.database.models.SshKeyDBModel;

/**
 * A key row of the keychain list, read from its database model. The id is the key's local id; a
 * key with biometric data lives in the device keystore.
 */
public class SshKeyItem {

    private final int id;
    private final String label;
    private final Long encryptedWith;
    private final String biometricData;
    private boolean hasCertificate;

    public SshKeyItem(SshKeyDBModel model) {
        this.id = (int) model.getIdInDatabase();
        this.label = model.getLabel();
        this.encryptedWith = model.getEncryptedWith();
        this.biometricData = model.getBiometricAlias();
    }

    public int getId() {
        return id;
    }

    public String getLabel() {
        return label;
    }

    public Long getEncryptedWith() {
        return encryptedWith;
    }

    public String getBiometricData() {
        return biometricData;
    }

    public boolean hasCertificate() {
        return hasCertificate;
    }

    public void setHasCertificate(boolean hasCertificate) {
        this.hasCertificate = hasCertificate;
    }
}
