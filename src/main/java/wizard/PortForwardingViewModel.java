package wizard;

import android.os.Bundle;

import androidx.navigation.NavArgs;

import com.server.auditor.ssh.client.navigation.portforwardingwizard.PortForwardingWizardData;

/**
 * Arguments of a step of the port forwarding wizard: what the wizard has gathered so far, under
 * the key "wizardData".
 */
public final class PortForwardingViewModel implements NavArgs {
    private final PortForwardingWizardData wizardData;

    private PortForwardingViewModel(PortForwardingWizardData wizardData) {
        this.wizardData = wizardData;
    }

    /**
     * Throws IllegalArgumentException when the bundle holds no wizard data.
     */
    public static PortForwardingViewModel fromBundle(Bundle bundle) {
        bundle.setClassLoader(PortForwardingViewModel.class.getClassLoader());
        PortForwardingWizardData wizardData = bundle.getParcelable("wizardData");
        if (wizardData == null) {
            throw new IllegalArgumentException("Required argument \"wizardData\" is missing and does not have an android:defaultValue");
        }
        return new PortForwardingViewModel(wizardData);
    }

    public PortForwardingWizardData getWizardData() {
        return wizardData;
    }
}
