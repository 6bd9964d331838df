package hosts;

import static hosts.HubScreen.bindSessionService;
import static hosts.HubScreen.click;
import static hosts.HubScreen.clickRow;
import static hosts.HubScreen.content;
import static hosts.HubScreen.startHub;
import static hosts.HubScreen.text;
import static hosts.HubScreen.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.bottomappbar.BottomAppBar;
import com.google.android.material.navigation.NavigationView;
import com.server.auditor.ssh.client.R;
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
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.di.DependencyContainer;
import app.di.ServiceLocator;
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
    public void theTerminalsGridPreviewsASessionReopensItsTerminalAndClosesIt() {
        bindSessionService();
        hub = startHub();
        int[] started = {-1};
        TerminalConnectionManager.enqueueStartTerminalSession(
                new Host(null, "zsh", null, null, new LocalProperties(null), null, false), id -> started[0] = id);
        TerminalSession session = await(() -> started[0] > 0 ? SessionManager.getInstance().getTerminalSession(started[0]) : null,
                "the local session");
        session.putText("echo hi\r");
        DrawerLayout drawer = hub.findViewById(R.id.drawer_layout);
        drawer.openDrawer(GravityCompat.START, false);
        ((NavigationView) hub.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.terminals_nav_item, 0);
        drawer.closeDrawer(GravityCompat.START, false);
        HubScreen.idle();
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
