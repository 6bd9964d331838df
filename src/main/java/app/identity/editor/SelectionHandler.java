package app.identity.editor;

import com.server.auditor.ssh.client.database.adapters.IdentityDBAdapter;
import com.server.auditor.ssh.client.database.adapters.SshKeyDBAdapter;
import com.server.auditor.ssh.client.database.models.IdentityDBModel;
import com.server.auditor.ssh.client.database.models.SshKeyDBModel;
import com.server.auditor.ssh.client.models.Identity;

import analytics.AnalyticsScreen;
import app.di.DependencyContainer;

/**
 * Acts on the identities of the keychain list: loads one with its key for the host to open, and
 * deletes a selection through the sync-aware storage.
 */
public abstract class SelectionHandler {

    private final SshKeyDBAdapter sshKeyAdapter;
    private final IdentityDBAdapter identityAdapter;

    public SelectionHandler(SshKeyDBAdapter sshKeyAdapter, IdentityDBAdapter identityAdapter) {
        this.sshKeyAdapter = sshKeyAdapter;
        this.identityAdapter = identityAdapter;
    }

    /**
     * The host opens the identity, e.g. in its editor.
     */
    public abstract void onIdentityClicked(Identity identity);

    public void openIdentity(long id) {
        Identity identity = loadIdentity(id);
        if (identity != null) {
            onIdentityClicked(identity);
        }
    }

    public void editIdentity(int id) {
        openIdentity(id);
    }

    /**
     * Ids of -1 mark slots without an identity and are skipped, as are identities already gone.
     */
    public void deleteIdentities(long[] ids, KeychainCallbacks callbacks) {
        boolean deleted = false;
        for (long id : ids) {
            IdentityDBModel model = id != -1L ? identityAdapter.getItemByLocalId(id) : null;
            if (model != null) {
                DependencyContainer.getInstance().getIdentityApiAdapter().deleteItem(model);
                deleted = true;
            }
        }
        if (deleted) {
            callbacks.onSelectionAction(AnalyticsScreen.SelectionSource.DELETE, AnalyticsScreen.KeyType.IDENTITY);
        }
    }

    /**
     * A biometric key takes precedence over a plain key when both ids are set.
     */
    private Identity loadIdentity(long id) {
        IdentityDBModel model = identityAdapter.getItemByLocalId(id);
        if (model == null) {
            return null;
        }
        Long keyId = model.getBiometricKeyId() != null ? model.getBiometricKeyId() : model.getSshKeyId();
        SshKeyDBModel key = keyId != null ? sshKeyAdapter.getItemByLocalId(keyId) : null;
        Identity identity = new Identity(model.getIdInDatabase(), model.getTitle(), model.getUsername(),
                model.getPassword(), key, model.getEncryptedWith());
        identity.setVisible(model.isVisible());
        return identity;
    }
}
