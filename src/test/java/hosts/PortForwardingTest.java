/*
 * Runs one local forwarding rule from the hub from end to end: the test builds it through the
 * wizard's screens, reads it back from the list and the editor, then starts it and uses it. The
 * hub, the wizard and the editor are Robolectric activities that the test builds itself from the
 * intents the app started, so each step takes the next recorded intent in order. Connection
 * prompts are answered through the connection flow manager, and a loopback service that answers
 * pong stands behind the forward. ping and freePort are package-visible and are also used by
 * PortForwardingRulesTest.
 */
package hosts;

import static hosts.HubScreen.await;
import static hosts.HubScreen.bindSessionService;
import static hosts.HubScreen.click;
import static hosts.HubScreen.idle;
import static hosts.HubScreen.text;
import static hosts.HubScreen.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomappbar.BottomAppBar;
import com.google.android.material.textfield.TextInputLayout;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.models.properties.SshProperties;
import com.server.auditor.ssh.client.navigation.FragmentNavigationContainerActivity;
import com.server.auditor.ssh.client.navigation.SshNavigationDrawerActivity;
import com.valmenex.termius.libtermius.wrappers.ConnectionFlowManager;
import com.valmenex.termius.libtermius.wrappers.InfoActivityRequest;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import app.di.ServiceLocator;
import servers.SshServerRule;

/**
 * Port forwarding from the hub: + walks the wizard to a local rule that is saved and listed, Edit
 * reopens it, a port out of range is refused, and starting the rule forwards a port of this device
 * through the SSH server to a service it reaches until the rule is stopped.
 */
@RunWith(RobolectricTestRunner.class)
public class PortForwardingTest {

    /**
     * An SSH server for each test; the saved host carries no password, so the password is asked
     * for later through the connection flow.
     */
    @Rule
    public SshServerRule server = new SshServerRule("user", "secret");

    @Test
    public void aLocalRuleFromTheWizardForwardsThroughTheHostUntilItIsStopped() throws IOException {
        // An ephemeral loopback target; closing it at the end of the try also stops the thread
        // that answers it.
        try (ServerSocket target = new ServerSocket(0, 5, InetAddress.getByName("127.0.0.1"))) {
            answerPings(target);
            int port = freePort();
            HubScreen.saveHost("server", "127.0.0.1", new SshProperties(server.getPort(), "user", null, null, null, null, null));
            bindSessionService();
            ActivityController<SshNavigationDrawerActivity> hubController =
                    Robolectric.buildActivity(SshNavigationDrawerActivity.class).setup();
            SshNavigationDrawerActivity hub = hubController.get();
            idle();
            // Switches the hub to the port forwarding rules list, whose floating button starts the
            // wizard.
            HubScreen.openSection(hub, R.id.pf_rules_nav_item);

            click(hub, R.id.material_fab);
            Activity wizard = startedFlow("portForwardingWizardFeature");
            View screen = wizard.getWindow().getDecorView();
            // The first screen's default tab leads to the local rule step, which asks for the bind
            // port and the bind address.
            click(screen, R.id.next_button);
            type(screen, R.id.port_input_field, String.valueOf(port));
            type(screen, R.id.step_address_input_field, "127.0.0.1");
            click(screen, R.id.continue_button);
            // Picks the saved host in the selector, then fills the destination step with the
            // target's address and port.
            clickRow(screen, "server");
            type(screen, R.id.destination_host_field, "127.0.0.1");
            type(screen, R.id.destination_port_field, String.valueOf(target.getLocalPort()));
            click(screen, R.id.next_button);
            // The editor at the end carries what the steps collected: the bind port and the host's
            // name.
            assertEquals(String.valueOf(port), text(screen, R.id.local_port_edit_text));
            assertEquals("server", text(screen, R.id.host_edit_text));
            type(screen, R.id.label_edit_text, "web");
            click(screen, R.id.save_button);
            // The supplier maps isFinishing to true or null, so await keeps polling until saving
            // has closed the wizard.
            HubScreen.await(() -> wizard.isFinishing() ? true : null, "the wizard to close");
            assertEquals(Activity.RESULT_OK, shadowOf(wizard).getResultCode());

            // The hub is paused and resumed, as when it comes back from the wizard, before its
            // list is read.
            hubController.pause().resume();
            idle();
            String description = "127.0.0.1:" + port + " → 127.0.0.1:" + target.getLocalPort();
            assertEquals(description + " via server", text(HubScreen.rowOf(hub, "web"), R.id.footer_text));

            // A long click selects the row, and Edit in the bottom bar's menu opens the editor
            // flow on the saved rule.
            HubScreen.longClickRow(hub, "web");
            ((BottomAppBar) hub.findViewById(R.id.bottom_app_bar)).getMenu().performIdentifierAction(R.id.edit, 0);
            idle();
            View editor = startedFlow("portForwardingEditRule").getWindow().getDecorView();
            assertEquals(String.valueOf(port), text(editor, R.id.local_port_edit_text));
            assertEquals(String.valueOf(target.getLocalPort()), text(editor, R.id.destination_port_edit_text));
            assertEquals("web", text(editor, R.id.label_edit_text));
            // Both edges of the range are tried, 0 below 1 and 70000 above 65535; each must put an
            // error on the port field and disable Save.
            for (String outOfRange : new String[]{"0", "70000"}) {
                type(editor, R.id.local_port_edit_text, outOfRange);
                idle();
                assertNotNull(((TextInputLayout) editor.findViewById(R.id.local_port_input_layout)).getError());
                assertFalse(editor.findViewById(R.id.save_button).isEnabled());
            }

            // Tapping the row starts the rule; the test answers the host key first and then the
            // password, which the host was saved without.
            HubScreen.clickRow(hub, "web");
            InfoActivityRequest fingerprint = awaitPrompt(ConnectionFlowManager.Prompt.Fingerprint.class);
            assertTrue(flow().acceptFingerprint(fingerprint.getSessionId()));
            InfoActivityRequest password = awaitPrompt(ConnectionFlowManager.Prompt.Input.class);
            assertTrue(flow().submitInput(password.getSessionId(), "secret"));
            // ping gives null until the forward listens, so await retries; a pong shows that the
            // bytes went through the server to the target.
            assertEquals("pong", await(() -> ping(port), "a ping through the forwarded port"));

            // The row's disconnect button stops the rule; the wait ends when nothing answers on
            // the port.
            click(HubScreen.rowOf(hub, "web"), R.id.disconnect_button);
            await(() -> ping(port) == null ? true : null, "the forwarded port to close");
        }
    }

