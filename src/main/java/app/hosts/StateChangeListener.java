/*
 * A single callback taking a flag and a timestamp.
 */
package app.hosts;

public interface StateChangeListener {
    void onStateChanged(boolean isMock, long timeStamp);
}
