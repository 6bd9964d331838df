/*
 * Picks and initializes the key-value storage backend for app-lock data, using a version number
 * kept in the repository under storageKey. On first run the current sdkInt is recorded, and
 * afterwards the recorded value chooses the backend. Version 0, or a null KeyStore with an empty
 * repository, gives plain storage. Values below 23 give the legacy key-store backend and the rest
 * give the newer one. A failure falls back to plain storage and version 0 only when the repository
 * had no entries before the call; otherwise the error is rethrown.
 */
package applock;

import java.security.KeyStore;

import app.di.KeyValueRepository;

import logging.ExceptionLogger;

import securestorage.KeyStorageException;
import storage.KeyValueStorage;

public final class AppLockKeyStoreMigrator {
    /**
     * Repository key for the version that chose the backend; writing 0 here ties later calls to
     * plain storage.
     */
    private final String storageKey;
    public static final Factory Factory = new Factory();

    public static final class Factory {
        private Factory() {
        }
    }

    public AppLockKeyStoreMigrator() {
        storageKey = "applock_storage_api_int";
    }

    public final KeyValueStorage migrateKeyStore(KeyStore keyStore,
                                                 KeyValueRepository keyValueRepository,
                                                 int sdkInt) {
        KeyValueStorage keyValueStorage;
        boolean isStorageEmpty;
        // Read before anything is written, so the version entry added on first run does not count
        // as existing data.
        isStorageEmpty = keyValueRepository.getAll().keySet().isEmpty();
        try {
            int i;
            if (keyValueRepository.contains(storageKey)) {
                i = keyValueRepository.getInt(storageKey, sdkInt);
            } else {
                keyValueRepository.edit().putInt(storageKey, sdkInt).commit();
                i = sdkInt;
            }

            // A recorded version above the running one (say 28 recorded, 26 running) is only
            // reported; the recorded value still picks the backend.
            if (i > sdkInt) {
                String message = "Actual sdk version is lower than currently uses " +
                        i + '/' + sdkInt + ".";
                ExceptionLogger.e(new KeyStorageException(message));
                ExceptionLogger.log(message);
            }

            // For example, 0 gives plain storage, 22 gives the legacy backend and 23 or more the
            // newer one, provided a KeyStore is present.
            if (i == 0) {
                keyValueRepository.edit().putInt(storageKey, 0).commit();
                keyValueStorage = new PlainKeyValueStorage(keyValueRepository);
            } else if (keyStore == null) {
                if (!isStorageEmpty) {
                    ExceptionLogger.log("AndroidKeyStore is required to decrypt data (sdkInt " + i + ")");
                    // Caught just below; since the repository is not empty, the catch block
                    // rethrows it.
                    throw new KeyStorageException("");
                }
                keyValueRepository.edit().putInt(storageKey, 0).commit();
                keyValueStorage = new PlainKeyValueStorage(keyValueRepository);
            } else if (i < 23) {
                keyValueStorage = new LegacyKeyStoreStorage(keyStore, keyValueRepository);
            } else {
                keyValueStorage = new KeyStoreStorage(keyStore, keyValueRepository);
            }
            keyValueStorage.initialize();
        } catch (Throwable e) {
            ExceptionLogger.e(e);
            // With existing entries the error propagates; only an empty repository is switched to
            // plain storage.
            if (!isStorageEmpty) {
                throw e;
            }
            keyValueRepository.edit().putInt(storageKey, 0).commit();
            keyValueStorage = new PlainKeyValueStorage(keyValueRepository);
            keyValueStorage.initialize();
        }
        return keyValueStorage;
    }
}
