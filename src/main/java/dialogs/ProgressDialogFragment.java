package dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.server.auditor.ssh.client.R;

/**
 * Progress dialog of the file list: "Connecting to host" while a session connects (the "Uri"
 * argument names the host), a plain wait message otherwise. With the "Cancelable" argument the
 * user may cancel it, which tells the listener the "ConnectionId" argument.
 */
public class ProgressDialogFragment extends DialogFragment {

    public interface ConnectionListener {
        void onConnectionCanceled(long connectionId);
    }

    private static final String TAG = "ProgressDialogFragment";

    private ConnectionListener listener;
    private View view;

    public void setListener(ConnectionListener listener) {
        this.listener = listener;
    }

    /**
     * Shows the dialog unless it is already shown, at once, so that an answer that dismisses it
     * finds it on screen.
     */
    public void show(@NonNull FragmentManager fragmentManager) {
        if (isAdded() || fragmentManager.isStateSaved()) {
            return;
        }
        showNow(fragmentManager, TAG);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Bundle arguments = getArguments();
        boolean cancelable = arguments != null && arguments.getBoolean("Cancelable", false);
        String address = arguments != null ? arguments.getString("Uri") : null;
        setCancelable(cancelable);

        view = LayoutInflater.from(requireContext()).inflate(R.layout.progress_dialog, null);
        TextView message = view.findViewById(R.id.progress_message);
        message.setText(address != null ? getString(R.string.sftp_connecting_to, address) : getString(R.string.sftp_please_wait));
        return new MaterialAlertDialogBuilder(requireContext()).setView(view).create();
    }

    /**
     * The dialog's content is the fragment's view too, so the fragment is visible while it shows.
     */
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return view;
    }

    @Override
    public void onCancel(@NonNull DialogInterface dialog) {
        super.onCancel(dialog);
        Bundle arguments = getArguments();
        if (listener != null && arguments != null) {
            listener.onConnectionCanceled(arguments.getLong("ConnectionId"));
        }
    }
}
