/*
 * Single-method supplier returning an untyped value that callers must cast.
 */
package app.provider;

public interface ValueProvider {
    Object get();
}
