// Part of the native engine's stand-in: opens and authenticates an SSH connection with JSch for a connection's
// SshOptions. The server's key is checked through the options (the app trusts keys it knows and asks about the
// rest), for a connection through a host chain's local port as the key of the host it reaches; the stored
// password is tried first, then the user is asked once; keyboard-interactive prompts and key passphrases are asked
// through the options too. JSch's own log lines go to the connection log.
package com.valmenex.termius.libtermius.ssh;

import android.text.TextUtils;

import com.jcraft.jsch.HostKey;
import com.jcraft.jsch.HostKeyRepository;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.Logger;
import com.jcraft.jsch.ProxyHTTP;
import com.jcraft.jsch.ProxySOCKS4;
import com.jcraft.jsch.ProxySOCKS5;
import com.jcraft.jsch.Session;
import com.jcraft.jsch.UIKeyboardInteractive;
import com.jcraft.jsch.UserInfo;
import com.server.auditor.ssh.client.database.models.SshKeyDBModel;
import com.server.auditor.ssh.client.models.ActiveConnection;
import com.server.auditor.ssh.client.models.connections.Connection;
import com.server.auditor.ssh.client.models.properties.SshProperties;
import com.valmenex.termius.libtermius.ConnectionLogger;
import com.valmenex.termius.libtermius.ProxyOptions;
import com.valmenex.termius.libtermius.wrappers.ConnectionFlowManager;
import com.valmenex.termius.libtermius.wrappers.options.SshOptions;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicReference;

public final class JschConnector {

    public static final String AUTH_FAILED = "Authentication failed";
    public static final String CANCELED = "Canceled by user";
    public static final String HOST_KEY_REJECTED = "The host key was not accepted";
    private static final int CONNECT_TIMEOUT_MS = 30000;

    private JschConnector() {
    }

    /**
     * Connects and authenticates, blocking the caller's thread. Throws with a readable message.
     */
    public static Session open(SshOptions options, ConnectionLogger logger) throws IOException {
        return open(options, logger, new AtomicReference<>());
    }

    /**
     * As above; the session is put in the holder before it connects, so another thread can close it while it
     * still connects.
     */
    public static Session open(SshOptions options, ConnectionLogger logger, AtomicReference<Session> holder)
            throws IOException {
        Connection connection = options.getConnection();
        SshProperties properties = connection.getSafeSshProperties();
        String host = connection.getHost();
        int port = properties.getPortOrDefaultValue();
        if (TextUtils.isEmpty(host)) {
            throw new IOException("No address to connect to");
        }
        String user = properties.getUser();
        if (TextUtils.isEmpty(user)) {
            user = options.promptInput(ConnectionFlowManager.InputKind.USERNAME, "Username", true);
            if (TextUtils.isEmpty(user)) {
                throw new IOException(CANCELED);
            }
        }
        JSch jsch = new JSch();
        Prompts prompts = new Prompts(options, logger, properties.getPassword());
        Session session;
        try {
            SshKeyDBModel key = properties.getSshKey();
            if (key != null && !TextUtils.isEmpty(key.getPrivateKey())) {
                String passphrase = key.getPassphrase();
                jsch.addIdentity(key.getLabel() != null ? key.getLabel() : "key",
                        key.getPrivateKey().getBytes(StandardCharsets.UTF_8), null,
                        TextUtils.isEmpty(passphrase) ? null : passphrase.getBytes(StandardCharsets.UTF_8));
                logger.info("Using the key " + (key.getLabel() != null ? key.getLabel() : ""));
            }
            session = jsch.getSession(user, host, port);
        } catch (JSchException e) {
            throw new IOException("Cannot use the key: " + e.getMessage(), e);
        }
        session.setLogger(new LogAdapter(logger));
        String metaHost = connection instanceof ActiveConnection ? ((ActiveConnection) connection).getMetaHostAddress() : null;
        session.setHostKeyRepository(metaHost != null
                ? new AppHostKeyRepository(options, metaHost, metaPort((ActiveConnection) connection), prompts)
                : new AppHostKeyRepository(options, host, port, prompts));
        session.setConfig("StrictHostKeyChecking", "yes");
        session.setConfig("PreferredAuthentications", "publickey,password,keyboard-interactive");
        if (!TextUtils.isEmpty(prompts.storedPassword)) {
            session.setPassword(prompts.storedPassword);
            prompts.storedPasswordUsed = true;
        }
        session.setUserInfo(prompts);
        if (options.getKeepAliveInterval() > 0) {
            try {
                session.setServerAliveInterval(options.getKeepAliveInterval() * 1000);
            } catch (JSchException ignored) {
            }
        }
        applyProxy(session, options.getProxyOptions(), logger);
        holder.set(session);
        try {
            session.connect(CONNECT_TIMEOUT_MS);
        } catch (JSchException e) {
            session.disconnect();
            throw new IOException(describe(e, prompts), e);
        }
        logger.info("Authenticated as " + user);
        return session;
    }

