package com.server.auditor.ssh.client.ssh.terminal.bottompanel.additionalkeyboard;

import android.view.View;

import app.terminal.scheme.TerminalSchemeRegistry;
import keyboard.KeyButtonData;

/**
 * Shows and clears the keys of the terminal's additional keys.
 */
public final class KeyButtons {

    private KeyButtons() {
    }

    /**
     * Shows the key with its label and icon (0 for none) and tags it with its data. The style is
     * the name of the terminal colour scheme whose text colour the key takes; null keeps the
     * layout's colour.
     */
    public static void setup(String style, KeyTextView key, String label, int iconResId) {
        key.setTag(new KeyButtonData(label));
        key.setText(label);
        key.setCompoundDrawablesRelativeWithIntrinsicBounds(iconResId, 0, 0, 0);
        if (style != null) {
            key.setTextColor(TerminalSchemeRegistry.getInstance(key.getContext()).findScheme(style).getForeground());
        }
        key.setVisibility(View.VISIBLE);
    }

    /**
     * Hides the key until it is set up again.
     */
    public static void reset(KeyTextView key) {
        key.setText(null);
        key.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0);
        key.setVisibility(View.GONE);
    }
}
