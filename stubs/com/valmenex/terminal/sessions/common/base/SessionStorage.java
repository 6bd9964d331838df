// Stands in for the terminal library's session storage: where a session builder registers the session it made,
// under the session id, so it can be found (and closed) while it still connects.
package com.valmenex.terminal.sessions.common.base;

public interface SessionStorage {

    void putSession(int id, BaseSession session);
}
