/*
 * Builds the navigation action that leads from the welcome slides to the sign-up chooser, packing
 * the three values it is given into a Bundle under LoginFlowArguments keys.
 */
package com.server.auditor.ssh.client.onboarding;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.navigation.NavDirections;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.fragments.loginregistration.LoginFlowArguments;

/**
 * The way on from the welcome slides: the sign-up chooser, with the arguments SignUpChooserArgs reads.
 */
public final class WelcomeScreenDirections {

    private WelcomeScreenDirections() {
    }

    /**
     * slidesAmount is stored as REQUEST_CODE, isOnboarding as IS_BACK_ALLOWED and
     * rewindToFirstSlide as IS_PRO_TRIAL, so a receiving screen must read each value under that
     * key.
     */
    public static NavDirections actionWelcomeScreenToSignUpChooserScreen(int slidesAmount, boolean isOnboarding,
                                                                         boolean rewindToFirstSlide) {
        return new NavDirections() {
            @Override
            public int getActionId() {
                return R.id.action_welcomeScreen_to_signUpChooserScreen;
            }

            @NonNull
            @Override
            public Bundle getArguments() {
                // Each call builds a new Bundle, so changing one returned Bundle leaves later
                // calls untouched.
                Bundle arguments = new Bundle();
                arguments.putInt(LoginFlowArguments.REQUEST_CODE, slidesAmount);
                arguments.putBoolean(LoginFlowArguments.IS_BACK_ALLOWED, isOnboarding);
                arguments.putBoolean(LoginFlowArguments.IS_PRO_TRIAL, rewindToFirstSlide);
                return arguments;
            }
        };
    }
}
