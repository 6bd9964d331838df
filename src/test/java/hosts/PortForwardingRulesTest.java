/*
 * Drives the port forwarding wizard inside a container activity that Robolectric builds, and
 * checks which step each choice leads to. It then runs a remote rule and a dynamic rule against
 * the JUnit rule's SSH server and a small loopback service that answers pong. The wizard test
 * builds the wizard three times, and each time it starts from the first screen; it reads the step
 * on show through the navigation host's primary fragment. The forwarding test saves rules straight
 * through the rules adapter and starts and stops them with the session manager. It answers the
 * host key prompt through the connection flow manager and pings the target through each forwarded
 * port until its rule is stopped.
 */
package hosts;

import static hosts.HubScreen.await;
import static hosts.HubScreen.click;
import static hosts.HubScreen.idle;
import static hosts.HubScreen.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.navigation.fragment.NavHostFragment;

import com.google.android.material.tabs.TabLayout;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.database.models.RuleDBModel;
import com.server.auditor.ssh.client.models.properties.SshProperties;
import com.server.auditor.ssh.client.navigation.FragmentNavigationContainerActivity;
import com.server.auditor.ssh.client.navigation.PortForwardingRuleEditorScreen;
import com.server.auditor.ssh.client.navigation.portforwardingwizard.PortForwardingDestinationRemoteRuleStep;
import com.server.auditor.ssh.client.navigation.portforwardingwizard.PortForwardingHostSelector;
import com.server.auditor.ssh.client.navigation.portforwardingwizard.PortForwardingLocalRuleStep;
import com.server.auditor.ssh.client.navigation.portforwardingwizard.PortForwardingRemoteRuleStep;
import com.valmenex.termius.libtermius.wrappers.ConnectionFlowManager;
import com.valmenex.termius.libtermius.wrappers.InfoActivityRequest;
import com.valmenex.termius.libtermius.wrappers.SessionManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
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
import servers.SshServerRule;

/**
 * The wizard's way for each rule type, and the remote and dynamic forwards of the engine (the
 * validators are in PortForwardingValidatorsTest).
 */
@RunWith(RobolectricTestRunner.class)
public class PortForwardingRulesTest {

    /**
     * An SSH server for each test that accepts only the user name and password given here; the
     * saved host points at its port.
     */
    @Rule
    public SshServerRule server = new SshServerRule("user", "secret");

    @Test
    public void eachRuleTypeTakesItsOwnWayThroughTheWizard() {
        // No password is stored with the host; only its name matters here, since pickHost finds
        // the host's row by the text server.
        HubScreen.saveHost("server", "127.0.0.1", new SshProperties(server.getPort(), "user", null, null, null, null, null));
        FragmentNavigationContainerActivity wizard = startWizard();
        View screen = wizard.getWindow().getDecorView();

        // Tab 1 leads to the remote rule step; after its port, the host selector comes and then
        // the destination step for remote rules.
        selectTab(screen, R.id.tab_layout, 1);
        click(screen, R.id.next_button);
        assertTrue(shown(wizard) instanceof PortForwardingRemoteRuleStep);
        type(screen, R.id.port_input_field, "8080");
        click(screen, R.id.continue_button);
        assertTrue(shown(wizard) instanceof PortForwardingHostSelector);
        pickHost(screen);
        assertTrue(shown(wizard) instanceof PortForwardingDestinationRemoteRuleStep);

        wizard = startWizard();
        screen = wizard.getWindow().getDecorView();
        // Tab 2 passes through the local port step, yet after the host it goes straight to the
        // editor, which hides the destination address and the type tabs and already allows saving.
        selectTab(screen, R.id.tab_layout, 2);
        click(screen, R.id.next_button);
        assertTrue(shown(wizard) instanceof PortForwardingLocalRuleStep);
        type(screen, R.id.port_input_field, "1080");
        click(screen, R.id.continue_button);
        pickHost(screen);
        assertTrue(shown(wizard) instanceof PortForwardingRuleEditorScreen);
        assertFalse(screen.findViewById(R.id.destination_address_input_layout).isShown());
        assertFalse(screen.findViewById(R.id.type_tab_layout).isShown());
        assertTrue(screen.findViewById(R.id.save_button).isEnabled());

        wizard = startWizard();
        screen = wizard.getWindow().getDecorView();
        // Confirming on the first screen without choosing a tab skips every step: the editor then
        // shows the type tabs and keeps Save disabled.
        click(screen, R.id.confirm_button);
        assertTrue(shown(wizard) instanceof PortForwardingRuleEditorScreen);
        assertTrue(screen.findViewById(R.id.type_tab_layout).isShown());
        assertFalse(screen.findViewById(R.id.save_button).isEnabled());
    }

