/*
 * getIdentity and getIdentities read identity rows through the identity adapter and pass each one
 * to toIdentity, which loads the linked key from the key adapter. getIdentity returns any single
 * row not marked deleted, while getIdentities also drops rows that are not visible. No state is
 * kept beyond the two adapters.
 */
package app.sync3;

import com.server.auditor.ssh.client.database.adapters.IdentityDBAdapter;
import com.server.auditor.ssh.client.database.adapters.SshKeyDBAdapter;
import com.server.auditor.ssh.client.database.models.IdentityDBModel;
import com.server.auditor.ssh.client.database.models.SshKeyDBModel;
import com.server.auditor.ssh.client.database.models.SyncableModel;
import com.server.auditor.ssh.client.models.Identity;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds Identity models from the stored identities, with the linked key resolved.
 */
public class IdentityDbRepository {
    private final IdentityDBAdapter identityDBAdapter;
    private final SshKeyDBAdapter sshKeyDBAdapter;

    public IdentityDbRepository(IdentityDBAdapter identityDBAdapter, SshKeyDBAdapter sshKeyDBAdapter) {
        this.identityDBAdapter = identityDBAdapter;
        this.sshKeyDBAdapter = sshKeyDBAdapter;
    }

    /**
     * Null when no identity has this local id or it is marked deleted.
     */
    public Identity getIdentity(long identityId) {
        IdentityDBModel model = identityDBAdapter.getItemByLocalId(identityId);
        if (model == null || model.getStatus() == SyncableModel.STATUS_DELETED) {
            return null;
        }
        return toIdentity(model);
    }

    /**
     * The identities the keychain lists: visible and not marked deleted.
     */
    public List<Identity> getIdentities() {
        List<Identity> identities = new ArrayList<>();
        for (IdentityDBModel model : identityDBAdapter.getItemListWhichNotDeleted()) {
            if (model.isVisible()) {
                identities.add(toIdentity(model));
            }
        }
        return identities;
    }

    private Identity toIdentity(IdentityDBModel model) {
        // sshKeyId wins over biometricKeyId: ids 3 and 7 load key 3, and null and 7 load key 7. A
        // key id with no row gives a null key.
        Long keyId = model.getSshKeyId() != null ? model.getSshKeyId() : model.getBiometricKeyId();
        SshKeyDBModel sshKey = keyId != null ? sshKeyDBAdapter.getItemByLocalId(keyId) : null;
        Identity identity = new Identity(model.getIdInDatabase(), model.getTitle(), model.getUsername(),
                model.getPassword(), sshKey, model.getEncryptedWith());
        // Visibility is set after construction because this constructor takes no visible flag;
        // getIdentity can therefore return a hidden identity with the flag false.
        identity.setVisible(model.isVisible());
        return identity;
    }
}
