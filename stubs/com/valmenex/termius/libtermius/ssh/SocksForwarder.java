// Part of the native engine's stand-in: the dynamic forward. A SOCKS server (versions 4, 4a and 5, CONNECT without
// authentication) on a port of this device; each connection it accepts goes out through the SSH connection as a
// direct-tcpip channel to the address the client asks for.
package com.valmenex.termius.libtermius.ssh;

import com.jcraft.jsch.ChannelDirectTCPIP;
import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.Session;
import com.valmenex.termius.libtermius.ConnectionLogger;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

public final class SocksForwarder {

    private static final int CHANNEL_TIMEOUT_MS = 15000;

    private final Session session;
    private final ServerSocket serverSocket;
    private final ConnectionLogger logger;

    private SocksForwarder(Session session, ServerSocket serverSocket, ConnectionLogger logger) {
        this.session = session;
        this.serverSocket = serverSocket;
        this.logger = logger;
    }

    /**
     * Listens on bindAddress:port at once (throws when the port is taken) and serves clients on its own threads.
     */
    public static SocksForwarder start(Session session, String bindAddress, int port, ConnectionLogger logger)
            throws IOException {
        ServerSocket serverSocket = new ServerSocket();
        serverSocket.setReuseAddress(true);
        serverSocket.bind(new InetSocketAddress(InetAddress.getByName(bindAddress), port));
        SocksForwarder forwarder = new SocksForwarder(session, serverSocket, logger);
        Thread thread = new Thread(forwarder::acceptLoop, "socks-" + port);
        thread.setDaemon(true);
        thread.start();
        return forwarder;
    }

    public void close() {
        try {
            serverSocket.close();
        } catch (IOException ignored) {
        }
    }

    private void acceptLoop() {
        while (!serverSocket.isClosed()) {
            try {
                Socket client = serverSocket.accept();
                Thread thread = new Thread(() -> serve(client), "socks-client");
                thread.setDaemon(true);
                thread.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private void serve(Socket client) {
        try (Socket socket = client) {
            DataInputStream in = new DataInputStream(socket.getInputStream());
            OutputStream out = socket.getOutputStream();
            int version = in.readUnsignedByte();
            String host;
            int port;
            if (version == 5) {
                int methods = in.readUnsignedByte();
                in.readFully(new byte[methods]);
                out.write(new byte[]{5, 0});
                in.readUnsignedByte();
                int command = in.readUnsignedByte();
                in.readUnsignedByte();
                host = readSocks5Address(in);
                port = in.readUnsignedShort();
                if (command != 1) {
                    out.write(new byte[]{5, 7, 0, 1, 0, 0, 0, 0, 0, 0});
                    return;
                }
            } else if (version == 4) {
                int command = in.readUnsignedByte();
                port = in.readUnsignedShort();
                byte[] ip = new byte[4];
                in.readFully(ip);
                readNulTerminated(in);
                boolean socks4a = ip[0] == 0 && ip[1] == 0 && ip[2] == 0 && ip[3] != 0;
                host = socks4a ? readNulTerminated(in) : InetAddress.getByAddress(ip).getHostAddress();
                if (command != 1) {
                    out.write(new byte[]{0, 91, 0, 0, 0, 0, 0, 0});
                    return;
                }
            } else {
                return;
            }
            ChannelDirectTCPIP channel;
            try {
                channel = (ChannelDirectTCPIP) session.openChannel("direct-tcpip");
                channel.setHost(host);
                channel.setPort(port);
                InputStream fromRemote = channel.getInputStream();
                OutputStream toRemote = channel.getOutputStream();
                channel.connect(CHANNEL_TIMEOUT_MS);
                out.write(version == 5 ? new byte[]{5, 0, 0, 1, 0, 0, 0, 0, 0, 0} : new byte[]{0, 90, 0, 0, 0, 0, 0, 0});
                out.flush();
                Thread upstream = new Thread(() -> pump(in, toRemote), "socks-upstream");
                upstream.setDaemon(true);
                upstream.start();
                pump(fromRemote, out);
                channel.disconnect();
            } catch (JSchException e) {
                logger.error("SOCKS connection to " + host + ":" + port + " failed: " + e.getMessage());
                out.write(version == 5 ? new byte[]{5, 5, 0, 1, 0, 0, 0, 0, 0, 0} : new byte[]{0, 91, 0, 0, 0, 0, 0, 0});
            }
        } catch (IOException ignored) {
        }
    }

    private static String readSocks5Address(DataInputStream in) throws IOException {
        int type = in.readUnsignedByte();
        if (type == 3) {
            byte[] name = new byte[in.readUnsignedByte()];
            in.readFully(name);
            return new String(name, StandardCharsets.US_ASCII);
        }
        byte[] address = new byte[type == 4 ? 16 : 4];
        in.readFully(address);
        return InetAddress.getByAddress(address).getHostAddress();
    }

    private static String readNulTerminated(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        int b;
        while ((b = in.read()) > 0) {
            bytes.write(b);
        }
        return new String(bytes.toByteArray(), StandardCharsets.US_ASCII);
    }

    private static void pump(InputStream from, OutputStream to) {
        byte[] buffer = new byte[8192];
        try {
            int n;
            while ((n = from.read(buffer)) != -1) {
                to.write(buffer, 0, n);
                to.flush();
            }
            to.close();
        } catch (IOException ignored) {
        }
    }
}
