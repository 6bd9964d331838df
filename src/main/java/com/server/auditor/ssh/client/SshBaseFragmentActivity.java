package com.server.auditor.ssh.client;

import android.os.Bundle;
import android.view.KeyEvent;

import androidx.fragment.app.Fragment;

import com.server.auditor.ssh.client.app.TermiusStorage;
import com.server.auditor.ssh.client.navigation.InAppMessageRouterActivity;

import app.util.ThemeUtils;
import remoteterminal.TerminalScreenFragment;

/**
 * Base of the app's screens: applies the chosen theme and gives key events to the screen's hotkeys first,
 * then to a terminal that shows.
 */
public abstract class SshBaseFragmentActivity extends InAppMessageRouterActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ThemeUtils.applyTheme(this, TermiusStorage.getInstance().getThemeType());
        super.onCreate(savedInstanceState);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        return dispatchHotkey(event) || dispatchToTerminal(event) || super.dispatchKeyEvent(event);
    }

    private boolean dispatchToTerminal(KeyEvent event) {
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            if (fragment instanceof TerminalScreenFragment && fragment.isResumed()
                    && ((TerminalScreenFragment) fragment).onKeyEvent(event)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns true when the event was one of the screen's hotkeys and has been handled.
     */
    protected boolean dispatchHotkey(KeyEvent event) {
        return false;
    }
}
