package sessiontype;

/**
 * The kind of session an event is about.
 */
public enum SessionType {
    Terminal
}
