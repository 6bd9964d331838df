package xk;

/**
 * Clicks on a row of the environment variables list, by the row's position.
 */
public interface EnvironmentVariablesViewHolderListener {

    void onVariableClick(int index);

    void onVariableRemove(int index);
}
