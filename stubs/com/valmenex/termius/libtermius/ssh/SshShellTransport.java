// Part of the native engine's stand-in: an SSH shell over JSch with the PTY type and size, the environment and,
// when asked for, agent forwarding from the session service's key store. The shell's output and error output
// are read as one stream, as a terminal shows them.
package com.valmenex.termius.libtermius.ssh;

import com.jcraft.jsch.ChannelShell;
import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.Session;
import com.valmenex.terminal.transport.common.base.Transport;
import com.valmenex.termius.libtermius.ConnectionLogger;
import com.valmenex.termius.libtermius.PtyOptions;
import com.valmenex.termius.libtermius.wrappers.ShellTransportCreator;
import com.valmenex.termius.libtermius.wrappers.options.AgentOptions;
import com.valmenex.termius.libtermius.wrappers.options.SshOptions;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import emulation.SessionProtocol;

public class SshShellTransport implements Transport {

    private final ShellTransportCreator creator;
    private final QueueStream output = new QueueStream();
    private final AtomicReference<Session> connecting = new AtomicReference<>();
    private volatile Session session;
    private volatile ChannelShell channel;
    private volatile OutputStream input;
    private volatile boolean closed;
    private volatile boolean connectInProgress;

    public SshShellTransport(ShellTransportCreator creator) {
        this.creator = creator;
    }

    @Override
    public void connect(ConnectionLogger logger) throws IOException {
        connectInProgress = true;
        try {
            openShell(logger);
        } finally {
            connectInProgress = false;
        }
    }

    private void openShell(ConnectionLogger logger) throws IOException {
        SshOptions options = creator.getSshOptions();
        Session opened = JschConnector.open(options, logger, connecting);
        session = opened;
        if (closed) {
            opened.disconnect();
            throw new IOException(JschConnector.CANCELED);
        }
        try {
            ChannelShell shell = (ChannelShell) opened.openChannel("shell");
            PtyOptions pty = creator.getPtyOptions();
            shell.setPtyType(pty.getTerm(), pty.getColumns(), pty.getRows(), 0, 0);
            Map<String, String> env = new LinkedHashMap<>(options.getEnvironmentVariables());
            env.putAll(creator.getEnvVariables());
            for (Map.Entry<String, String> variable : env.entrySet()) {
                shell.setEnv(variable.getKey(), variable.getValue());
            }
            AgentOptions agentOptions = creator.getAgentOptions();
            if (agentOptions != null) {
                boolean forward = agentOptions.isUseAgentForwarding() && agentOptions.getStorage() != null;
                if (forward) {
                    shell.setAgentForwarding(true);
                }
                agentOptions.onComplete(forward);
                if (forward) {
                    opened.setIdentityRepository(agentOptions.getStorage().getJSch().getIdentityRepository());
                    logger.info("Agent forwarding with " + agentOptions.getStorage().size() + " key(s)");
                }
            }
            shell.setOutputStream(output.getOutputStream(), false);
            shell.setExtOutputStream(output.getOutputStream(), true);
            input = shell.getOutputStream();
            channel = shell;
            shell.connect(15000);
            logger.info("Shell opened (" + pty.getTerm() + ", " + pty.getColumns() + "x" + pty.getRows() + ")");
        } catch (JSchException e) {
            opened.disconnect();
            throw new IOException("Cannot open a shell: " + e.getMessage(), e);
        }
    }

    @Override
    public InputStream getInputStream() {
        return output.getInputStream();
    }

    @Override
    public OutputStream getOutputStream() {
        return input;
    }

    @Override
    public void resize(int columns, int rows) {
        ChannelShell shell = channel;
        if (shell != null) {
            shell.setPtySize(columns, rows, 0, 0);
        }
    }

    /**
     * Closing while it still connects also withdraws its open questions to the user.
     */
    @Override
    public void close() {
        closed = true;
        if (connectInProgress) {
            creator.getSshOptions().onClosed();
            Session pending = connecting.get();
            if (pending != null) {
                pending.disconnect();
            }
        }
        ChannelShell shell = channel;
        if (shell != null) {
            shell.disconnect();
        }
        Session opened = session;
        if (opened != null) {
            opened.disconnect();
        }
        output.close();
    }

    @Override
    public SessionProtocol getProtocol() {
        return SessionProtocol.SSH;
    }

    /**
     * The server's version string (for example "SSH-2.0-OpenSSH_9.6p1 Ubuntu-3"), when the shell asks for it.
     */
    @Override
    public String getOsType() {
        Session opened = session;
        return creator.canGetOsType() && opened != null ? opened.getServerVersion() : null;
    }
}
