/*
 * Holds one feature check, which always reports the feature as enabled.
 */
package app.util;

public abstract class FeatureToggles {

    public static final boolean isEnabled() { return true; }
}
