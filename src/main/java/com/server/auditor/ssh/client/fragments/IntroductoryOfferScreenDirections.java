/*
 * Builds the NavDirections for the two exits of the offer screen. Each one is a BundleDirections
 * that pairs an action id with an argument bundle.
 */
package com.server.auditor.ssh.client.fragments;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.navigation.NavDirections;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.navigation.BundleDirections;
import com.server.auditor.ssh.client.contracts.IntroductoryOfferGranted;

/**
 * Navigation actions that lead away from the introductory offer: to the survey, or to the congratulations on a
 * granted offer.
 */
public abstract class IntroductoryOfferScreenDirections {

    public static NavDirections actionToSurvey(boolean allowBackNavigation) {
        Bundle arguments = new Bundle();
        // This key must match the argument that the before-survey screen reads as
        // allowBackNavigation.
        arguments.putBoolean("allowBackNavigation", allowBackNavigation);
        return new BundleDirections(R.id.action_introductoryOfferScreen_to_introductoryOfferBeforeSurveyScreen, arguments);
    }

    public static NavDirections actionToCongratulations(@NonNull IntroductoryOfferGranted introductoryOfferGranted) {
        Bundle arguments = new Bundle();
        // Uses the same action and key as the free-for-students congratulations route, so both
        // routes land on one screen with the same argument.
        arguments.putParcelable("introductory_offer_granted", introductoryOfferGranted);
        return new BundleDirections(R.id.action_to_introductoryOfferCongratulationsScreen, arguments);
    }
}
