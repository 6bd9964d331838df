package keys;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.server.auditor.ssh.client.R;
import com.valmenex.termius.libtermius.Keygen;
import com.valmenex.termius.libtermius.SshKey;

/**
 * Asks for the passphrase of an encrypted private key and reads its public key with it. The dialog
 * stays open while the passphrase does not open the key. A key that may not be unlocked here
 * (a shared key the account does not allow) only gets an explanation.
 */
public class KeyUnlockDialog {

    public interface Callback {
        void onUnlocked(SshKey key, String keyPass, boolean isShowInput);

        void onCancel();
    }

    private final boolean isShowInput;

    public KeyUnlockDialog(boolean isShowInput) {
        this.isShowInput = isShowInput;
    }

    public void show(Activity activity, String privateKey, Callback callback) {
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(activity)
                .setTitle(R.string.key_unlock_title)
                .setOnCancelListener(dialog -> callback.onCancel());
        if (!isShowInput) {
            builder.setMessage(R.string.key_unlock_shared_not_allowed)
                    .setPositiveButton(android.R.string.ok, (dialog, which) -> callback.onCancel())
                    .show();
            return;
        }
        View content = LayoutInflater.from(activity).inflate(R.layout.key_unlock_dialog, null);
        TextInputLayout inputLayout = content.findViewById(R.id.passphrase_input_layout);
        TextInputEditText input = content.findViewById(R.id.passphrase_edit_text);
        AlertDialog dialog = builder.setView(content)
                .setPositiveButton(R.string.key_unlock_action, null)
                .setNegativeButton(android.R.string.cancel, (d, which) -> callback.onCancel())
                .show();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(v -> {
            String passphrase = input.getText() != null ? input.getText().toString() : "";
            String publicKey = Keygen.generatePublicFromPrivate(privateKey, passphrase);
            if (TextUtils.isEmpty(publicKey)) {
                inputLayout.setError(activity.getString(R.string.key_unlock_wrong_passphrase));
                return;
            }
            dialog.dismiss();
            callback.onUnlocked(new SshKey(publicKey), passphrase, true);
        });
    }
}
