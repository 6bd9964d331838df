package snippets;

/**
 * How a snippet run on a connection ended: the exit code of its command, -1 while it runs, and
 * Integer.MIN_VALUE when the connection was refused.
 */
public class SnippetExecutionResult {

    private final int exitCode;

    public SnippetExecutionResult(int exitCode) {
        this.exitCode = exitCode;
    }

    public int getExitCode() {
        return exitCode;
    }
}
