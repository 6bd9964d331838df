package com.server.auditor.ssh.client.navigation;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.navigation.NavDirections;

/**
 * A navigation action with the arguments it hands to its destination, as the screens' Directions classes give it.
 */
public final class BundleDirections implements NavDirections {
    private final int actionId;
    private final Bundle arguments;

    public BundleDirections(int actionId, Bundle arguments) {
        this.actionId = actionId;
        this.arguments = arguments;
    }

    @Override
    public int getActionId() {
        return actionId;
    }

    @NonNull
    @Override
    public Bundle getArguments() {
        return arguments;
    }
}
