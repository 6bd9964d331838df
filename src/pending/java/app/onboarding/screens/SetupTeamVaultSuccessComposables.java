/*
 * Holds the wrapped done-button content. It is built once at class initialisation from
 * DoneButtonContent.INSTANCE under its matching key.
 */
package app.onboarding.screens;

import i0.c_2;

import so.q_2;

public final class SetupTeamVaultSuccessComposables {
    public static final SetupTeamVaultSuccessComposables INSTANCE = new SetupTeamVaultSuccessComposables();
    /**
     * Public and not final; getDoneButtonContent returns the current value.
     */
    public static q_2 doneButtonContent = c_2.c(777809700, false, DoneButtonContent.INSTANCE);

    public final q_2 getDoneButtonContent() {
        return doneButtonContent;
    }
}
