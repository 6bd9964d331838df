/*
 * Binds an already inflated top bar to its reset button, new-vault button and sync status text.
 * There is no inflate, so callers hand in a view they created themselves.
 */
package app.binding;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.server.auditor.ssh.client.R;

/**
 * Binds the top bar of the vault filter sheet.
 */
public final class TopLayoutBinding {
    private final LinearLayout rootView;

    public final Button resetButton;

    public final Button newVaultButton;

    public final TextView syncStatus;

    private TopLayoutBinding(LinearLayout rootView, Button resetButton, Button newVaultButton,
            TextView syncStatus) {
        this.rootView = rootView;
        this.resetButton = resetButton;
        this.newVaultButton = newVaultButton;
        this.syncStatus = syncStatus;
    }

    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static TopLayoutBinding bind(@NonNull View rootView) {
        // No null check follows these lookups, so an absent id leaves its field null instead of
        // throwing. Each findViewById result is inferred to its parameter's type.
        return new TopLayoutBinding((LinearLayout) rootView,
                rootView.findViewById(R.id.reset_button),
                rootView.findViewById(R.id.new_vault_button),
                rootView.findViewById(R.id.vaults_sync_status));
    }
}
