package com.server.auditor.ssh.client.navigation;

/**
 * Events the drawer's hotkeys post on the app event bus for the section on show.
 */
public final class HotkeyEvents {

    private HotkeyEvents() {
    }

    /**
     * Asks the section on show to start a new item of its kind.
     */
    public static final class NewItemEvent {
    }
}
