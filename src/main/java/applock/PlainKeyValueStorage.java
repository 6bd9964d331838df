package applock;

import android.util.Base64;

import app.di.KeyValueRepository;
import storage.KeyValueStorage;

/**
 * Keeps values as Base64 text in the repository, without encryption; used where no key store is available.
 */
public final class PlainKeyValueStorage implements KeyValueStorage {

    private final KeyValueRepository repository;

    public PlainKeyValueStorage(KeyValueRepository repository) {
        this.repository = repository;
    }

    @Override
    public void initialize() {
    }

    @Override
    public byte[] get(String key, byte[] defaultValue) {
        String stored = repository.getString(key, null);
        // An absent key returns the default; text that is not valid Base64 makes Base64.decode
        // throw IllegalArgumentException.
        return stored == null ? defaultValue : Base64.decode(stored, Base64.NO_WRAP);
    }

    @Override
    public void put(String key, byte[] value) {
        // apply writes to disk in the background, and the value is visible to get at once.
        repository.edit().putString(key, Base64.encodeToString(value, Base64.NO_WRAP)).apply();
    }

    @Override
    public void remove(String key) {
        repository.edit().remove(key).apply();
    }
}
