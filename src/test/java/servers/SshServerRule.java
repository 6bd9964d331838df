package servers;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.Comparator;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Stream;

import org.apache.sshd.common.channel.PtyMode;
import org.apache.sshd.common.file.virtualfs.VirtualFileSystemFactory;
import org.apache.sshd.common.session.Session;
import org.apache.sshd.common.util.net.SshdSocketAddress;
import org.apache.sshd.server.SshServer;
import org.apache.sshd.server.channel.ChannelSession;
import org.apache.sshd.server.forward.AcceptAllForwardingFilter;
import org.apache.sshd.server.keyprovider.SimpleGeneratorHostKeyProvider;
import org.apache.sshd.server.shell.InvertedShell;
import org.apache.sshd.server.shell.ProcessShell;
import org.apache.sshd.server.shell.ProcessShellFactory;
import org.apache.sshd.sftp.server.SftpSubsystemFactory;
import org.junit.rules.ExternalResource;

/**
 * An SSH server on 127.0.0.1 for the test (Apache MINA sshd): one user with a password, a
 * shell that is /bin/sh -i behind a tty that turns the Enter key's CR into NL, as a pty does,
 * SFTP over a temporary folder, which is its root "/". Its host key is made fresh for each test.
 * A command (an exec request) runs in /bin/sh -c with HOME set to a folder of its own that the test
 * reads (getHome) and that goes after the test.
 * It allows TCP forwarding both ways and keeps the destinations of the local forwards it opened.
 */
public class SshServerRule extends ExternalResource {

    private final String user;
    private final String password;
    private SshServer server;
    private File home;
    private Path root;
    private final List<String> forwards = new CopyOnWriteArrayList<>();
    private final SimpleGeneratorHostKeyProvider keys = new SimpleGeneratorHostKeyProvider();

    public SshServerRule(String user, String password) {
        this.user = user;
        this.password = password;
    }

    @Override
    protected void before() throws Throwable {
        home = Files.createTempDirectory("ssh-server-home").toFile();
        root = Files.createTempDirectory("sftp-root");
        start(0);
    }

    private void start(int port) throws IOException {
        server = SshServer.setUpDefaultServer();
        server.setHost("127.0.0.1");
        server.setPort(port);
        server.setKeyPairProvider(keys);
        server.setPasswordAuthenticator((name, secret, session) -> user.equals(name) && password.equals(secret));
        server.setForwardingFilter(new AcceptAllForwardingFilter() {
            @Override
            public boolean canConnect(Type type, SshdSocketAddress address, Session session) {
                forwards.add(address.getHostName() + ":" + address.getPort());
                return super.canConnect(type, address, session);
            }
        });
        server.setShellFactory(new ProcessShellFactory("/bin/sh", "/bin/sh", "-i") {
            @Override
            protected InvertedShell createInvertedShell(ChannelSession channel) {
                return new ProcessShell("/bin/sh", "-i") {
                    @Override
                    protected Map<PtyMode, Integer> resolveShellTtyOptions(Map<PtyMode, Integer> modes) {
                        Map<PtyMode, Integer> tty = new EnumMap<>(PtyMode.class);
                        tty.putAll(super.resolveShellTtyOptions(modes));
                        tty.put(PtyMode.ICRNL, 1);
                        return tty;
                    }
                };
            }
        });
        server.setCommandFactory((channel, command) -> new ProcessShellFactory(command, "/bin/sh", "-c", command) {
            @Override
            protected InvertedShell createInvertedShell(ChannelSession session) {
                return new ProcessShell("/bin/sh", "-c", command) {
                    @Override
                    protected Map<String, String> resolveShellEnvironment(Map<String, String> env) {
                        Map<String, String> environment = new HashMap<>(super.resolveShellEnvironment(env));
                        environment.put("HOME", home.getAbsolutePath());
                        return environment;
                    }
                };
            }
        }.createShell(channel));
        server.setFileSystemFactory(new VirtualFileSystemFactory(root));
        server.setSubsystemFactories(Collections.singletonList(new SftpSubsystemFactory()));
        server.start();
    }

    @Override
    protected void after() {
        try {
            server.stop(true);
        } catch (java.io.IOException ignored) {
        }
        try (Stream<Path> files = Files.walk(home.toPath())) {
            files.sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
        } catch (IOException ignored) {
        }
        try (Stream<Path> files = Files.walk(root)) {
            files.sorted(Comparator.reverseOrder()).forEach(path -> path.toFile().delete());
        } catch (IOException ignored) {
        }
    }

    /**
     * The server goes away, closing its sessions, as a host that is switched off.
     */
    public void stop() throws IOException {
        server.stop(true);
    }

    /**
     * The server is back on its port with the same host key.
     */
    public void restart() throws IOException {
        start(server.getPort());
    }

    public int getPort() {
        return server.getPort();
    }

    /**
     * The HOME of the commands the server runs.
     */
    public File getHome() {
        return home;
    }

    /**
     * host:port of each destination a client's local forward reached through this server.
     */
    public List<String> getForwards() {
        return forwards;
    }

    /**
     * How many client sessions are open on the server.
     */
    public int getSessionCount() {
        return server.getActiveSessions().size();
    }

    /**
     * The folder the SFTP subsystem shows as "/".
     */
    public Path getRoot() {
        return root;
    }
}
