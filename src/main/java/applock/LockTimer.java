/*
 * Contract for a timer that can be locked and reset and asked for its lock state, lock time and
 * remaining time.
 */
package applock;

public interface LockTimer {
    void lock();

    boolean isLocked();

    long getLockTime();

    void reset();

    long getRemainingTime();
}
