package applock;

import java.security.KeyStore;

import app.di.KeyValueRepository;

/**
 * Storage that was first created under an API level below 23; it keeps its values under a key of its own.
 */
public final class LegacyKeyStoreStorage extends KeyStoreStorage {

    public LegacyKeyStoreStorage(KeyStore keyStore, KeyValueRepository repository) {
        super(keyStore, repository, "legacy_key_value_storage");
    }
}
