package multikey;

import com.server.auditor.ssh.client.database.models.SshKeyDBModel;
import com.server.auditor.ssh.client.synchronization.SyncServiceHelper;

import java.security.KeyStore;

import analytics.AnalyticsScreen;
import app.di.DependencyContainer;
import app.identity.editor.KeychainCallbacks;
import keys.SshKeyItem;
import logging.ExceptionLogger;

/**
 * Deletes SSH keys of the keychain through the sync-aware storage and starts the sync that sends
 * the deletions.
 */
public class DialogHelper {

    private final SyncServiceHelper syncHelper;

    public DialogHelper(SyncServiceHelper syncHelper) {
        this.syncHelper = syncHelper;
    }

    public SyncServiceHelper getSyncHelper() {
        return syncHelper;
    }

    /**
     * A biometric key also leaves the device keystore. With syncNow false the caller syncs once
     * after a batch.
     */
    public void deleteSshKey(SshKeyItem key, boolean syncNow, KeychainCallbacks callbacks) {
        DependencyContainer container = DependencyContainer.getInstance();
        SshKeyDBModel model = container.getSshKeyDBAdapter().getItemByLocalId(key.getId());
        if (model != null) {
            container.getSshKeyApiAdapter().deleteItem(model);
        }
        if (key.getBiometricData() != null) {
            try {
                KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
                keyStore.load(null);
                keyStore.deleteEntry(key.getBiometricData());
            } catch (Exception e) {
                ExceptionLogger.e(e);
            }
        }
        if (syncNow) {
            syncHelper.startFullSync();
        }
        callbacks.onSelectionAction(AnalyticsScreen.SelectionSource.DELETE, key.getBiometricData() != null
                ? AnalyticsScreen.KeyType.BIOMETRIC_KEY : AnalyticsScreen.KeyType.SSH_KEY);
    }
}
