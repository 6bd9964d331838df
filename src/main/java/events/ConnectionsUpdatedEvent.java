package events;

/**
 * Posted on the app event bus when the list of terminal connections changes.
 */
public class ConnectionsUpdatedEvent {
}
