/*
 * Runs the app lock storage migration with no key store, over a repository backed by a private
 * SharedPreferences file. When the repository is empty, the migration returns plain storage and
 * records 0 under applock_storage_api_int. A second migration then reopens what the first one
 * stored. When the repository already records 35 under that key and holds data, the migration
 * throws KeyStorageException rather than discarding it.
 */
package applock;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.di.KeyValueRepository;
import app.di.PreferencesKeyValueRepository;
import securestorage.KeyStorageException;
import storage.KeyValueStorage;

@RunWith(RobolectricTestRunner.class)
public class AppLockKeyStoreMigratorTest {

    private final KeyValueRepository repository = new PreferencesKeyValueRepository(
            RuntimeEnvironment.getApplication().getSharedPreferences("test_storage", Context.MODE_PRIVATE));

    @Test
    public void withoutAKeyStoreAnEmptyStorageBecomesPlainForGood() {
        KeyValueStorage storage = new AppLockKeyStoreMigrator().migrateKeyStore(null, repository, 35);
        storage.put("name", new byte[] {1, 2, 3});

        assertTrue(storage instanceof PlainKeyValueStorage);
        assertEquals(0, repository.getInt("applock_storage_api_int", -1));
        // A fresh migrator sees the recorded 0 and returns plain storage again, so the bytes
        // written earlier are readable.
        KeyValueStorage reopened = new AppLockKeyStoreMigrator().migrateKeyStore(null, repository, 35);
        assertArrayEquals(new byte[] {1, 2, 3}, reopened.get("name", null));
    }

    @Test(expected = KeyStorageException.class)
    public void storedEncryptedDataWithoutAKeyStoreIsNotDropped() {
        repository.edit().putInt("applock_storage_api_int", 35).putString("name", "secret").commit();

        new AppLockKeyStoreMigrator().migrateKeyStore(null, repository, 35);
    }
}
