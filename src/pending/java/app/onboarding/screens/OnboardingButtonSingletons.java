/*
 * Holds the wrapped do-it-later button content. It is created once when the class initialises,
 * under the same key that DoItLaterButtonContent uses.
 */
package app.onboarding.screens;

import i0.c_2;

import so.q_2;

public final class OnboardingButtonSingletons {
    public static final OnboardingButtonSingletons INSTANCE = new OnboardingButtonSingletons();
    /**
     * Public and not final, so it can be reassigned; the getter returns whatever is stored at that
     * moment.
     */
    public static q_2 doItLaterButtonContent = c_2.c(1844620794, false, DoItLaterButtonContent.INSTANCE);

    public final q_2 getDoItLaterButtonContent() {
        return doItLaterButtonContent;
    }
}
