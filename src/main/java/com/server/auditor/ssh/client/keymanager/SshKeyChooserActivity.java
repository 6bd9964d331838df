/*
 * File-chooser screen that turns a picked file into key data returned to the calling activity. The
 * file's text is either kept as certificate text or treated as a private key from which a public
 * key is derived. The result goes back as a parcelable under the sshKeyData extra with RESULT_OK.
 * The other callbacks finish the screen, showing a toast first for a file error or a wrong file
 * size. A failed import shows an error toast and calls n() instead of finishing.
 */
package com.server.auditor.ssh.client.keymanager;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.valmenex.termius.libtermius.Keygen;
import com.ipaulpro.afilechooser.FileChooserActivity;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.TermiusStorage;
import com.server.auditor.ssh.client.database.models.SshKeyDBModel;
import com.server.auditor.ssh.client.navigation.sshkey.EditKeyData;

import logging.ExceptionLogger;

import java.io.File;

public class SshKeyChooserActivity extends FileChooserActivity {

    @Override
    protected void j(File file, String s) {
        // A null file is ignored, and the screen stays open.
        if (file != null) {
            importKey(file.getAbsolutePath(), s);
        }
    }

    @Override
    protected void k() {
        finish();
    }

    @Override
    protected void i(Exception exception) {
        ExceptionLogger.e(exception);
        // The toasts are posted with runOnUiThread, and finish follows at once without waiting for
        // them.
        runOnUiThread(this::showFileError);
        finish();
    }

    @Override
    protected void l(String path) {
        runOnUiThread(this::showIncorrectFileSizeError);
        finish();
    }

    @Override
    protected void h() {
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Setup runs only for an ACTION_MAIN intent: the is_only_certificate extra, defaulting to
        // false, is copied into w before n() is called.
        if (Intent.ACTION_MAIN.equals(getIntent().getAction())) {
            w = getIntent().getBooleanExtra("is_only_certificate", false);
            n();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * Reads the file at key_path and returns the built data as the activity result; when key_label
     * is empty, the path becomes the key's name.
     */
    private void importKey(String key_path, String key_label) {
        SshKeyDBModel model;
        String cert = "";
        try {
            KeyFileReader keyFileReader = new KeyFileReader();

            if (w) {
                model = new SshKeyDBModel("", "", "", "");
                // On this branch the model keeps empty fields, and the file text goes into cert
                // instead.
                cert = keyFileReader.read(key_path);
            } else {
                String private_key = keyFileReader.read(key_path);
                String public_key = "";
                // A public key is derived only for a valid, unencrypted private key; otherwise
                // public_key stays empty and the key is still imported. Keys that
                // checkPrivateKeyIsPuttyKey accepts go through generateSshKeyFromPuttyKey with a
                // null second argument.
                if (Keygen.validatePrivateKeyFormat(private_key) && !Keygen.checkPrivateKeyEncrypted(private_key)) {
                    if (Keygen.checkPrivateKeyIsPuttyKey(private_key)) {
                        public_key = Keygen.generateSshKeyFromPuttyKey(private_key, null, Keygen.checkPuttyKeyIsEncrypted(private_key)).getPublicKey();
                    } else {
                        public_key = Keygen.generatePublicFromPrivate(private_key, "");
                    }
                }
                model = new SshKeyDBModel(TextUtils.isEmpty(key_label) ? key_path : key_label, "", private_key, public_key);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            Toast.makeText(this, getResources().getString(R.string.error_invalid_key), Toast.LENGTH_LONG).show();
            n();
            return;
        }
        Intent resultIntent = new Intent();
        Bundle bundle = new Bundle();

        // The action string marks which branch produced the data; cert is empty for a private-key
        // import.
        EditKeyData data = new EditKeyData(
                model,
                w ? "import_certificate_action" : "import_key_action",
                cert, 0
        );

        // When logged in, cert is also set through setCertificate, in addition to the value
        // already passed to the constructor.
        if (TermiusStorage.getInstance().isLoggedIn()) {
            data.setCertificate(cert);
        }

        bundle.putParcelable("sshKeyData", data);
        resultIntent.putExtras(bundle);
        setResult(Activity.RESULT_OK, resultIntent);
        finish();
    }
    private void showFileError() {
        Toast.makeText(this, getString(R.string.file_error), Toast.LENGTH_LONG).show();
    }

    private void showIncorrectFileSizeError() {
        Toast.makeText(this, getString(R.string.incorrect_file_size), Toast.LENGTH_SHORT).show();
    }

}
