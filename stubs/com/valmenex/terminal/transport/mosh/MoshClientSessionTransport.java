// Stands in for the terminal library's Mosh transport. No Mosh (UDP) client is available here, so it never
// connects: it fails with a message. OnPauseResumeMoshEvent is the event posted when a session pauses or resumes.
package com.valmenex.terminal.transport.mosh;

import com.valmenex.terminal.transport.common.base.Transport;
import com.valmenex.termius.libtermius.ConnectionLogger;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import emulation.SessionProtocol;

public class MoshClientSessionTransport implements Transport {

    public static final String NOT_AVAILABLE = "Mosh is not available in this build";

    public static class OnPauseResumeMoshEvent {
    }

    private final String host;
    private final String port;

    public MoshClientSessionTransport(String host, String port) {
        this.host = host;
        this.port = port;
    }

    @Override
    public void connect(ConnectionLogger logger) throws IOException {
        logger.error(NOT_AVAILABLE + " (mosh-server on " + host + " port " + port + ")");
        throw new IOException(NOT_AVAILABLE);
    }

    @Override
    public InputStream getInputStream() {
        return null;
    }

    @Override
    public OutputStream getOutputStream() {
        return null;
    }

    @Override
    public void resize(int columns, int rows) {
    }

    @Override
    public void close() {
    }

    @Override
    public SessionProtocol getProtocol() {
        return SessionProtocol.MOSH;
    }
}
