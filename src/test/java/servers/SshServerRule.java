package servers;

import java.util.EnumMap;
import java.util.Map;

import org.apache.sshd.common.channel.PtyMode;
import org.apache.sshd.server.SshServer;
import org.apache.sshd.server.channel.ChannelSession;
import org.apache.sshd.server.keyprovider.SimpleGeneratorHostKeyProvider;
import org.apache.sshd.server.shell.InvertedShell;
import org.apache.sshd.server.shell.ProcessShell;
import org.apache.sshd.server.shell.ProcessShellFactory;
import org.junit.rules.ExternalResource;

/**
 * An SSH server on 127.0.0.1 for the test (Apache MINA sshd): one user with a password, and a
 * shell that is /bin/sh -i behind a tty that turns the Enter key's CR into NL, as a pty does. Its host key is made fresh for each test.
 */
public class SshServerRule extends ExternalResource {

    private final String user;
    private final String password;
    private SshServer server;

    public SshServerRule(String user, String password) {
        this.user = user;
        this.password = password;
    }

    @Override
    protected void before() throws Throwable {
        server = SshServer.setUpDefaultServer();
        server.setHost("127.0.0.1");
        server.setPort(0);
        server.setKeyPairProvider(new SimpleGeneratorHostKeyProvider());
        server.setPasswordAuthenticator((name, secret, session) -> user.equals(name) && password.equals(secret));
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
        server.start();
    }

    @Override
    protected void after() {
        try {
            server.stop(true);
        } catch (java.io.IOException ignored) {
        }
    }

    public int getPort() {
        return server.getPort();
    }
}
