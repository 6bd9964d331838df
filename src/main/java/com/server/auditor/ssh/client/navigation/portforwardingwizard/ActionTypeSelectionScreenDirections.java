/*
 * Four static factories each pair one wizard action id with the wizard data, all through one
 * private NavDirections class. They let the screen that picks the rule type go on to the next step
 * of a local, remote or dynamic rule, or straight to rule creation.
 */
package com.server.auditor.ssh.client.navigation.portforwardingwizard;

import android.os.Bundle;

import androidx.navigation.NavDirections;

import com.server.auditor.ssh.client.R;

/**
 * Ways out of the rule type screen of the wizard; each carries the wizard data under the key
 * "wizardData".
 */
public final class ActionTypeSelectionScreenDirections {

    private ActionTypeSelectionScreenDirections() {
    }

    public static NavDirections actionTypeSelectionScreenToBindAddressForLocalRule(PortForwardingWizardData wizardData) {
        return new WizardDataDirections(R.id.action_typeSelectionScreen_to_bindAddressForLocalRule, wizardData);
    }

    public static NavDirections actionTypeSelectionScreenToRemoteHostForRemoteRule(PortForwardingWizardData wizardData) {
        return new WizardDataDirections(R.id.action_typeSelectionScreen_to_remoteHostForRemoteRule, wizardData);
    }

    public static NavDirections actionTypeSelectionScreenToLocalPortForDynamicRule(PortForwardingWizardData wizardData) {
        return new WizardDataDirections(R.id.action_typeSelectionScreen_to_localPortForDynamicRule, wizardData);
    }

    public static NavDirections actionTypeSelectionScreenToCreateRule(PortForwardingWizardData wizardData) {
        return new WizardDataDirections(R.id.action_typeSelectionScreen_to_createRule, wizardData);
    }

    /**
     * Keeps the action id and the data exactly as passed in, and builds the bundle from them
     * whenever getArguments is called.
     */
    private static final class WizardDataDirections implements NavDirections {
        private final int actionId;
        private final PortForwardingWizardData wizardData;

        WizardDataDirections(int actionId, PortForwardingWizardData wizardData) {
            this.actionId = actionId;
            this.wizardData = wizardData;
        }

        @Override
        public int getActionId() {
            return actionId;
        }

        @Override
        public Bundle getArguments() {
            // A new bundle is built on each call, and it holds nothing besides the wizard data.
            Bundle arguments = new Bundle();
            arguments.putParcelable("wizardData", wizardData);
            return arguments;
        }
    }
}
