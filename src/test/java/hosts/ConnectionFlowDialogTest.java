/*
 * Drives the connection flow through Robolectric against an SSH server rule that accepts user
 * "user" with password "secret". A test saves a host and taps it in the hub, or starts the hub
 * with a quick connect command or an ssh or telnet link; openStartedFlow then skips the
 * application's started intents up to the one for NewConnectionFlowActivity, builds that activity
 * and returns the view of its first fragment, the dialog. Steps are answered on that view: the
 * host key's accept button, then the password field, whose attempt's session id is read from the
 * flow manager's first request. The flow manager and SessionManager are singletons shared across
 * tests, so @Before clears leftover requests and tests disconnect their sessions at the end.
 */
package hosts;

import static hosts.HubScreen.await;
import static hosts.HubScreen.bindSessionService;
import static hosts.HubScreen.clickRow;
import static hosts.HubScreen.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.models.properties.SshProperties;
import com.server.auditor.ssh.client.navigation.SshNavigationDrawerActivity;
import com.valmenex.termius.libtermius.wrappers.ConnectionFlowManager;
import com.valmenex.termius.libtermius.wrappers.InfoActivityRequest;
import com.valmenex.termius.libtermius.wrappers.NewConnectionFlowActivity;
import com.valmenex.termius.libtermius.wrappers.SessionManager;
import com.valmenex.termius.libtermius.wrappers.TerminalConnectionManager;

import java.io.IOException;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import app.di.ServiceLocator;
import connectionstate.ConnectionStatus;
import fragments.EditHostFragment;
import remoteterminal.RemoteTerminalFragment;
import remoteterminal.TerminalActivity;
import servers.SshServerRule;

/**
 * A saved host is tapped in the hub, or a link opened: the connection flow opens over it and the user answers its
 * steps there, the host key and the password, until the session connects or fails.
 */
@RunWith(RobolectricTestRunner.class)
public class ConnectionFlowDialogTest {

    @Rule
    public SshServerRule server = new SshServerRule("user", "secret");

    /**
     * Rebuilt by tapHost or by the test itself; kept as a controller so pause and resume can bring
     * the hub back after the flow closes.
     */
    private ActivityController<SshNavigationDrawerActivity> hub;
    /**
     * The flow activity last built by openStartedFlow; tests await its isFinishing.
     */
    private NewConnectionFlowActivity flowActivity;

    /**
     * Attempts that earlier tests left open would come first.
     */
    @Before
    public void forgetEarlierAttempts() {
        // Every leftover request is removed: a failed one with dismiss, any other with cancel.
        ConnectionFlowManager flow = ServiceLocator.getConnectionFlowManager();
        for (InfoActivityRequest request : flow.getRequests()) {
            if (request.getState() == InfoActivityRequest.State.FAILED) {
                flow.dismiss(request.getSessionId());
            } else {
                flow.cancel(request.getSessionId());
            }
        }
    }

