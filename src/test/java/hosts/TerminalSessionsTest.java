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
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Vibrator;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.preference.PreferenceFragmentCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomappbar.BottomAppBar;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.TermiusStorage;
import com.server.auditor.ssh.client.database.models.GroupDBModel;
import com.server.auditor.ssh.client.database.models.KnownHostsDBModel;
import com.server.auditor.ssh.client.models.Host;
import com.server.auditor.ssh.client.models.properties.LocalProperties;
import com.server.auditor.ssh.client.models.properties.SshProperties;
import com.server.auditor.ssh.client.models.properties.TelnetProperties;
import com.server.auditor.ssh.client.navigation.SshNavigationDrawerActivity;
import com.server.auditor.ssh.client.synchronization.api.adapters.ApiAdapterAbstract;
import com.valmenex.termius.libtermius.ssh.JschConnector;
import com.valmenex.termius.libtermius.wrappers.ConnectionFlowManager;
import com.valmenex.termius.libtermius.wrappers.InfoActivityRequest;
import com.valmenex.termius.libtermius.wrappers.NewConnectionFlowActivity;
import com.valmenex.termius.libtermius.wrappers.SessionManager;
import com.valmenex.termius.libtermius.wrappers.TerminalConnectionManager;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;
import java.util.List;
import java.util.function.Predicate;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToneGenerator;
import org.robolectric.shadows.ShadowVibrator;

import app.di.DependencyContainer;
import app.di.ServiceLocator;
import app.util.KnownHostsSync;
import connectionstate.ConnectionStatus;
import hostchain.HostChainRepository;
import localterminal.LocalTerminalFragment;
import remoteterminal.RemoteTerminalFragment;
import remoteterminal.TerminalActivity;
import servers.SshServerRule;
import terminal.TerminalSession;

/**
 * A saved host is tapped in the hub and connects to an SSH server on this machine, directly or
 * through a host chain of jump hosts (SSH servers too): the connection flow asks for the host keys
 * and the passwords, then the terminal screen runs the shell.
 * A local host opens a terminal on the device's shell. The Terminals list previews, reopens and
 * closes the sessions. The groups of extra keys made in Settings' Shortcuts are the terminal's rows of
 * keys.
 */
@RunWith(RobolectricTestRunner.class)
public class TerminalSessionsTest {

    @Rule
    public SshServerRule server = new SshServerRule("user", "secret");

    @Rule
    public SshServerRule jumpOne = new SshServerRule("user", "first");

    @Rule
    public SshServerRule jumpTwo = new SshServerRule("user", "second");

    private SshNavigationDrawerActivity hub;

    @After
    public void closeSessions() {
        SessionManager.getInstance().disconnectAllTerminalSessions();
    }

    @Test
    public void aTappedHostConnectsAfterItsKeyAndPasswordAndRunsTheShellWhoseTerminalLeavesWhenTheServerGoesAway() throws IOException {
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
        server.stop();
        await(() -> content(hub) instanceof HostsFragment ? true : null, "the ended session's terminal to leave for Hosts");
        assertEquals(null, SessionManager.getInstance().getActiveConnection(sessionId));

        await(() -> DependencyContainer.getInstance().getHistoryApiAdapter().getItemListWhichNotDeleted().isEmpty() ? null : true,
                "the history row");
        HubScreen.openSection(hub, R.id.histories_nav_item);
        await(() -> HubScreen.texts(hub).contains("local") ? true : null, "the connection in History");
        HubScreen.openSection(hub, R.id.known_hosts_nav_item);
        await(() -> HubScreen.texts(hub).contains("[127.0.0.1]:" + server.getPort()) ? true : null, "the key in Known hosts");
    }

