package terminal;

/**
 * A running terminal of a connection; text put into it is typed at its prompt.
 */
public interface TerminalSession {

    void putText(String text);
}
