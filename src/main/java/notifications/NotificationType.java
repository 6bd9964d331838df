package notifications;

/**
 * What changed among the sessions, for the session service's notification.
 */
public enum NotificationType {
    NOTIFICATION_CONNECTION_CLOSED
}
