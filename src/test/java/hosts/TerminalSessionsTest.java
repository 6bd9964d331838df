package hosts;

import static hosts.HubScreen.await;
import static hosts.HubScreen.bindSessionService;
import static hosts.HubScreen.click;
import static hosts.HubScreen.clickRow;
import static hosts.HubScreen.content;
import static hosts.HubScreen.startHub;
import static hosts.HubScreen.text;
import static hosts.HubScreen.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;


import com.google.android.material.bottomappbar.BottomAppBar;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.database.models.KnownHostsDBModel;
import com.server.auditor.ssh.client.models.Host;
import com.server.auditor.ssh.client.models.properties.LocalProperties;
import com.server.auditor.ssh.client.models.properties.SshProperties;
import com.server.auditor.ssh.client.models.properties.TelnetProperties;
import com.server.auditor.ssh.client.navigation.SshNavigationDrawerActivity;
import com.valmenex.termius.libtermius.wrappers.ConnectionFlowManager;
import com.valmenex.termius.libtermius.wrappers.InfoActivityRequest;
import com.valmenex.termius.libtermius.wrappers.SessionManager;
import com.valmenex.termius.libtermius.wrappers.TerminalConnectionManager;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.di.DependencyContainer;
import app.di.ServiceLocator;
import app.util.KnownHostsSync;
import connectionstate.ConnectionStatus;
import localterminal.LocalTerminalFragment;
import remoteterminal.RemoteTerminalFragment;
import remoteterminal.TerminalActivity;
import servers.SshServerRule;
import terminal.TerminalSession;

/**
 * A saved host is tapped in the hub and connects to an SSH server on this machine: the
 * connection flow asks for the host key and the password, then the terminal screen runs the shell.
 * A local host opens a terminal on the device's shell. The Terminals list previews, reopens and
 * closes the sessions.
 */
@RunWith(RobolectricTestRunner.class)
public class TerminalSessionsTest {

    @Rule
    public SshServerRule server = new SshServerRule("user", "secret");

    private SshNavigationDrawerActivity hub;

