/*
 * Inflates the certificate sheet's layout and connects its paste and import rows to the Callback
 * that the host sets. Each tap reaches the host only while a callback is set, so setCallback
 * should run before the user can act.
 */
package app.identity.editor;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.server.auditor.ssh.client.R;

import app.onboarding.screens.BottomSheetBaseFragment;

/**
 * Offers the ways to add an SSH certificate: paste it from the clipboard or import a file.
 */
public class AddSshCertificateSheet extends BottomSheetBaseFragment {

    public interface Callback {
        void onPaste();

        void onImport();
    }

    /**
     * Null until setCallback runs. Both click listeners read it when the tap happens, so while it
     * is null, taps on either row do nothing.
     */
    private Callback callback;

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.add_ssh_certificate_sheet, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(R.id.paste_certificate_action).setOnClickListener(v -> {
            if (callback != null) callback.onPaste();
        });
        view.findViewById(R.id.import_certificate_action).setOnClickListener(v -> {
            if (callback != null) callback.onImport();
        });
    }
}
