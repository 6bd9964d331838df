package com.server.auditor.ssh.client;

import android.os.Bundle;
import android.view.KeyEvent;

import com.server.auditor.ssh.client.app.TermiusStorage;
import com.server.auditor.ssh.client.navigation.InAppMessageRouterActivity;

import app.util.ThemeUtils;

/**
 * Base of the app's screens: applies the chosen theme and gives key events to the screen's hotkeys first.
 */
public abstract class SshBaseFragmentActivity extends InAppMessageRouterActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ThemeUtils.applyTheme(this, TermiusStorage.getInstance().getThemeType());
        super.onCreate(savedInstanceState);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        return dispatchHotkey(event) || super.dispatchKeyEvent(event);
    }

    /**
     * Returns true when the event was one of the screen's hotkeys and has been handled.
     */
    protected boolean dispatchHotkey(KeyEvent event) {
        return false;
    }
}
