package com.server.auditor.ssh.client.navigation;

import android.view.KeyEvent;
import android.view.View;

import com.server.auditor.ssh.client.R;

import app.util.CoreHolder;

/**
 * Carries out the main screen's hotkeys (pressed with the modifier the settings ask for): a digit opens the
 * drawer section at that position, N starts a new item in the section on show, K opens quick connect, A
 * opens the account, D opens or closes the drawer and F opens the search of the section on show. Each
 * hotkey is confirmed with a short message.
 */
public class HotkeyDispatcher {

    public interface Callback {
        void openQuickConnect();

        String openAccount();

        /**
         * Returns the title of the section opened, an empty text when the position holds no section, or
         * null when the position is past the last section.
         */
        String selectMenuItem(int menuPosition);

        View findView(int viewId);

        /**
         * Returns true when the drawer was open and has been closed.
         */
        boolean toggleDrawer();

        void onUnhandledHotkey();

        String getStringResource(int stringResId);
    }

    public boolean dispatch(Callback callback, KeyEvent keyEvent) {
        if (keyEvent.getAction() != KeyEvent.ACTION_DOWN) {
            return false;
        }
        int keyCode = keyEvent.getKeyCode();
        if (keyCode >= KeyEvent.KEYCODE_1 && keyCode <= KeyEvent.KEYCODE_9) {
            String title = callback.selectMenuItem(keyCode - KeyEvent.KEYCODE_1);
            if (title == null || title.isEmpty()) {
                callback.onUnhandledHotkey();
                return false;
            }
            showMessage(title);
            return true;
        }
        switch (keyCode) {
            case KeyEvent.KEYCODE_N:
                CoreHolder.getCore().post(new HotkeyEvents.NewItemEvent());
                return true;
            case KeyEvent.KEYCODE_K:
                callback.openQuickConnect();
                showMessage(callback.getStringResource(R.string.hotkey_quickconnect_toast));
                return true;
            case KeyEvent.KEYCODE_A:
                showMessage(callback.openAccount());
                return true;
            case KeyEvent.KEYCODE_D:
                boolean closed = callback.toggleDrawer();
                showMessage(callback.getStringResource(closed ? R.string.hotkey_drawer_closed_toast
                        : R.string.hotkey_drawer_opened_toast));
                return true;
            case KeyEvent.KEYCODE_F:
                View searchView = callback.findView(R.id.search);
                if (searchView != null && searchView.isShown()) {
                    searchView.performClick();
                    showMessage(callback.getStringResource(R.string.hotkey_search_toast));
                    return true;
                }
                callback.onUnhandledHotkey();
                return false;
            default:
                callback.onUnhandledHotkey();
                return false;
        }
    }

    private void showMessage(String message) {
        CoreHolder.getCore().post(new SshNavigationDrawerActivity.HotkeysToastEvent(message));
    }
}
