package storage;

/**
 * Byte values stored under string keys; an implementation may keep them encrypted.
 */
public interface KeyValueStorage {

    /**
     * Prepares the backing store (keys, files) before the first read or write.
     */
    void initialize();

    byte[] get(String key, byte[] defaultValue);

    void put(String key, byte[] value);

    /**
     * Drops the value stored under the key, if any.
     */
    void remove(String key);
}
