/*
 * Carries a port forwarding rule's wizard data into the rule editor. The Builder and toBundle put
 * the data into a bundle, and fromBundle reads it back, both under the key "wizardData".
 */
package com.server.auditor.ssh.client.navigation;

import android.os.Bundle;

import androidx.navigation.NavArgs;

import com.server.auditor.ssh.client.navigation.portforwardingwizard.PortForwardingWizardData;

/**
 * Arguments of the rule editor: the wizard data of the rule to edit or create, under the key
 * "wizardData".
 */
public final class PortForwardingEditArgs implements NavArgs {
    private final PortForwardingWizardData wizardData;

    private PortForwardingEditArgs(PortForwardingWizardData wizardData) {
        this.wizardData = wizardData;
    }

    /**
     * Throws IllegalArgumentException when the bundle holds no wizard data.
     */
    public static PortForwardingEditArgs fromBundle(Bundle bundle) {
        // Setting the class loader lets the bundle rebuild the app's parcelable type when it is
        // read.
        bundle.setClassLoader(PortForwardingEditArgs.class.getClassLoader());
        PortForwardingWizardData wizardData = bundle.getParcelable("wizardData");
        // An absent key and a key stored with null both read as null here, so both throw.
        if (wizardData == null) {
            throw new IllegalArgumentException("Required argument \"wizardData\" is missing and does not have an android:defaultValue");
        }
        return new PortForwardingEditArgs(wizardData);
    }

    public PortForwardingWizardData getWizardData() {
        return wizardData;
    }

    public Bundle toBundle() {
        Bundle bundle = new Bundle();
        bundle.putParcelable("wizardData", wizardData);
        return bundle;
    }

    /**
     * The Builder has no optional fields; build only wraps the data it was given.
     */
    public static final class Builder {
        private final PortForwardingWizardData wizardData;

        public Builder(PortForwardingWizardData wizardData) {
            this.wizardData = wizardData;
        }

        public PortForwardingEditArgs build() {
            return new PortForwardingEditArgs(wizardData);
        }
    }
}