    @Test
    public void theFlowAsksForTheKeyAndThePasswordThenClosesOverTheHostsOwnTerminalWhichOneBackLeavesForHosts() {
        View dialog = tapHost();
        View accept = await(() -> dialog.findViewById(R.id.accept_button), "the host key step");
        assertTrue(((TextView) dialog.findViewById(R.id.fingerprint_text)).getText().toString()
                .contains("127.0.0.1:" + server.getPort()));
        accept.performClick();

        int sessionId = answerPassword(dialog, "secret");
        await(() -> flowActivity.isFinishing() ? true : null, "the flow to close");
        assertTrue(SessionManager.getInstance().getTerminalSession(sessionId).isConnected());
        // Drains every intent started so far; none may ask to open a terminal session, as the hub
        // shows this session itself.
        for (Intent next; (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            assertNotEquals("a second terminal", TerminalConnectionManager.ACTION_OPEN_TERMINAL_SESSION, next.getAction());
        }
        // Pausing and resuming the hub stands for returning to it once the flow activity has
        // closed.
        hub.pause().resume();
        idle();
        assertEquals(sessionId, ((RemoteTerminalFragment) HubScreen.content(hub.get())).getSessionId());
        // One back from the host's terminal leaves for the hosts list.
        hub.get().getOnBackPressedDispatcher().onBackPressed();
        idle();
        assertTrue(HubScreen.content(hub.get()) instanceof HostsFragment);
        SessionManager.getInstance().disconnectTerminalSession(sessionId);
    }

    @Test
    public void aSecondHostTappedWhileTheFlowAsksIsAnsweredNextThenTheFlowClosesWithBothConnected() {
        // A second host on the same server and user, so both attempts need the same answers.
        HubScreen.saveHost("other", "127.0.0.1", new SshProperties(server.getPort(), "user", null, null, null, null, null));
        View dialog = tapHost();
        // Back on the hub while the flow is open; tapping "other" then queues a second attempt in
        // the same flow.
        hub.get().getOnBackPressedDispatcher().onBackPressed();
        clickRow(hub.get(), "other");
        List<Integer> sessionIds = new ArrayList<>();
        for (int i = 0; i < 2; i++) {
            // The next step is the first open attempt's that was not answered yet.
            View step = await(() -> ServiceLocator.getConnectionFlowManager().getRequests().stream()
                    .anyMatch(request -> sessionIds.contains(request.getSessionId())) ? null
                    : dialog.findViewById(R.id.accept_button) != null
                    ? dialog.findViewById(R.id.accept_button) : dialog.findViewById(R.id.interactive_input_field), "a step");
            // The key step is answered only in a round where it is the one shown.
            if (step.getId() == R.id.accept_button) {
                step.performClick();
            }
            int sessionId = answerPassword(dialog, "secret");
            await(() -> SessionManager.getInstance().getTerminalSession(sessionId).isConnected() ? true : null, "a session");
            sessionIds.add(sessionId);
        }
        await(() -> flowActivity.isFinishing() ? true : null, "the flow to close");
        // The two rounds answered two different attempts.
        assertNotEquals(sessionIds.get(0), sessionIds.get(1));
        SessionManager.getInstance().disconnectAllTerminalSessions();
    }

    @Test
    public void aWrongPasswordShowsTheLogAndRetryAsksAgain() {
        View dialog = tapHost();
        View accept = await(() -> dialog.findViewById(R.id.accept_button), "the host key step");
        accept.performClick();
        int sessionId = answerPassword(dialog, "wrong");

        TextView log = await(() -> dialog.findViewById(R.id.connection_logs_output), "the failure");
        assertTrue(log.getText().toString(), log.getText().toString().contains("Authentication failed"));
        // The failed attempt leaves no active connection under its session id.
        assertNull(SessionManager.getInstance().getActiveConnection(sessionId));
        View retry = dialog.findViewById(R.id.retry_button);
        assertEquals(View.VISIBLE, retry.getVisibility());

        // Retry hides the retry button and asks for the password again in the same dialog.
        retry.performClick();
        await(() -> dialog.findViewById(R.id.interactive_input_field), "the password asked again");
        assertEquals(View.GONE, retry.getVisibility());

        dialog.findViewById(R.id.close_button).performClick();
        idle();
        assertTrue(flowActivity.isFinishing());
        // Closing finishes the flow and leaves no request in the flow manager.
        assertTrue(ServiceLocator.getConnectionFlowManager().getRequests().isEmpty());
        hub.pause().resume();
        idle();
        assertTrue(HubScreen.content(hub.get()) instanceof HostsFragment);
    }

    @Test
    public void afterAFailureStartOverConnectsTheHostAgainAndEditHostOpensItsEditor() {
        View dialog = tapHost();
        View accept = await(() -> dialog.findViewById(R.id.accept_button), "the host key step");
        accept.performClick();
        answerPassword(dialog, "wrong");
        View startOver = await(() -> dialog.findViewById(R.id.start_over_button), "the failure");
        // Start over finishes this flow and starts a new one, which openStartedFlow picks up
        // below.
        startOver.performClick();
        idle();
        assertTrue(flowActivity.isFinishing());

        View again = openStartedFlow();
        // The second attempt is answered straight at the password field, with no host key step in
        // between.
        answerPassword(again, "wrong");
        View editHost = await(() -> again.findViewById(R.id.edit_host_button), "the second failure");
        editHost.performClick();
        idle();
        assertTrue(flowActivity.isFinishing());
        hub.pause().resume();
        idle();
        // Edit host finishes the flow, and once resumed the hub shows the host's editor.
        assertTrue(HubScreen.content(hub.get()) instanceof EditHostFragment);
    }

    @Test
    public void quickConnectReachesTheServerThroughTheFlowAndItsTerminalRunsTheShell() {
        bindSessionService();
        hub = Robolectric.buildActivity(SshNavigationDrawerActivity.class).setup();
        HubScreen.openAddSheetChoice(hub.get(), R.id.quick_connect_action);
        // The quick connect field takes a command line with user, host and -p port.
        HubScreen.type(hub.get(), R.id.quick_connect_input, "ssh user@127.0.0.1 -p " + server.getPort());
        HubScreen.click(hub.get(), R.id.quick_connect_button);
        View dialog = openStartedFlow();
        View accept = await(() -> dialog.findViewById(R.id.accept_button), "the host key step");
        accept.performClick();
        answerPassword(dialog, "secret");
        await(() -> flowActivity.isFinishing() ? true : null, "the flow to close");

        // The next intent started after the flow closes is the terminal's, built here as a
        // TerminalActivity.
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        View terminal = Robolectric.buildActivity(TerminalActivity.class, opened).setup().get()
                .findViewById(android.R.id.content);
        HubScreen.type(terminal, R.id.terminal_input, "echo hi");
        HubScreen.click(terminal, R.id.terminal_send);
        // (?s) lets the dots cross line breaks; "hi" must stand between whitespace or the text's
        // ends, so "this" or "hint" would not match.
        await(() -> HubScreen.text(terminal, R.id.terminal_text).matches("(?s)(.*\\s)?hi(\\s.*)?") ? true : null, "hi");
        SessionManager.getInstance().disconnectAllTerminalSessions();
    }

    @Test
    public void aMoshHostFailsWithAReadableMessage() {
        SshProperties mosh = new SshProperties(server.getPort(), "user", null, null, null, null, null);
        // A host flagged for mosh on the same SSH server; the failure log must mention mosh.
        mosh.setUseMosh(true);
        View dialog = tapHost(mosh);
        View accept = await(() -> dialog.findViewById(R.id.accept_button), "the host key step");
        accept.performClick();
        answerPassword(dialog, "secret");

        TextView log = await(() -> dialog.findViewById(R.id.connection_logs_output), "the failure");
        assertTrue(log.getText().toString(), log.getText().toString().contains("mosh"));
    }

    @Test
    public void aLinkWithABadPortOpenedAtStartFailsWithNoToastAndCloseLeavesNoSession() {
        bindSessionService();
        hub = Robolectric.buildActivity(SshNavigationDrawerActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("ssh://user@127.0.0.1:99999"))).setup();
        idle();
        View dialog = openStartedFlow();
        TextView log = await(() -> dialog.findViewById(R.id.connection_logs_output), "the failure");
        assertTrue(log.getText().toString(), log.getText().toString().contains("The port is not valid: 99999"));
        assertNull(ShadowToast.getTextOfLatestToast());

        dialog.findViewById(R.id.close_button).performClick();
        idle();
        // Closing the failed flow leaves no active terminal connection.
        assertTrue(SessionManager.getInstance().getActiveTerminalConnection().isEmpty());
    }

