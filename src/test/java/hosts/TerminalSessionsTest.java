package hosts;

import static hosts.HubScreen.bindSessionService;
import static hosts.HubScreen.clickRow;
import static hosts.HubScreen.startHub;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.server.auditor.ssh.client.database.models.KnownHostsDBModel;
import com.server.auditor.ssh.client.database.models.LastConnectionDbModel;
import com.server.auditor.ssh.client.models.Host;
import com.server.auditor.ssh.client.models.properties.LocalProperties;
import com.server.auditor.ssh.client.models.properties.SshProperties;
import com.server.auditor.ssh.client.navigation.SshNavigationDrawerActivity;
import com.valmenex.termius.libtermius.wrappers.ConnectionFlowManager;
import com.valmenex.termius.libtermius.wrappers.InfoActivityRequest;
import com.valmenex.termius.libtermius.wrappers.SessionManager;
import com.valmenex.termius.libtermius.wrappers.TerminalConnectionManager;

import java.util.List;
import java.util.function.Supplier;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.di.DependencyContainer;
import app.di.ServiceLocator;
import connectionstate.ConnectionStatus;
import servers.SshServerRule;
import terminal.TerminalSession;

/**
 * A saved host is tapped in the hub and connects to an SSH server on this machine: the
 * connection flow asks for the host key and the password, then the shell runs. A local terminal
 * runs the device's shell.
 */
@RunWith(RobolectricTestRunner.class)
public class TerminalSessionsTest {

    @Rule
    public SshServerRule server = new SshServerRule("user", "secret");

    @Test
    public void aTappedHostConnectsAfterItsKeyAndPasswordAndRunsTheShell() {
        int sessionId = tapHostAndAnswer("secret");
        TerminalSession session = await(() -> {
            TerminalSession s = SessionManager.getInstance().getTerminalSession(sessionId);
            return s != null && s.isConnected() ? s : null;
        }, "the session to connect");
        assertEquals(ConnectionStatus.success, SessionManager.getInstance().getActiveConnection(sessionId).getConnectionStatus());

        session.putText("echo hi\n");
        await(() -> session.getEmulator().getTranscriptText().matches("(?s)(.*\\s)?hi(\\s.*)?") ? true : null,
                "hi on the screen");

        List<LastConnectionDbModel> history = DependencyContainer.getInstance().getHistoryApiAdapter().getItemListWhichNotDeleted();
        assertEquals("127.0.0.1", history.get(0).getHost());
        assertEquals("user", history.get(0).getUserName());
        List<KnownHostsDBModel> knownHosts = DependencyContainer.getInstance().getKnownHostsDbAdapter().getItemListWhichNotDeleted();
        assertEquals("[127.0.0.1]:" + server.getPort(), knownHosts.get(0).getHostname());

        SessionManager.getInstance().disconnectTerminalSession(sessionId);
        await(() -> SessionManager.getInstance().getActiveConnection(sessionId) == null ? true : null, "the session to close");
    }

    @Test
    public void aWrongPasswordFailsWithAMessageAndNoSession() {
        int sessionId = tapHostAndAnswer("wrong");
        InfoActivityRequest failed = await(() -> {
            InfoActivityRequest r = flow().getRequest(sessionId);
            return r != null && r.getState() == InfoActivityRequest.State.FAILED ? r : null;
        }, "the failure");
        assertTrue(failed.getErrorLog(), failed.getErrorLog().contains("Authentication failed"));
        assertNull(SessionManager.getInstance().getActiveConnection(sessionId));
    }

    @Test
    public void closingASessionThatWaitsForTheUserWithdrawsItsQuestion() {
        openHost();
        int sessionId = awaitPrompt(ConnectionFlowManager.Prompt.Fingerprint.class).getSessionId();
        SessionManager.getInstance().disconnectTerminalSession(sessionId);
        await(() -> SessionManager.getInstance().getActiveConnection(sessionId) == null
                && flow().getRequest(sessionId) == null ? true : null, "the session and its question to go");
    }

    @Test
    public void aLocalTerminalRunsTheDevicesShell() {
        bindSessionService();
        startHub();
        int[] started = {-1};
        TerminalConnectionManager.enqueueStartTerminalSession(
                new Host(null, "shell", null, null, new LocalProperties(null), null, false), id -> started[0] = id);
        TerminalSession session = await(() -> started[0] > 0 ? SessionManager.getInstance().getTerminalSession(started[0]) : null,
                "the local session");
        session.putText("echo hi\r");
        await(() -> session.getEmulator().getTranscriptText().matches("(?s).*\\nhi(\\s.*)?") ? true : null, "hi");
        SessionManager.getInstance().disconnectTerminalSession(started[0]);
    }

    private void openHost() {
        HubScreen.saveHost("local", "127.0.0.1", new SshProperties(server.getPort(), "user", null, null, null, null, null));
        bindSessionService();
        SshNavigationDrawerActivity activity = startHub();
        clickRow(activity, "local");
    }

    private int tapHostAndAnswer(String password) {
        openHost();

        InfoActivityRequest fingerprint = awaitPrompt(ConnectionFlowManager.Prompt.Fingerprint.class);
        assertTrue(flow().acceptFingerprint(fingerprint.getSessionId()));
        InfoActivityRequest passwordStep = awaitPrompt(ConnectionFlowManager.Prompt.Input.class);
        assertEquals(ConnectionFlowManager.InputKind.PASSWORD,
                ((ConnectionFlowManager.Prompt.Input) passwordStep.getPrompt()).getKind());
        assertTrue(flow().submitInput(passwordStep.getSessionId(), password));
        return passwordStep.getSessionId();
    }

    private static ConnectionFlowManager flow() {
        return ServiceLocator.getConnectionFlowManager();
    }

    /**
     * The request of a connection to this test's server that asks this.
     */
    private InfoActivityRequest awaitPrompt(Class<?> promptType) {
        return await(() -> {
            for (InfoActivityRequest request : flow().getRequests()) {
                if (promptType.isInstance(request.getPrompt())
                        && request.getConnection().getSafeSshProperties().getPortOrDefaultValue() == server.getPort()) {
                    return request;
                }
            }
            return null;
        }, promptType.getSimpleName());
    }

    /**
     * Lets the main looper run while the server answers, until the value is there.
     */
    private static <T> T await(Supplier<T> value, String what) {
        long deadline = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            T result = value.get();
            if (result != null) {
                return result;
            }
            if (System.currentTimeMillis() > deadline) {
                fail("Timed out waiting for " + what);
            }
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
