package quickconnect;

import android.view.View;

/**
 * Opens the quick connect screen or starts a serial connection for the terminals list.
 */
public interface QuickConnectListener {

    /**
     * The view is the one the quick connect screen grows from, or null.
     */
    void openQuickConnect(View view);

    void startSerialConnection();
}