    /**
     * The activity the app started last, which must show the flow of this action.
     */
    private static Activity startedFlow(String action) {
        // Robolectric records started activities instead of launching them, so this takes the next
        // recorded intent, checks its action and builds the container activity from it; an earlier
        // start not yet read would be taken first.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(action, intent.getAction());
        Activity activity = Robolectric.buildActivity(FragmentNavigationContainerActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    private static void clickRow(View screen, String text) {
        // Climbs from the label to the row that is a direct child of the RecyclerView, then clicks
        // the row's clickable_layout, or the row itself when it has none.
        View row = HubScreen.viewWithText(screen, text);
        while (!(row.getParent() instanceof RecyclerView)) {
            row = (View) row.getParent();
        }
        View clickable = row.findViewById(R.id.clickable_layout);
        (clickable != null ? clickable : row).performClick();
        idle();
    }

    private static ConnectionFlowManager flow() {
        return ServiceLocator.getConnectionFlowManager();
    }

    /**
     * Polls the connection flow's open requests for the first one whose prompt is of the given
     * type; the type's simple name labels the wait.
     */
    private InfoActivityRequest awaitPrompt(Class<?> promptType) {
        return await(() -> {
            for (InfoActivityRequest request : flow().getRequests()) {
                if (promptType.isInstance(request.getPrompt())) {
                    return request;
                }
            }
            return null;
        }, promptType.getSimpleName());
    }

    /**
     * The target service: each connection gets "pong" for the line it sends.
     */
    private static void answerPings(ServerSocket target) {
        Thread thread = new Thread(() -> {
            while (!target.isClosed()) {
                try (Socket client = target.accept()) {
                    new BufferedReader(new InputStreamReader(client.getInputStream(), StandardCharsets.UTF_8)).readLine();
                    new PrintWriter(client.getOutputStream(), true, StandardCharsets.UTF_8).println("pong");
                } catch (IOException ignored) {
                }
            }
        });
        thread.setDaemon(true);
        thread.start();
    }

    /**
     * The answer to a ping sent to the port on this device, or null when nothing answers there.
     */
    static String ping(int port) {
        // Connects straight to the port on loopback and returns the first line that comes back; a
        // refused connection or a read past 5000 ms gives null, and so does a stream that closes
        // before a line, since readLine then returns null.
        try (Socket socket = new Socket("127.0.0.1", port)) {
            socket.setSoTimeout(5000);
            new PrintWriter(socket.getOutputStream(), true, StandardCharsets.UTF_8).println("ping");
            return new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8)).readLine();
        } catch (IOException e) {
            return null;
        }
    }

    static int freePort() throws IOException {
        // Binding port 0 makes the system pick a free port; its number is read before the socket
        // closes, so the caller can bind it again.
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }
}
