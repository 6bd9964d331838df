package actions;

/**
 * Actions on the open terminal sessions of a list.
 */
public interface SessionActions {

    void disconnectSessions(long[] ids, boolean isUserAction);

    void onSessionClosed(long id);
}