    @Test
    public void aHostWithAChainOfTwoJumpHostsConnectsThroughThemAfterAWrongPasswordEachHopTitledAndClosingItFromTheListEndsTheChain() {
        long chainId = new HostChainRepository(DependencyContainer.getInstance().getChainHostsDbAdapter(),
                DependencyContainer.getInstance().getHostsRepository())
                .saveChain(null, List.of(jumpHost("jump-1", jumpOne, null), jumpHost("jump-2", jumpTwo, "second")));
        SshProperties target = new SshProperties(server.getPort(), "user", "secret", null, null, null, null);
        target.setHostChainId(chainId);
        HubScreen.saveHost("target", "127.0.0.1", target);
        HubScreen.signInWithAPaidPlan();
        bindSessionService();
        hub = startHub();
        clickRow(hub, "target");
        View dialog = Robolectric.buildActivity(NewConnectionFlowActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get()
                .getSupportFragmentManager().getFragments().get(0).requireView();

        acceptKeyOf(jumpOne);
        InfoActivityRequest wrong = awaitRequest("jump-1's password",
                request -> request.getPrompt() instanceof ConnectionFlowManager.Prompt.Input);
        assertTrue(flow().submitInput(wrong.getSessionId(), "wrong"));
        await(() -> wrong.getState() == InfoActivityRequest.State.FAILED ? true : null, "the attempt to fail");
        assertTrue(wrong.getErrorLog().contains(JschConnector.AUTH_FAILED));
        assertTrue(flow().retry(wrong.getSessionId()));
        InfoActivityRequest password = awaitRequest("jump-1's password again",
                request -> request.getPrompt() instanceof ConnectionFlowManager.Prompt.Input);
        assertTrue(flow().submitInput(password.getSessionId(), "first"));
        // Each hop's key prompt waits for its answer, so the title it names stays until it is accepted.
        await(() -> "jump-2".equals(text(dialog, R.id.state_title)) ? true : null, "jump-2's title");
        acceptKeyOf(jumpTwo);
        await(() -> "target".equals(text(dialog, R.id.state_title)) ? true : null, "target's title");
        acceptKeyOf(server);
        int sessionId = password.getSessionId();
        await(() -> {
            TerminalSession s = SessionManager.getInstance().getTerminalSession(sessionId);
            return s != null && s.isConnected() ? s : null;
        }, "the session to connect");
        RemoteTerminalFragment terminal = (RemoteTerminalFragment) content(hub);
        type(terminal.requireView(), R.id.terminal_input, "echo hi");
        click(terminal.requireView(), R.id.terminal_send);
        await(() -> text(terminal.requireView(), R.id.terminal_text).matches("(?s)(.*\\s)?hi(\\s.*)?") ? true : null,
                "hi on the screen");
        assertEquals(List.of("127.0.0.1:" + jumpTwo.getPort()), jumpOne.getForwards());
        assertEquals(List.of("127.0.0.1:" + server.getPort()), jumpTwo.getForwards());

        int chainPort = SessionManager.getInstance().getActiveConnection(sessionId).getSafeSshProperties().getPortOrDefaultValue();
        HubScreen.openSection(hub, R.id.terminals_nav_item);
        click(HubScreen.rowOf(hub, "target"), R.id.circle_close_button);
        await(() -> {
            try (Socket ignored = new Socket("127.0.0.1", chainPort)) {
                return null;
            } catch (IOException e) {
                return true;
            }
        }, "the chain's port to close");
    }

    @Test
    public void aHostInAGroupWithAChainConnectsThroughTheGroupsChainWhichAFailedAttemptEndsAndItsRetryOpensAgain() {
        DependencyContainer container = DependencyContainer.getInstance();
        SshProperties groupSsh = new SshProperties();
        groupSsh.setHostChainId(new HostChainRepository(container.getChainHostsDbAdapter(), container.getHostsRepository())
                .saveChain(null, List.of(jumpHost("jump-1", jumpOne, "first"))));
        GroupDBModel group = new GroupDBModel("infra-core", null);
        group.setSshConfigId(container.getHostsApiAdapter(container.getSyncServiceHelper()).saveSshConfig(null, groupSsh));
        new ApiAdapterAbstract<GroupDBModel>(container.getGroupDbAdapter()) {
        }.postItem(group);
        HubScreen.saveHost(new Host("127.0.0.1", "target", new SshProperties(server.getPort(), "user", null, null, null, null, null),
                null, null, group, false));
        HubScreen.signInWithAPaidPlan();
        bindSessionService();
        hub = startHub();
        clickRow(hub, "infra-core");
        clickRow(hub, "target");

        acceptKeyOf(jumpOne);
        acceptKeyOf(server);
        InfoActivityRequest wrong = awaitRequest("target's password",
                request -> request.getPrompt() instanceof ConnectionFlowManager.Prompt.Input);
        assertTrue(flow().submitInput(wrong.getSessionId(), "wrong"));
        await(() -> wrong.getState() == InfoActivityRequest.State.FAILED && jumpOne.getSessionCount() == 0 ? true : null,
                "the failed attempt's jump session to end");
        assertTrue(flow().retry(wrong.getSessionId()));
        InfoActivityRequest password = awaitRequest("target's password again",
                request -> request.getPrompt() instanceof ConnectionFlowManager.Prompt.Input);
        assertTrue(flow().submitInput(password.getSessionId(), "secret"));
        await(() -> {
            TerminalSession s = SessionManager.getInstance().getTerminalSession(password.getSessionId());
            return s != null && s.isConnected() ? s : null;
        }, "the session to connect");
        assertEquals(List.of("127.0.0.1:" + server.getPort(), "127.0.0.1:" + server.getPort()), jumpOne.getForwards());
    }

    /**
     * A saved jump host of the chain, on 127.0.0.1 at the server's port.
     */
    private static Host jumpHost(String alias, SshServerRule jump, String password) {
        long id = HubScreen.saveHost(alias, "127.0.0.1", new SshProperties(jump.getPort(), "user", password, null, null, null, null));
        return DependencyContainer.getInstance().getHostsRepository().getHostById(id);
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
    public void addToHostOnAKnownHostAtABracketedIpv6AddressWithAPortConnectsToThatAddressAndPort() {
        KnownHostsSync.addKnownHostIfAbsent(new KnownHostsDBModel("[::1]:2222", "ssh-ed25519 AAAAC3NzaC1lZDI1NTE5AAAAIOther"));
        bindSessionService();
        hub = startHub();
        HubScreen.openSection(hub, R.id.known_hosts_nav_item);
        HubScreen.longClickRow(hub, "[::1]:2222");
        ((BottomAppBar) hub.findViewById(R.id.bottom_app_bar)).getMenu().performIdentifierAction(R.id.add_to_host, 0);
        HubScreen.idle();

        assertTrue(content(hub) instanceof RemoteTerminalFragment);
        awaitRequest("the connection to ::1 at 2222", request -> "::1".equals(request.getConnection().getHost())
                && request.getConnection().getSafeSshProperties().getPortOrDefaultValue() == 2222);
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
        HubScreen.openSection(hub, R.id.histories_nav_item);
        await(() -> HubScreen.texts(hub).stream().anyMatch(t -> t.startsWith("Local terminal at ")) ? true : null,
                "the local row in History");
    }

    @Test
    public void aTelnetHostShowsTheServersPrompt() throws IOException {
        try (ServerSocket telnetServer = HubScreen.telnetServer()) {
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
    @Config(qualifiers = "night-xxhdpi")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theTerminalsListNamesASessionWhoseGridPreviewReopensItsTerminalAndClosesIt() {
        bindSessionService();
        hub = startHub();
        int[] started = {-1};
        TerminalConnectionManager.enqueueStartTerminalSession(
                new Host(null, "zsh", null, null, new LocalProperties(null), null, false), id -> started[0] = id);
        TerminalSession session = await(() -> started[0] > 0 ? SessionManager.getInstance().getTerminalSession(started[0]) : null,
                "the local session");
        session.putText("echo hi\r");
        HubScreen.openSection(hub, R.id.terminals_nav_item);
        TextView name = await(() -> (TextView) HubScreen.viewWithText(content(hub).requireView(), "zsh"), "the session's row");
        assertTrue(HubScreen.contrast(name) > 4.5);
        assertTrue(HubScreen.contrast((TextView) HubScreen.viewWithText(hub.findViewById(R.id.quick_connect_cli_layout),
                hub.getString(R.string.quick_connect_cli_hint))) > 4.5);
        assertTrue(HubScreen.wordContrast(hub.findViewById(R.id.change_view)) > 4.5);
        assertTrue(HubScreen.wordContrast(HubScreen.rowOf(hub, "zsh").findViewById(R.id.circle_close_button)) > 4.5);
        ((BottomAppBar) hub.findViewById(R.id.bottom_app_bar)).getMenu().performIdentifierAction(R.id.change_view, 0);
        await(() -> text(HubScreen.rowOf(hub, "zsh"), R.id.preview_image).matches("(?s).*\\nhi(\\s.*)?") ? true : null,
                "hi in the preview");

        clickRow(hub, "zsh");
        Intent opened = shadowOf(hub).getNextStartedActivity();
        assertEquals(TerminalActivity.class.getName(), hub.getPackageManager().resolveActivity(opened, 0).activityInfo.name);
        TerminalActivity terminal = Robolectric.buildActivity(TerminalActivity.class, opened).setup().get();
        assertTrue(text(terminal.findViewById(android.R.id.content), R.id.terminal_text).contains("hi"));
        TextView input = terminal.findViewById(R.id.terminal_input);
        input.setText("date -u");
        assertTrue(HubScreen.contrast(input) > 4.5);

        click(HubScreen.rowOf(hub, "zsh"), R.id.circle_close_button);
        await(() -> SessionManager.getInstance().getTerminalSession(started[0]) == null
                && !HubScreen.texts(hub).contains("zsh") ? true : null, "the closed session to leave the list");
    }

    @Test
    public void theTerminalsQuickConnectRowOpensQuickConnectAndConnects() {
        bindSessionService();
        hub = startHub();
        HubScreen.openSection(hub, R.id.terminals_nav_item);
        click(hub, R.id.quick_connect_cli_layout);
        type(hub, R.id.quick_connect_input, "ssh user@127.0.0.1 -p " + server.getPort());
        click(hub, R.id.quick_connect_button);
        int sessionId = answer("secret");
        await(() -> {
            TerminalSession s = SessionManager.getInstance().getTerminalSession(sessionId);
            return s != null && s.isConnected() ? s : null;
        }, "the session to connect");
    }

    @Test
    public void aVolumeKeySendsItsActionToTheSession() {
        settings().putString("volumeDown", "Tab").commit();
        LocalTerminalFragment terminal = openLocalTerminal();
        send(terminal, "echo re\"\"ady; IFS= read -r v; printf '%s' \"$v\" | od -c", "ready");
        hub.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
        hub.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_DOWN));
        send(terminal, "x", "0000000  \\\\t   x");
    }

    @Test
    public void aShakePastTheSensitivitySendsItsAction() {
        settings().putString("shake_action", "Enter").commit();
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensors).addSensor(accelerometer);
        LocalTerminalFragment terminal = openLocalTerminal();
        SessionManager.getInstance().getTerminalSession(terminal.getSessionId()).putText("echo sh\"\"aken");
        shadowOf(sensors).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder(accelerometer, new float[]{30, 30, 9.8f}).build());
        await(() -> text(terminal.requireView(), R.id.terminal_text).matches("(?s).*\\nshaken(\\s.*)?") ? true : null, "shaken");
    }

