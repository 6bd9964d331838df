/*
 * Holds one immutable flag telling whether a button is enabled.
 */
package app.onboarding.screens;

public class TermiusButtonScope {

    public final boolean isEnabled;

    public TermiusButtonScope(boolean isEnabled) {
        this.isEnabled = isEnabled;
    }
}
