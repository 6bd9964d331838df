package quickconnectcli;

import android.view.View;
import android.view.ViewGroup;

import com.server.auditor.ssh.client.R;

/**
 * The quick connect command line on the terminals screen is a preview: a tap on it opens quick
 * connect the same way as a tap on the quick connect row.
 */
public final class QuickConnectCliHelper {

    private QuickConnectCliHelper() {
    }

    public static void setup(View root, ViewGroup cliInputLayout) {
        View quickConnectLayout = root.findViewById(R.id.quick_connect_layout);
        if (cliInputLayout == null || quickConnectLayout == null) {
            return;
        }
        cliInputLayout.setOnClickListener(v -> quickConnectLayout.performClick());
    }
}