    @Test
    public void keepTheScreenOnHoldsTheWindowsFlagWhileTheTerminalShows() {
        settings().putBoolean("preventSleeping", true).commit();
        openLocalTerminal();
        assertTrue((hub.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        HubScreen.openSection(hub, R.id.terminals_nav_item);
        assertEquals(0, hub.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Test
    public void aBellVibratesAndSoundsAsTheBellSettingsSayAndNotWhenTheBellIsOff() {
        LocalTerminalFragment terminal = openLocalTerminal();
        send(terminal, "printf '\\a'; echo r\"\"ang", "rang");
        Vibrator vibrator = (Vibrator) hub.getSystemService(Context.VIBRATOR_SERVICE);
        assertTrue(shadowOf(vibrator).isVibrating());
        assertFalse(ShadowToneGenerator.getPlayedTones().isEmpty());

        settings().putBoolean("bell_settings", false).commit();
        ShadowVibrator.reset();
        TerminalActivity shownAgain = Robolectric.buildActivity(TerminalActivity.class, new Intent()
                .putExtra(TerminalConnectionManager.EXTRA_SESSION_ID, terminal.getSessionId())).setup().get();
        View screen = shownAgain.findViewById(android.R.id.content);
        type(screen, R.id.terminal_input, "printf '\\a'; echo ag\"\"ain");
        click(screen, R.id.terminal_send);
        await(() -> text(screen, R.id.terminal_text).matches("(?s).*\\nagain(\\s.*)?") ? true : null, "again");
        assertFalse(shadowOf(vibrator).isVibrating());
    }

    @Test
    public void theTerminalShowsTheHostsSchemeElseTheSettingsOneAtTheSettingsFontSize() {
        settings().putString("color_scheme_settings", "Default Light").putString("fontSize", "20").commit();
        LocalTerminalFragment terminal = openLocalTerminal();
        assertLook(terminal.requireView(), 0xffffffff, 0xff343851, 20);
        settings().putString("fontSize", "14").commit();
        TerminalActivity shownAgain = Robolectric.buildActivity(TerminalActivity.class, new Intent()
                .putExtra(TerminalConnectionManager.EXTRA_SESSION_ID, terminal.getSessionId())).setup().get();
        assertLook(((ViewGroup) shownAgain.findViewById(R.id.terminal_container)).getChildAt(0), 0xffffffff, 0xff343851, 14);

        SshProperties ownScheme = new SshProperties(server.getPort(), "user", null, null, null, null, null);
        ownScheme.setColorScheme("Default Dark");
        int sessionId = tapHostAndAnswer(ownScheme);
        RemoteTerminalFragment remote = (RemoteTerminalFragment) content(hub);
        await(() -> remote.getSessionId() == sessionId ? true : null, "the session on the screen");
        assertLook(remote.requireView(), 0xff141729, 0xff21b568, 14);
    }

    @Test
    public void aGroupMadeInSettingsShortcutsIsARowOfTheTerminalWhoseKeysReachTheSession() {
        hub = HubScreen.openSettings();
        ((PreferenceFragmentCompat) content(hub)).scrollToPreference(hub.getString(R.string.shortcuts_title));
        HubScreen.idle();
        clickRow(hub, hub.getString(R.string.shortcuts_title));
        RecyclerView groups = content(hub).requireView().findViewById(R.id.shortcuts_list);
        assertTrue(HubScreen.texts(hub).containsAll(Arrays.asList("Esc", "Tab", "Ctrl+C", "Ctrl+D", "↑", "↓", "←", "→")));
        click(hub, R.id.shortcuts_add);
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.save);
        click(hub, R.id.shortcuts_add);
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        for (String key : new String[]{"Esc", "↑", "Tab"}) {
            HubScreen.viewWithText(dialog, key).performClick();
        }
        click(dialog, R.id.key_backspace);
        HubScreen.viewWithText(dialog, "Enter").performClick();
        click(dialog, R.id.save);
        click(HubScreen.rowOf(hub, "Tab"), R.id.shortcuts_group_delete);
        assertEquals(Arrays.asList("↑", "↓", "←", "→", "Delete", "Esc", "↑", "Enter", "Delete"), HubScreen.texts(groups));

        LocalTerminalFragment terminal = openLocalTerminal();
        assertFalse(HubScreen.texts(terminal.requireView()).contains("Tab"));
        assertEquals("the hub's bottom bar over the keys", View.GONE, hub.requireViewById(R.id.bottom_app_bar).getVisibility());
        send(terminal, "echo re\"\"ady; IFS= read -r v; printf '%s' \"$v\" | od -c", "ready");
        View row = (View) HubScreen.viewWithText(terminal.requireView(), "Enter").getParent();
        touch(HubScreen.viewWithText(row, "↑"));
        touch(HubScreen.viewWithText(row, "Enter"));
        await(() -> text(terminal.requireView(), R.id.terminal_text).contains("\n0000000 033   [   A") ? true : null, "the keys' bytes");
    }

    private static void touch(View key) {
        key.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        key.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        HubScreen.idle();
    }

    private static void assertLook(View screen, int background, int foreground, float sp) {
        TextView text = screen.findViewById(R.id.terminal_text);
        assertEquals(background, ((ColorDrawable) screen.getBackground()).getColor());
        assertEquals(foreground, text.getCurrentTextColor());
        assertEquals(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, text.getResources().getDisplayMetrics()),
                text.getTextSize(), 0.01f);
    }

    private static SharedPreferences.Editor settings() {
        return TermiusStorage.getInstance().getPreferences().edit();
    }

    private LocalTerminalFragment openLocalTerminal() {
        HubScreen.saveHost(new Host(null, "shell", null, null, new LocalProperties(null), null, false));
        bindSessionService();
        hub = startHub();
        clickRow(hub, "shell");
        LocalTerminalFragment terminal = (LocalTerminalFragment) content(hub);
        await(() -> text(terminal.requireView(), R.id.terminal_text).contains("$") ? true : null, "the prompt");
        return terminal;
    }

    /**
     * Sends a line from the input and waits for a line of the shell's output that starts with the text.
     */
    private static void send(LocalTerminalFragment terminal, String line, String output) {
        type(terminal.requireView(), R.id.terminal_input, line);
        click(terminal.requireView(), R.id.terminal_send);
        await(() -> text(terminal.requireView(), R.id.terminal_text).matches("(?s).*\\n" + output + "(\\s.*)?") ? true : null, output);
    }

    private void openHost() {
        openHost(new SshProperties(server.getPort(), "user", null, null, null, null, null));
    }

    private void openHost(SshProperties sshProperties) {
        HubScreen.saveHost("local", "127.0.0.1", sshProperties);
        bindSessionService();
        hub = startHub();
        clickRow(hub, "local");
    }

    private int tapHostAndAnswer(String password) {
        openHost();
        return answer(password);
    }

    private int tapHostAndAnswer(SshProperties sshProperties) {
        openHost(sshProperties);
        return answer("secret");
    }

    private int answer(String password) {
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
        return awaitRequest(promptType.getSimpleName(), request -> promptType.isInstance(request.getPrompt())
                && request.getConnection().getSafeSshProperties().getPortOrDefaultValue() == server.getPort());
    }

    private static InfoActivityRequest awaitRequest(String what, Predicate<InfoActivityRequest> asks) {
        return await(() -> {
            for (InfoActivityRequest request : flow().getRequests()) {
                if (asks.test(request)) {
                    return request;
                }
            }
            return null;
        }, what);
    }

    /**
     * Accepts the key of this server, which a connection's request asks about; returns its session id.
     */
    private static int acceptKeyOf(SshServerRule sshServer) {
        InfoActivityRequest fingerprint = awaitRequest("the key of " + sshServer.getPort(),
                request -> request.getPrompt() instanceof ConnectionFlowManager.Prompt.Fingerprint
                        && ((ConnectionFlowManager.Prompt.Fingerprint) request.getPrompt()).getPort() == sshServer.getPort());
        assertTrue(flow().acceptFingerprint(fingerprint.getSessionId()));
        return fingerprint.getSessionId();
    }
}