    @Test
    public void remoteAndDynamicRulesForwardThroughTheHost() throws IOException {
        // Port 0 lets the system choose a free loopback port, with a backlog of 5; closing the
        // socket at the end of the try also ends the loop in answerPings.
        try (ServerSocket target = new ServerSocket(0, 5, InetAddress.getByName("127.0.0.1"))) {
            answerPings(target);
            // This time the password is stored with the host, so the only prompt the test answers
            // is the host key.
            long hostId = HubScreen.saveHost("server", "127.0.0.1",
                    new SshProperties(server.getPort(), "user", "secret", null, null, null, null));
            // Both ports come from sockets that are bound and closed at once, so each number was
            // free when it was read.
            int remotePort = PortForwardingTest.freePort();
            int socksPort = PortForwardingTest.freePort();
            HubScreen.bindSessionService();
            HubScreen.startHub();

            RuleDBModel remote = saveRule("Remote Rule", remotePort, "127.0.0.1", target.getLocalPort(), hostId);
            SessionManager.getInstance().startPFSession(remote);
            // Looks through the connection flow's open requests for one whose prompt is the host
            // key fingerprint; the supplier answers null until one exists, and the first match is
            // returned.
            InfoActivityRequest fingerprint = await(() -> {
                for (InfoActivityRequest request : flow().getRequests()) {
                    if (request.getPrompt() instanceof ConnectionFlowManager.Prompt.Fingerprint) {
                        return request;
                    }
                }
                return null;
            }, "the host key prompt");
            assertTrue(flow().acceptFingerprint(fingerprint.getSessionId()));
            // ping answers null while nothing listens on remotePort, so await retries until the
            // forward is up and the target's pong comes back through it.
            assertEquals("pong", await(() -> PortForwardingTest.ping(remotePort), "a ping through the server's port"));

            // Dynamic rule: it has no destination and no destination port, only the local port
            // that becomes a SOCKS proxy through the host.
            RuleDBModel dynamic = saveRule("Dynamic Rule", socksPort, null, null, hostId);
            // The test answers no second host key prompt for this session; it is started after the
            // first session's key was accepted.
            SessionManager.getInstance().startPFSession(dynamic);
            assertEquals("pong", await(() -> pingThroughSocks(socksPort, target.getLocalPort()), "a ping through the SOCKS proxy"));
            SessionManager.getInstance().disconnectPFSession(dynamic.getIdInDatabase());
            // pingThroughSocks turns every failure into null, so null here means the proxy no
            // longer answers; the supplier maps that to true to end the wait.
            await(() -> pingThroughSocks(socksPort, target.getLocalPort()) == null ? true : null, "the proxy to close");
            // Once the dynamic rule is stopped, the manager must have dropped its session under
            // the rule's database id.
            assertNull(SessionManager.getInstance().getPFSessionById(dynamic.getIdInDatabase()));
            SessionManager.getInstance().disconnectPFSession(remote.getIdInDatabase());
            // The same check for the remote forward: its port on the server stops answering once
            // that rule is disconnected.
            await(() -> PortForwardingTest.ping(remotePort) == null ? true : null, "the server's port to close");
        }
    }

    /**
     * Opens the container activity on the wizard's action and lets it settle on its first step;
     * each call builds a new activity, so every path in the wizard test starts from scratch.
     */
    private static FragmentNavigationContainerActivity startWizard() {
        FragmentNavigationContainerActivity activity = Robolectric.buildActivity(FragmentNavigationContainerActivity.class,
                new Intent("portForwardingWizardFeature")).setup().get();
        idle();
        return activity;
    }

    private static Fragment shown(FragmentNavigationContainerActivity activity) {
        // The wizard's steps live under the NavHostFragment in flow_container; the primary
        // navigation fragment of its child manager is the step that is on show now.
        NavHostFragment host = (NavHostFragment) activity.getSupportFragmentManager().findFragmentById(R.id.flow_container);
        return host.getChildFragmentManager().getPrimaryNavigationFragment();
    }

    /**
     * select() runs the layout's selection listeners as a tap would; getTabAt gives null for a
     * position past the last tab.
     */
    private static void selectTab(View screen, int tabLayoutId, int position) {
        ((TabLayout) screen.findViewById(tabLayoutId)).getTabAt(position).select();
        idle();
    }

    private static void pickHost(View screen) {
        // Climbs from the label that holds the host's name through its parents to the first one
        // that holds a clickable_layout, and clicks that view so the row's own handler gets the
        // click.
        View row = HubScreen.viewWithText(screen, "server");
        while (row.findViewById(R.id.clickable_layout) == null) {
            row = (View) row.getParent();
        }
        row.findViewById(R.id.clickable_layout).performClick();
        idle();
    }

    private static RuleDBModel saveRule(String type, int port, String destination, Integer destinationPort, long hostId) {
        RuleDBModel rule = new RuleDBModel(null, type, "127.0.0.1", port, destination, destinationPort, hostId);
        rule.setIdInDatabase(DependencyContainer.getInstance().getPfRulesApiAdapter().postItem(rule));
        return rule;
    }

    private static ConnectionFlowManager flow() {
        return ServiceLocator.getConnectionFlowManager();
    }

    private static String pingThroughSocks(int socksPort, int targetPort) {
        // The target is left unresolved, so Java's SOCKS client sends the host name to the proxy
        // to resolve; connecting and reading each give up after 5000 ms.
        try (Socket socket = new Socket(new Proxy(Proxy.Type.SOCKS, new InetSocketAddress("127.0.0.1", socksPort)))) {
            socket.setSoTimeout(5000);
            socket.connect(InetSocketAddress.createUnresolved("127.0.0.1", targetPort), 5000);
            // One line goes out and one comes back, as answerPings expects: it reads a line, then
            // writes pong.
            new PrintWriter(socket.getOutputStream(), true, StandardCharsets.UTF_8).println("ping");
            return new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8)).readLine();
        } catch (IOException e) {
            // A refusal, a timeout or a proxy error all count as no answer.
            return null;
        }
    }

    private static void answerPings(ServerSocket target) {
        // Serves one connection at a time: it reads a line, answers pong and closes the
        // connection; accept throws once the server socket is closed, and the loop check then ends
        // the thread.
        Thread thread = new Thread(() -> {
            while (!target.isClosed()) {
                try (Socket client = target.accept()) {
                    new BufferedReader(new InputStreamReader(client.getInputStream(), StandardCharsets.UTF_8)).readLine();
                    new PrintWriter(client.getOutputStream(), true, StandardCharsets.UTF_8).println("pong");
                } catch (IOException ignored) {
                }
            }
        });
        // As a daemon, a thread still blocked in accept cannot keep the JVM running after the
        // test.
        thread.setDaemon(true);
        thread.start();
    }
}
