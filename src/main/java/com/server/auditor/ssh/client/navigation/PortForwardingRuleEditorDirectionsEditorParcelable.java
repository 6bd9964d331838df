/*
 * Builds the navigation action from the rule editor to the host selector. The action puts the
 * wizard data into a bundle that is made new on each getArguments call.
 */
package com.server.auditor.ssh.client.navigation;

import android.os.Bundle;

import androidx.navigation.NavDirections;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.navigation.portforwardingwizard.PortForwardingWizardData;

/**
 * Ways out of the rule editor: to the host selector, with the rule's wizard data under the key
 * "wizardData".
 */
public final class PortForwardingRuleEditorDirectionsEditorParcelable {

    /**
     * Only static factories live here, so the constructor is private.
     */
    private PortForwardingRuleEditorDirectionsEditorParcelable() {
    }

    public static NavDirections actionCreateRuleToIntermediateHostSelector(PortForwardingWizardData wizardData) {
        return new NavDirections() {
            @Override
            public int getActionId() {
                return R.id.action_createRule_to_intermediateHostSelector;
            }

            @Override
            public Bundle getArguments() {
                Bundle arguments = new Bundle();
                arguments.putParcelable("wizardData", wizardData);
                return arguments;
            }
        };
    }
}
