// Stands in for the terminal library's listener of a session's outcome.
package listeners;

import com.valmenex.terminal.sessions.common.base.BaseSession;

public interface SessionCreatedListener {

    void onSessionConnectFailed(int code);

    void onSessionConnected(BaseSession session);

    void onSessionDisconnected(BaseSession session);
}
