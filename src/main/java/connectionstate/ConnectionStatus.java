package connectionstate;

/**
 * State of a terminal session's connection.
 */
public enum ConnectionStatus {
    connecting,
    success,
    failed,
    canceled
}
