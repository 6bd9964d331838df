/*
 * Builds the keychain's add menu from a layout, hides the rows that the constructor flags rule
 * out, and then connects each row to the matching Callback method. The three flags are fixed at
 * construction and applied once in onViewCreated. Taps are forwarded only while a callback is set.
 */
package app.identity.editor;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.server.auditor.ssh.client.R;

import app.onboarding.screens.BottomSheetBaseFragment;

/**
 * The keychain's add sheet: new identity, SSH key, certificate, biometric key or hardware security
 * key. The key picker offers no identity; the biometric key needs hardware key storage and the
 * security key needs the device's authenticator.
 */
public class KeychainActionSheet extends BottomSheetBaseFragment {

    public interface Callback {
        void onNewIdentity();

        void onNewFido2Key();

        void onNewSshKey();

        void onNewCertificate();

        void onNewBiometricKey();
    }

    private final boolean canUseHardwareKey;
    private final boolean isKeyPickerMode;
    private final boolean isFido2Available;
    /**
     * Null until setCallback runs. It is read when each tap happens, not when the listeners are
     * attached.
     */
    private Callback callback;

    public KeychainActionSheet(boolean canUseHardwareKey, boolean isKeyPickerMode, boolean isFido2Available) {
        this.canUseHardwareKey = canUseHardwareKey;
        this.isKeyPickerMode = isKeyPickerMode;
        this.isFido2Available = isFido2Available;
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.keychain_action_sheet, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        View identity = view.findViewById(R.id.new_identity_action);
        View biometricKey = view.findViewById(R.id.new_biometric_key_action);
        View fido2Key = view.findViewById(R.id.new_fido2_key_action);
        // The SSH key and certificate rows are always shown. For example, the flags (true, true,
        // false) show the SSH key, certificate and biometric key rows, and hide the identity and
        // security key rows.
        identity.setVisibility(isKeyPickerMode ? View.GONE : View.VISIBLE);
        biometricKey.setVisibility(canUseHardwareKey ? View.VISIBLE : View.GONE);
        fido2Key.setVisibility(isFido2Available ? View.VISIBLE : View.GONE);

        // Listeners are attached to hidden rows as well. A view that is GONE gets no taps, so
        // those callbacks fire only when their row is shown.
        identity.setOnClickListener(v -> {
            if (callback != null) callback.onNewIdentity();
        });
        view.findViewById(R.id.new_ssh_key_action).setOnClickListener(v -> {
            if (callback != null) callback.onNewSshKey();
        });
        view.findViewById(R.id.new_certificate_action).setOnClickListener(v -> {
            if (callback != null) callback.onNewCertificate();
        });
        biometricKey.setOnClickListener(v -> {
            if (callback != null) callback.onNewBiometricKey();
        });
        fido2Key.setOnClickListener(v -> {
            if (callback != null) callback.onNewFido2Key();
        });
    }
}
