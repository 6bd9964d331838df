/*
 * Exposes three KeyValueRepository stores, named defaults, secure and cache.
 */
package app.di;

public interface PreferencesProvider {
    KeyValueRepository getDefaults();
    KeyValueRepository getSecure();
    KeyValueRepository getCache();

}
