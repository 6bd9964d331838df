package com.server.auditor.ssh.client.navigation;

/**
 * The state of the app's notifications: the severity that the bell and the drawer button show, "critical",
 * "medium", or empty when there is nothing to show.
 */
public final class NotificationItem {

    private final String dotType;

    public NotificationItem(String dotType) {
        this.dotType = dotType;
    }

    public String getDotType() {
        return dotType;
    }
}
