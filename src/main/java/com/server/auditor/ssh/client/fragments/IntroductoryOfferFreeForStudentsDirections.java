package com.server.auditor.ssh.client.fragments;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.navigation.NavDirections;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.navigation.BundleDirections;
import com.server.auditor.ssh.client.contracts.IntroductoryOfferGranted;

/**
 * Navigation actions that lead away from the free-for-students offer: to the congratulations on a granted offer,
 * or to the network error or service unavailable screens, which can send the user back to retry.
 */
public abstract class IntroductoryOfferFreeForStudentsDirections {

    public static NavDirections actionIntroductoryOfferFreeForStudentsScreenToIntroductoryOfferCongratulationsScreen(
            @NonNull IntroductoryOfferGranted introductoryOfferGranted) {
        Bundle arguments = new Bundle();
        arguments.putParcelable("introductory_offer_granted", introductoryOfferGranted);
        return new BundleDirections(R.id.action_to_introductoryOfferCongratulationsScreen, arguments);
    }

    public static NavDirections actionIntroductoryOfferFreeForStudentsScreenToIntroductoryOfferNetworkErrorScreen() {
        return new BundleDirections(R.id.action_introductoryOfferFreeForStudentsScreen_to_introductoryOfferNetworkErrorScreen, new Bundle());
    }

    public static NavDirections actionIntroductoryOfferFreeForStudentsScreenToIntroductoryOfferServiceUnavailableScreen() {
        return new BundleDirections(R.id.action_introductoryOfferFreeForStudentsScreen_to_introductoryOfferServiceUnavailableScreen, new Bundle());
    }
}
