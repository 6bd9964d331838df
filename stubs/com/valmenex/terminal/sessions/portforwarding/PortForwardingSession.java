// Stands in for the terminal library's port forwarding session: connects over SSH (JSch) as the connection's
// SshOptions say, then opens one forward for as long as the session lasts: local (a port on this device to a
// destination the server reaches), remote (a port on the server to a destination this device reaches) or dynamic
// (a SOCKS proxy on a port of this device whose connections go out through the server); a local forward asked on
// port 0 takes a free port. Disconnecting closes the port and the SSH connection. The state listener hears of it
// on the main thread.
package com.valmenex.terminal.sessions.portforwarding;

import android.text.TextUtils;

import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.Session;
import com.valmenex.terminal.sessions.common.base.BaseSession;
import com.valmenex.termius.libtermius.ssh.JschConnector;
import com.valmenex.termius.libtermius.ssh.SocksForwarder;
import com.valmenex.termius.libtermius.wrappers.options.SshOptions;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicReference;

public class PortForwardingSession extends BaseSession {

    public static final int TYPE_LOCAL = 0;
    public static final int TYPE_REMOTE = 1;
    public static final int TYPE_DYNAMIC = 2;

    private static final String LOOPBACK = "127.0.0.1";

    private final SshOptions options;
    private final int type;
    private final String bindAddress;
    private final int port;
    private final String destinationHost;
    private final int destinationPort;
    private final AtomicReference<Session> session = new AtomicReference<>();
    private volatile SocksForwarder socksForwarder;
    private volatile int localPort;
    private boolean started;

    /**
     * port is the listening port (on this device for local and dynamic forwards, on the server for remote
     * ones) and bindAddress its address, the loopback one when empty; a dynamic forward has no destination.
     */
    public PortForwardingSession(int id, SshOptions options, int type, String bindAddress, int port,
                                 String destinationHost, int destinationPort) {
        super(id);
        this.options = options;
        this.type = type;
        this.bindAddress = TextUtils.isEmpty(bindAddress) ? LOOPBACK : bindAddress;
        this.port = port;
        this.destinationHost = destinationHost;
        this.destinationPort = destinationPort;
    }

    @Override
    public synchronized void connect() {
        if (started) {
            return;
        }
        started = true;
        Thread thread = new Thread(this::run, "port-forwarding-session-" + getId());
        thread.setDaemon(true);
        thread.start();
    }

    private void run() {
        Session opened;
        try {
            opened = JschConnector.open(options, getConnectionLogger(), session);
            if (disconnectStarted) {
                opened.disconnect();
                notifyDisconnected();
                return;
            }
            openForward(opened);
        } catch (IOException | JSchException e) {
            Session failed = session.get();
            if (failed != null) {
                failed.disconnect();
            }
            if (disconnectStarted) {
                notifyDisconnected();
                return;
            }
            getConnectionLogger().error(String.valueOf(e.getMessage()));
            notifyFailed(STATUS_CONNECT_FAILED, 0, String.valueOf(e.getMessage()));
            return;
        }
        connected = true;
        notifyConnected();
        while (opened.isConnected() && !disconnectStarted) {
            try {
                Thread.sleep(200);
            } catch (InterruptedException e) {
                break;
            }
        }
        close(opened);
        connected = false;
        notifyDisconnected();
    }

    private void openForward(Session opened) throws JSchException, IOException {
        switch (type) {
            case TYPE_REMOTE:
                opened.setPortForwardingR(bindAddress, port, destinationHost, destinationPort);
                getConnectionLogger().info("Forwarding " + bindAddress + ":" + port + " on the server to "
                        + destinationHost + ":" + destinationPort);
                break;
            case TYPE_DYNAMIC:
                socksForwarder = SocksForwarder.start(opened, bindAddress, port, getConnectionLogger());
                getConnectionLogger().info("SOCKS proxy on " + bindAddress + ":" + port);
                break;
            default:
                localPort = opened.setPortForwardingL(bindAddress, port, destinationHost, destinationPort);
                getConnectionLogger().info("Forwarding " + bindAddress + ":" + localPort + " to "
                        + destinationHost + ":" + destinationPort);
                break;
        }
    }

    /**
     * The port on this device of a local forward, once it connected.
     */
    public int getLocalPort() {
        return localPort;
    }

    /**
     * Closing the SSH connection also drops JSch's local and remote forwards.
     */
    private void close(Session opened) {
        SocksForwarder forwarder = socksForwarder;
        if (forwarder != null) {
            forwarder.close();
        }
        opened.disconnect();
    }

    /**
     * Disconnecting while it still connects also withdraws its open questions to the user.
     */
    @Override
    public void disconnect() {
        disconnectStarted = true;
        if (started && !connected) {
            options.onClosed();
        }
        Session opened = session.get();
        if (opened != null) {
            opened.disconnect();
        } else if (!started) {
            notifyDisconnected();
        }
    }
}