    @Test
    public void aTelnetLinkThatConnectsBeforeTheFlowShowsOpensItsTerminalOnce() throws IOException {
        // try-with-resources closes the telnet server socket even when an assertion fails.
        try (ServerSocket telnetServer = HubScreen.telnetServer()) {
            bindSessionService();
            hub = Robolectric.buildActivity(SshNavigationDrawerActivity.class,
                    new Intent(Intent.ACTION_VIEW, Uri.parse("telnet://127.0.0.1:" + telnetServer.getLocalPort()))).setup();
            // Waits until the flow manager is no longer active and a connection has succeeded,
            // before the flow's activity is built.
            await(() -> !ServiceLocator.getConnectionFlowManager().isActive()
                    && SessionManager.getInstance().getActiveTerminalConnection().stream()
                    .anyMatch(c -> c.getConnectionStatus() == ConnectionStatus.success) ? true : null, "the session to connect");
            // Built only after the session connected; it closes without any steps.
            openStartedFlow();
            await(() -> flowActivity.isFinishing() ? true : null, "the flow to close");

            Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            // The first intent started must resolve to TerminalActivity, and no later one may
            // repeat its action, so the terminal opens once.
            assertTrue("the terminal opens", opened != null && TerminalActivity.class.getName()
                    .equals(flowActivity.getPackageManager().resolveActivity(opened, 0).activityInfo.name));
            for (Intent next; (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
                assertNotEquals("a second terminal", opened.getAction(), next.getAction());
            }
            View terminal = Robolectric.buildActivity(TerminalActivity.class, opened).setup().get()
                    .findViewById(android.R.id.content);
            // "login:" is the prompt from the telnet server, shown in the terminal's text.
            await(() -> HubScreen.text(terminal, R.id.terminal_text).contains("login:") ? true : null, "the prompt");
            SessionManager.getInstance().disconnectAllTerminalSessions();
        }
    }

    /**
     * Taps the host in the hub, which starts the connection flow's activity: the view of its dialog.
     */
    private View tapHost() {
        // The host uses the rule's port and user "user", with every other property null.
        return tapHost(new SshProperties(server.getPort(), "user", null, null, null, null, null));
    }

    private View tapHost(SshProperties sshProperties) {
        // Saves the host "local", binds the session service, then builds a fresh hub that lists
        // it.
        HubScreen.saveHost("local", "127.0.0.1", sshProperties);
        bindSessionService();
        hub = Robolectric.buildActivity(SshNavigationDrawerActivity.class).setup();
        idle();
        clickRow(hub.get(), "local");
        return openStartedFlow();
    }

    private View openStartedFlow() {
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // Skips intents with no component or another activity; the assertion fails if none is the
        // connection flow's.
        while (started != null && (started.getComponent() == null
                || !NewConnectionFlowActivity.class.getName().equals(started.getComponent().getClassName()))) {
            started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        assertTrue("the connection flow is started", started != null);
        flowActivity = Robolectric.buildActivity(NewConnectionFlowActivity.class, started).setup().get();
        idle();
        // The flow activity's first fragment is taken as the dialog.
        Fragment dialog = flowActivity.getSupportFragmentManager().getFragments().get(0);
        return dialog.requireView();
    }

    /**
     * The session id of the attempt that asked.
     */
    private static int answerPassword(View dialog, String password) {
        EditText field = await(() -> dialog.findViewById(R.id.interactive_input_field), "the password step");
        // Read before submitting: the first request is the attempt whose password step the dialog
        // shows.
        int sessionId = ServiceLocator.getConnectionFlowManager().getRequests().get(0).getSessionId();
        field.setText(password);
        dialog.findViewById(R.id.submit_button).performClick();
        return sessionId;
    }
}
