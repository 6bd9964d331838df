/*
 * Writes the sync-identities setting as a boolean to the injected repository, under a key read
 * from string resources. The Continuation parameter matches a Kotlin suspend signature, but the
 * method finishes synchronously and returns Unit.
 */
package sync;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.TermiusApplication;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import app.di.KeyValueRepository;

public final class SyncIdentitiesSettings {
    
    public static final Factory factory = new Factory();
    public static final int SIZE = 8;
    private final KeyValueRepository repository;

    public static final class Factory {

        private Factory() {
        }
    }

    public SyncIdentitiesSettings(KeyValueRepository insensitiveKeyValueRepository) {
        repository = insensitiveKeyValueRepository;
    }

    public final Object setSyncIdentities(boolean syncIdentities, Continuation continuation) {
        Unit unit;
        // The key is resolved from the application context on every call.
        repository.edit().putBoolean(TermiusApplication.getAppContext().getString(R.string.settings_key_sync_identities), syncIdentities).apply();
        unit = Unit.INSTANCE;
        return unit;
    }
}