    /**
     * The port of the host that a connection through a host chain's local port reaches; 22 when it names none.
     */
    private static int metaPort(ActiveConnection connection) {
        String metaPort = connection.getMetaPort();
        return metaPort != null && metaPort.matches("\\d+") ? Integer.parseInt(metaPort) : 22;
    }

    private static void applyProxy(Session session, ProxyOptions proxy, ConnectionLogger logger) {
        if (proxy == null || TextUtils.isEmpty(proxy.getHost())) {
            return;
        }
        switch (proxy.getType()) {
            case ProxyOptions.TYPE_SOCKS4: {
                ProxySOCKS4 socks4 = new ProxySOCKS4(proxy.getHost(), proxy.getPort());
                socks4.setUserPasswd(proxy.getUsername(), proxy.getPassword());
                session.setProxy(socks4);
                break;
            }
            case ProxyOptions.TYPE_SOCKS5: {
                ProxySOCKS5 socks5 = new ProxySOCKS5(proxy.getHost(), proxy.getPort());
                socks5.setUserPasswd(proxy.getUsername(), proxy.getPassword());
                session.setProxy(socks5);
                break;
            }
            default: {
                ProxyHTTP http = new ProxyHTTP(proxy.getHost(), proxy.getPort());
                http.setUserPasswd(proxy.getUsername(), proxy.getPassword());
                session.setProxy(http);
                break;
            }
        }
        logger.info("Through the proxy " + proxy.getHost() + ":" + proxy.getPort());
    }

    private static String describe(JSchException e, Prompts prompts) {
        if (prompts.canceled) {
            return CANCELED;
        }
        if (prompts.hostKeyRejected) {
            return HOST_KEY_REJECTED;
        }
        String message = e.getMessage() != null ? e.getMessage() : e.toString();
        if (message.startsWith("Auth fail") || message.startsWith("Auth cancel") || prompts.authGivenUp) {
            return AUTH_FAILED;
        }
        if (e.getCause() != null && e.getCause().getMessage() != null) {
            return message + ": " + e.getCause().getMessage();
        }
        return message;
    }

    /**
     * The questions JSch asks while it authenticates.
     */
    static final class Prompts implements UserInfo, UIKeyboardInteractive {
        private final SshOptions options;
        private final ConnectionLogger logger;
        final String storedPassword;
        boolean storedPasswordUsed;
        private boolean passwordAsked;
        private String password;
        private String passphrase;
        private int passphraseAsked;
        volatile boolean canceled;
        volatile boolean hostKeyRejected;
        volatile boolean authGivenUp;

        Prompts(SshOptions options, ConnectionLogger logger, String storedPassword) {
            this.options = options;
            this.logger = logger;
            this.storedPassword = storedPassword;
        }

        @Override
        public String getPassphrase() {
            return passphrase;
        }

        @Override
        public String getPassword() {
            return password;
        }

        /**
         * JSch asks again after a password failed: the stored one, then the user's one once.
         */
        @Override
        public boolean promptPassword(String message) {
            if (canceled || authGivenUp) {
                return false;
            }
            if (storedPasswordUsed || passwordAsked) {
                logger.error("The password was not accepted");
            }
            if (passwordAsked) {
                authGivenUp = true;
                return false;
            }
            passwordAsked = true;
            String answer = options.promptInput(ConnectionFlowManager.InputKind.PASSWORD, message, false);
            if (answer == null) {
                canceled = true;
                return false;
            }
            password = answer;
            return true;
        }

