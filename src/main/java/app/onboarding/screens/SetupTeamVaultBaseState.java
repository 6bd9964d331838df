/*
 * Abstract base type with no members.
 */
package app.onboarding.screens;

public abstract class SetupTeamVaultBaseState {

}