    @Test
    public void aTappedHostConnectsAfterItsKeyAndPasswordAndRunsTheShell() {
        int sessionId = tapHostAndAnswer("secret");
        await(() -> {
            TerminalSession s = SessionManager.getInstance().getTerminalSession(sessionId);
            return s != null && s.isConnected() ? s : null;
        }, "the session to connect");
        assertEquals(ConnectionStatus.success, SessionManager.getInstance().getActiveConnection(sessionId).getConnectionStatus());

        RemoteTerminalFragment terminal = (RemoteTerminalFragment) content(hub);
        assertEquals(sessionId, terminal.getSessionId());
        type(terminal.requireView(), R.id.terminal_input, "echo hi");
        click(terminal.requireView(), R.id.terminal_send);
        await(() -> text(terminal.requireView(), R.id.terminal_text).matches("(?s)(.*\\s)?hi(\\s.*)?") ? true : null,
                "hi on the screen");

        await(() -> DependencyContainer.getInstance().getHistoryApiAdapter().getItemListWhichNotDeleted().isEmpty() ? null : true,
                "the history row");
        HubScreen.openSection(hub, R.id.histories_nav_item);
        await(() -> HubScreen.texts(hub).contains("local") ? true : null, "the connection in History");
        HubScreen.openSection(hub, R.id.known_hosts_nav_item);
        await(() -> HubScreen.texts(hub).contains("[127.0.0.1]:" + server.getPort()) ? true : null, "the key in Known hosts");

        SessionManager.getInstance().disconnectTerminalSession(sessionId);
        await(() -> SessionManager.getInstance().getActiveConnection(sessionId) == null ? true : null, "the session to close");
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
    public void aServerKeyThatDiffersFromTheKnownOneIsAskedAgainAndRefusingItEndsTheAttempt() {
        KnownHostsSync.addKnownHostIfAbsent(new KnownHostsDBModel("[127.0.0.1]:" + server.getPort(), "ssh-ed25519 AAAAC3NzaC1lZDI1NTE5AAAAIOther"));
        openHost();
        InfoActivityRequest fingerprint = awaitPrompt(ConnectionFlowManager.Prompt.Fingerprint.class);
        assertTrue(((ConnectionFlowManager.Prompt.Fingerprint) fingerprint.getPrompt()).getChanged());

        assertTrue(flow().rejectFingerprint(fingerprint.getSessionId()));
        await(() -> fingerprint.getState() == InfoActivityRequest.State.FAILED ? true : null, "the attempt to fail");
        assertEquals(null, SessionManager.getInstance().getActiveConnection(fingerprint.getSessionId()));
    }

    @Test
    public void aLocalHostOpensATerminalOnTheDevicesShell() {
        bindSessionService();
        hub = startHub();
        HubScreen.openAddSheetChoice(hub, R.id.add_local_host_action);
        type(hub, R.id.local_alias_input, "shell");
        click(hub, R.id.local_save_button);
        clickRow(hub, "shell");

        LocalTerminalFragment terminal = (LocalTerminalFragment) content(hub);
        await(() -> SessionManager.getInstance().getTerminalSession(terminal.getSessionId()), "the local session");
        type(terminal.requireView(), R.id.terminal_input, "echo hi");
        click(terminal.requireView(), R.id.terminal_send);
        await(() -> text(terminal.requireView(), R.id.terminal_text).matches("(?s).*\\nhi(\\s.*)?") ? true : null, "hi");
        SessionManager.getInstance().disconnectTerminalSession(terminal.getSessionId());
    }

    @Test
    public void aTelnetHostShowsTheServersPrompt() throws IOException {
        try (ServerSocket telnetServer = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            new Thread(() -> {
                try (Socket client = telnetServer.accept()) {
                    client.getOutputStream().write("login: ".getBytes(StandardCharsets.US_ASCII));
                    while (client.getInputStream().read() != -1) {
                        // the session stays open until the client closes it
                    }
                } catch (IOException ignored) {
                }
            }).start();
            HubScreen.saveHost(new Host("127.0.0.1", "telnet", null,
                    new TelnetProperties(telnetServer.getLocalPort(), null, null), null, null, false));
            bindSessionService();
            hub = startHub();
            clickRow(hub, "telnet");

            RemoteTerminalFragment terminal = (RemoteTerminalFragment) content(hub);
            await(() -> text(terminal.requireView(), R.id.terminal_text).contains("login:") ? true : null, "the prompt");
            SessionManager.getInstance().disconnectTerminalSession(terminal.getSessionId());
        }
    }

    @Test
    public void theTerminalsGridPreviewsASessionReopensItsTerminalAndClosesIt() {
        bindSessionService();
        hub = startHub();
        int[] started = {-1};
        TerminalConnectionManager.enqueueStartTerminalSession(
                new Host(null, "zsh", null, null, new LocalProperties(null), null, false), id -> started[0] = id);
        TerminalSession session = await(() -> started[0] > 0 ? SessionManager.getInstance().getTerminalSession(started[0]) : null,
                "the local session");
        session.putText("echo hi\r");
        HubScreen.openSection(hub, R.id.terminals_nav_item);
        ((BottomAppBar) hub.findViewById(R.id.bottom_app_bar)).getMenu().performIdentifierAction(R.id.change_view, 0);
        await(() -> text(HubScreen.rowOf(hub, "zsh"), R.id.preview_image).matches("(?s).*\\nhi(\\s.*)?") ? true : null,
                "hi in the preview");

        clickRow(hub, "zsh");
        Intent opened = shadowOf(hub).getNextStartedActivity();
        assertEquals(TerminalActivity.class.getName(), hub.getPackageManager().resolveActivity(opened, 0).activityInfo.name);
        TerminalActivity terminal = Robolectric.buildActivity(TerminalActivity.class, opened).setup().get();
        assertTrue(text(terminal.findViewById(android.R.id.content), R.id.terminal_text).contains("hi"));

        click(HubScreen.rowOf(hub, "zsh"), R.id.circle_close_button);
        await(() -> SessionManager.getInstance().getTerminalSession(started[0]) == null
                && !HubScreen.texts(hub).contains("zsh") ? true : null, "the closed session to leave the list");
    }

    private void openHost() {
        HubScreen.saveHost("local", "127.0.0.1", new SshProperties(server.getPort(), "user", null, null, null, null, null));
        bindSessionService();
        hub = startHub();
        clickRow(hub, "local");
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
}
