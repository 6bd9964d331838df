// Stands in for the terminal library's transport: the byte pipe a terminal session reads the host's output
// from and writes the user's input to.
package com.valmenex.terminal.transport.common.base;

import com.valmenex.termius.libtermius.ConnectionLogger;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import emulation.SessionProtocol;

public interface Transport {

    /**
     * Opens the connection, blocking the caller's thread; the steps go to the logger. Throws with a
     * readable message when it cannot connect.
     */
    void connect(ConnectionLogger logger) throws IOException;

    InputStream getInputStream();

    OutputStream getOutputStream();

    void resize(int columns, int rows);

    void close();

    SessionProtocol getProtocol();

    /**
     * The remote system's name as far as the transport learnt it (an SSH server's version string); null
     * when unknown.
     */
    default String getOsType() {
        return null;
    }
}
