/*
 * Carries the key being edited between the navigation bundle and the biometric key editor.
 * fromBundle reads and checks the argument, and toBundle writes it back under the same key, so the
 * two round-trip.
 */
package args;

import android.os.Bundle;

import androidx.navigation.NavArgs;

import com.server.auditor.ssh.client.navigation.sshkey.EditKeyData;

/**
 * Arguments of the biometric key editor: the key with its certificate under "sshKeyData".
 */
public final class BiometricKeyEditorScreenArgs implements NavArgs {
    private final EditKeyData sshKeyData;

    /**
     * Private, so fromBundle is the only way in and the key is never null.
     */
    private BiometricKeyEditorScreenArgs(EditKeyData sshKeyData) {
        this.sshKeyData = sshKeyData;
    }

    /**
     * Throws IllegalArgumentException when the bundle holds no "sshKeyData".
     */
    public static BiometricKeyEditorScreenArgs fromBundle(Bundle bundle) {
        // Sets the class loader so the bundle can rebuild the parcelable of this app's class.
        bundle.setClassLoader(BiometricKeyEditorScreenArgs.class.getClassLoader());
        EditKeyData sshKeyData = bundle.getParcelable("sshKeyData");
        // A missing key and a null value both end here, since getParcelable gives null for either.
        if (sshKeyData == null) {
            throw new IllegalArgumentException("Required argument \"sshKeyData\" is missing and does not have an android:defaultValue");
        }
        return new BiometricKeyEditorScreenArgs(sshKeyData);
    }

    public EditKeyData getSshKeyData() {
        return sshKeyData;
    }

    public Bundle toBundle() {
        Bundle bundle = new Bundle();
        // Written under the name fromBundle reads.
        bundle.putParcelable("sshKeyData", sshKeyData);
        return bundle;
    }
}