        @Override
        public boolean promptPassphrase(String message) {
            if (canceled || passphraseAsked >= 2) {
                return false;
            }
            if (passphraseAsked > 0) {
                logger.error("The passphrase does not open the key");
            }
            passphraseAsked++;
            String answer = options.promptInput(ConnectionFlowManager.InputKind.PASSPHRASE, message, false);
            if (answer == null) {
                canceled = true;
                return false;
            }
            passphrase = answer;
            return true;
        }

        @Override
        public boolean promptYesNo(String message) {
            logger.info(message);
            return false;
        }

        @Override
        public void showMessage(String message) {
            logger.info(message);
        }

        /**
         * A single hidden prompt is answered like a password prompt; other prompts are asked one by one.
         */
        @Override
        public String[] promptKeyboardInteractive(String destination, String name, String instruction,
                                                  String[] prompt, boolean[] echo) {
            if (canceled || authGivenUp) {
                return null;
            }
            if (!TextUtils.isEmpty(instruction)) {
                logger.info(instruction);
            }
            String[] answers = new String[prompt.length];
            for (int i = 0; i < prompt.length; i++) {
                boolean passwordLike = !echo[i] && prompt.length == 1
                        && prompt[i].toLowerCase().contains("password");
                if (passwordLike) {
                    if (!TextUtils.isEmpty(storedPassword) && !storedPasswordUsed) {
                        storedPasswordUsed = true;
                        answers[i] = storedPassword;
                        continue;
                    }
                    if (!promptPassword(prompt[i].trim())) {
                        return null;
                    }
                    answers[i] = password;
                    continue;
                }
                String answer = options.promptInput(ConnectionFlowManager.InputKind.KEYBOARD_INTERACTIVE,
                        prompt[i].trim(), echo[i]);
                if (answer == null) {
                    canceled = true;
                    return null;
                }
                answers[i] = answer;
            }
            return answers;
        }
    }

    /**
     * Trusts a server key when the app knows it for this host or the user accepts it.
     */
    private static final class AppHostKeyRepository implements HostKeyRepository {
        private final SshOptions options;
        private final String host;
        private final int port;
        private final Prompts prompts;

        AppHostKeyRepository(SshOptions options, String host, int port, Prompts prompts) {
            this.options = options;
            this.host = host;
            this.port = port;
            this.prompts = prompts;
        }

        @Override
        public int check(String hostName, byte[] key) {
            try {
                HostKey hostKey = new HostKey(hostName, key);
                String fingerprint = hostKey.getFingerPrint(new JSch());
                boolean trusted = options.verifyHostKey(host, port, hostKey.getType(), fingerprint,
                        hostKey.getType() + " " + hostKey.getKey());
                if (!trusted) {
                    prompts.hostKeyRejected = true;
                }
                return trusted ? OK : NOT_INCLUDED;
            } catch (JSchException e) {
                return NOT_INCLUDED;
            }
        }

        @Override
        public void add(HostKey hostkey, UserInfo ui) {
        }

        @Override
        public void remove(String host, String type) {
        }

        @Override
        public void remove(String host, String type, byte[] key) {
        }

        @Override
        public String getKnownHostsRepositoryID() {
            return "app";
        }

        @Override
        public HostKey[] getHostKey() {
            return new HostKey[0];
        }

        @Override
        public HostKey[] getHostKey(String host, String type) {
            return new HostKey[0];
        }
    }

    /**
     * JSch's lines go to the connection log, but for the key exchange's details.
     */
    private static final class LogAdapter implements Logger {
        private static final String[] DETAILS = {"server proposal", "client proposal", "kex:", "Check", "SSH_MSG_",
                "expecting", "Reset ", "server-sig-algs", "ssh_", "Doing strict", "ext-info", "Local version",
                "Next authentication", "Authentications that can continue"};
        private final ConnectionLogger logger;

        LogAdapter(ConnectionLogger logger) {
            this.logger = logger;
        }

        @Override
        public boolean isEnabled(int level) {
            return level >= Logger.INFO;
        }

        @Override
        public void log(int level, String message) {
            if (level < Logger.WARN) {
                for (String detail : DETAILS) {
                    if (message.startsWith(detail)) {
                        return;
                    }
                }
            }
            if (level >= Logger.ERROR) {
                logger.error(message);
            } else if (level >= Logger.INFO) {
                logger.log(level >= Logger.WARN ? ConnectionLogger.Level.WARN : ConnectionLogger.Level.INFO, message);
            }
        }
    }
}
