package keys;

import android.app.Activity;
import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.server.auditor.ssh.client.keymanager.SshKeyChooserActivity;

/**
 * Opens the key file chooser for the fragment; the chosen key or certificate comes back to the
 * fragment's onActivityResult under request code 12.
 */
public class KeyFileImporter {

    private static final int REQUEST_IMPORT_KEY = 12;

    private final Activity activity;
    private final Fragment fragment;

    public KeyFileImporter(Activity activity, Fragment fragment) {
        this.activity = activity;
        this.fragment = fragment;
    }

    public void start(boolean isOnlyCertificate) {
        Intent intent = new Intent(activity, SshKeyChooserActivity.class);
        intent.setAction(Intent.ACTION_MAIN);
        intent.putExtra("is_only_certificate", isOnlyCertificate);
        fragment.startActivityForResult(intent, REQUEST_IMPORT_KEY);
    }
}
