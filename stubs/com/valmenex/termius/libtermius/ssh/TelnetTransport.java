// Part of the native engine's stand-in: a Telnet connection over commons-net's TelnetClient, announcing the
// terminal type, with the login typed when the host asks "login:" and "Password:" and the options carry them.
package com.valmenex.termius.libtermius.ssh;

import com.valmenex.terminal.transport.common.base.Transport;
import com.valmenex.termius.libtermius.ConnectionLogger;
import com.valmenex.termius.libtermius.wrappers.options.TelnetOptions;

import org.apache.commons.net.telnet.EchoOptionHandler;
import org.apache.commons.net.telnet.InvalidTelnetOptionException;
import org.apache.commons.net.telnet.SuppressGAOptionHandler;
import org.apache.commons.net.telnet.TelnetClient;
import org.apache.commons.net.telnet.TerminalTypeOptionHandler;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

import emulation.EmulationType;
import emulation.SessionProtocol;

public class TelnetTransport implements Transport {

    private static final int CONNECT_TIMEOUT_MS = 30000;

    private final TelnetOptions options;
    private final TelnetClient client;
    private InputStream input;
    private volatile boolean closed;

    public TelnetTransport(TelnetOptions options) {
        this.options = options;
        String term = EmulationType.fromString(options.getTerminalType()).getTermName();
        this.client = new TelnetClient(term);
    }

    @Override
    public void connect(ConnectionLogger logger) throws IOException {
        try {
            client.addOptionHandler(new TerminalTypeOptionHandler(
                    EmulationType.fromString(options.getTerminalType()).getTermName(), false, false, true, false));
            client.addOptionHandler(new EchoOptionHandler(false, false, true, false));
            client.addOptionHandler(new SuppressGAOptionHandler(true, true, true, true));
        } catch (InvalidTelnetOptionException e) {
            throw new IOException(e.getMessage(), e);
        }
        logger.info("Connecting to " + options.getHost() + " port " + options.getPort());
        client.setConnectTimeout(CONNECT_TIMEOUT_MS);
        client.connect(options.getHost(), options.getPort());
        if (closed) {
            client.disconnect();
            throw new IOException("Canceled by user");
        }
        logger.info("Connected");
        input = new LoginInputStream(client.getInputStream());
    }

    @Override
    public InputStream getInputStream() {
        return input;
    }

    @Override
    public OutputStream getOutputStream() {
        return client.getOutputStream();
    }

    @Override
    public void resize(int columns, int rows) {
    }

    @Override
    public void close() {
        closed = true;
        try {
            if (client.isConnected()) {
                client.disconnect();
            }
        } catch (IOException ignored) {
        }
    }

    @Override
    public SessionProtocol getProtocol() {
        return SessionProtocol.Telnet;
    }

    /**
     * Watches the host's text for the login prompts and answers each once with the options' login.
     */
    private final class LoginInputStream extends FilterInputStream {
        private final StringBuilder tail = new StringBuilder();
        private boolean userSent;
        private boolean passwordSent;

        LoginInputStream(InputStream in) {
            super(in);
        }

        @Override
        public int read(byte[] b, int off, int len) throws IOException {
            int n = super.read(b, off, len);
            if (n > 0 && !(userSent && passwordSent)) {
                tail.append(new String(b, off, n, StandardCharsets.ISO_8859_1));
                if (tail.length() > 200) {
                    tail.delete(0, tail.length() - 200);
                }
                answerPrompts();
            }
            return n;
        }

        private void answerPrompts() throws IOException {
            String text = tail.toString().toLowerCase(Locale.ROOT).trim();
            String username = options.getUsername();
            String password = options.getPassword();
            if (!userSent && username != null && (text.endsWith("login:") || text.endsWith("username:"))) {
                userSent = true;
                send(username);
                tail.setLength(0);
            } else if (!passwordSent && password != null && text.endsWith("password:")) {
                passwordSent = true;
                send(password);
                tail.setLength(0);
            }
        }

        private void send(String line) throws IOException {
            OutputStream out = client.getOutputStream();
            out.write((line + "\r\n").getBytes(StandardCharsets.UTF_8));
            out.flush();
        }
    }
}
