/*
 * Abstract type with no members.
 */
package app.onboarding.screens;

public abstract class TeamVaultOnboardingBaseDirections {
}
