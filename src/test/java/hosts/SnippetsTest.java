/*
 * Drives the hub's snippet screens under Robolectric against the SSH test server held by the rule.
 * Each test seeds hosts and snippets through the app's own adapters, opens the Snippets section,
 * and then clicks through the screens. Screens started for a result are only recorded, not
 * launched, so next() finds each recorded intent. The test builds that activity from the intent
 * and relays its result code and intent back to the starter with receiveResult. A run ends in
 * awaitOutput, which answers the connection's fingerprint and password prompts and then waits for
 * text in the terminal.
 */
package hosts;

import static hosts.HubScreen.await;
import static hosts.HubScreen.bindSessionService;
import static hosts.HubScreen.click;
import static hosts.HubScreen.clickRow;
import static hosts.HubScreen.content;
import static hosts.HubScreen.idle;
import static hosts.HubScreen.longClickRow;
import static hosts.HubScreen.openSection;
import static hosts.HubScreen.signInWithAPaidPlan;
import static hosts.HubScreen.startHub;
import static hosts.HubScreen.text;
import static hosts.HubScreen.texts;
import static hosts.HubScreen.type;
import static hosts.HubScreen.viewWithText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.TermiusStorage;
import com.server.auditor.ssh.client.database.models.SnippetDBModel;
import com.server.auditor.ssh.client.database.models.SnippetPackageDBModel;
import com.server.auditor.ssh.client.models.properties.SshProperties;
import com.server.auditor.ssh.client.navigation.FragmentNavigationContainerActivity;
import com.server.auditor.ssh.client.navigation.SnippetPackagesActivity;
import com.server.auditor.ssh.client.navigation.SshNavigationDrawerActivity;
import com.server.auditor.ssh.client.onboarding.OnboardingActivity;
import com.valmenex.termius.libtermius.wrappers.ConnectionFlowManager;
import com.valmenex.termius.libtermius.wrappers.InfoActivityRequest;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import app.di.DependencyContainer;
import app.di.ServiceLocator;
import app.snippet.picker.SnippetsFragment;
import app.snippet.picker.TargetPickerFragment;
import app.terminals.TerminalsFragment;
import remoteterminal.RemoteTerminalFragment;
import remoteterminal.TerminalActivity;
import servers.SshServerRule;

/**
 * Snippets from the hub: + saves a new snippet with a variable from the editor's own panel, which
 * the hub's bottom bar leaves uncovered, the package picker creates a package and picks it, and
 * Run asks a snippet's variables, offers the saved hosts and opens the terminal where the snippet
 * runs on the test server; several hosts need a paid plan.
 */
@RunWith(RobolectricTestRunner.class)
public class SnippetsTest {

    /**
     * Structure of the script "echo <word>": a text piece followed by a variable named word. The
     * variables screen previews the variable by its name, so the preview reads "echo word" before
     * any value is typed.
     */
    private static final String WORD_STRUCTURE =
            "[{\"type\":\"TEXT\",\"content\":\"echo \"},{\"type\":\"VARIABLE\",\"content\":\"word\"}]";

    /**
     * Every saved host uses this server's port and user "user", and awaitOutput submits its
     * password "secret". awaitPrompt picks out this server's requests by the same port.
     */
    @Rule
    public SshServerRule server = new SshServerRule("user", "secret");

    /**
     * Set by openSnippets, or directly in the background test. It is null until then, so runOn,
     * tapRun and awaitOutput may only be called after one of these.
     */
    private SshNavigationDrawerActivity hub;

    @Test
    public void plusSavesANewSnippetWithAVariableAddedFromTheEditorsPanelThatIsListed() {
        openSnippets();
        // Without identities sync, Add variable asks the name here rather than for the new encryption first.
        TermiusStorage.getInstance().getPreferences().edit().putBoolean("use_sync_keys_and_passwords", false).commit();
        click(hub, R.id.material_fab);
        type(hub, R.id.title_edit_text, "Disk");
        EditText script = hub.findViewById(R.id.script_edit_text);
        // The caret goes to the end so the variable lands after "df -h ", which gives the "df -h
        // <path>" that the list is later awaited to show.
        script.setText("df -h ");
        script.requestFocus();
        script.setSelection(script.length());
        // Add variable at the editor's foot shows, and the hub's bar and its button no longer lie over it.
        View bar = hub.findViewById(R.id.bottom_app_bar);
        View fab = hub.findViewById(R.id.material_fab);
        // isShown is false when the view or any of its ancestors is hidden. So this single check
        // needs the panel's button visible while the bar and the fab are both out of sight.
        assertTrue(hub.findViewById(R.id.add_snippet_variable_button).isShown() && !bar.isShown() && !fab.isShown());
        click(hub, R.id.add_snippet_variable_button);
        EditText name = hub.findViewById(R.id.variable_name_input);
        name.setText("path");
        // Done on the keyboard confirms the variable name, so the script holds the new variable
        // before Save.
        name.onEditorAction(EditorInfo.IME_ACTION_DONE);
        shadowOf(hub).clickMenuItem(R.id.save);
        // The condition returns null rather than false while it is unmet, the form await takes as
        // not yet.
        await(() -> content(hub) instanceof SnippetsFragment && texts(hub).contains("df -h <path>") ? true : null,
                "the new snippet in the list");
        // Closed, the editor leaves the bar to the list again.
        assertTrue(bar.isShown() && fab.isShown());
    }

    @Test
    public void thePackagePickerCreatesAPackageThatIsThenSelected() {
        openSnippets();
        click(hub, R.id.material_fab);
        click(hub, R.id.package_button);
        // The package button's picker is recorded on the hub's shadow, and the test builds the
        // picker from that same intent so its result can go back to the hub.
        ShadowActivity.IntentForResult pick = next(hub, SnippetPackagesActivity.class);
        SnippetPackagesActivity picker = Robolectric.buildActivity(SnippetPackagesActivity.class, pick.intent).setup().get();
        idle();
        viewWithText(decor(picker), "New package").performClick();
        idle();

        // New package is started by the picker, not the hub, so it is looked up on the picker's
        // shadow.
        ShadowActivity.IntentForResult create = next(picker, FragmentNavigationContainerActivity.class);
        Activity editor = Robolectric.buildActivity(FragmentNavigationContainerActivity.class, create.intent).setup().get();
        idle();
        assertFalse(decor(editor).findViewById(R.id.action_bar_more_button).isShown());
        type(decor(editor), R.id.name_edit_text, "Deploy");
        click(decor(editor), R.id.action_bar_save_button);
        await(() -> editor.isFinishing() ? true : null, "the package editor to close");
        // The editor must close with result code 178, and that code is handed to the picker
        // unchanged.
        assertEquals(178, shadowOf(editor).getResultCode());

        shadowOf(picker).receiveResult(create.intent, 178, shadowOf(editor).getResultIntent());
        idle();
        // The picker finishes by itself once it receives the new package, so the package is picked
        // without another tap. Its result is then relayed to the hub's editor.
        assertTrue(picker.isFinishing());
        shadowOf(hub).receiveResult(pick.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        idle();
        assertEquals("Deploy", text(hub, R.id.package_edit_text));
        // Index 0 is the new package only because this test saves one. The check proves the
        // package was stored and not just shown in the field.
        SnippetPackageDBModel saved = DependencyContainer.getInstance().getSnippetPackageDbAdapter().getItemListWhichNotDeleted().get(0);
        assertEquals("Deploy", saved.getLabel());
    }

    @Test
    public void runOnTheSavedHostOpensATerminalWithTheSnippetsOutput() {
        saveHost("local");
        // With a null structure the script has no variables, so Run goes straight to the target
        // picker. The remote shell expands $((40+2)), so "snippet-42" in the output proves the
        // script ran rather than being echoed as typed.
        saveSnippet("Answer", "echo snippet-$((40+2))", null);
        openSnippets();
        runOn("Answer", "local");
        awaitOutput("snippet-42");
    }

    @Test
    public void aSnippetWithAVariableAsksForItsValueBeforeItRuns() {
        saveHost("local");
        saveSnippet("Echo", "echo <word>", WORD_STRUCTURE);
        openSnippets();
        longClickRow(hub, "Echo");
        click(hub, "Run");

        ShadowActivity.IntentForResult ask = next(hub, FragmentNavigationContainerActivity.class);
        Activity variables = Robolectric.buildActivity(FragmentNavigationContainerActivity.class, ask.intent).setup().get();
        idle();
        assertEquals("echo word", text(decor(variables), R.id.snippet_preview_text));
        assertFalse(decor(variables).findViewById(R.id.action_bar_more_button).isShown()
                || decor(variables).findViewById(R.id.action_bar_save_button).isShown());
        // The value itself holds $((40+2)). The awaited "42-filled" therefore shows the value was
        // put into the script and expanded by the server's shell.
        type(decor(variables), R.id.snippet_variable_edit_text, "$((40+2))-filled");
        click(decor(variables), R.id.run_button);
        // Run finishes the variables screen at once. Its result is relayed to the hub, which must
        // then show the target picker.
        assertTrue(variables.isFinishing());
        shadowOf(hub).receiveResult(ask.intent, shadowOf(variables).getResultCode(), shadowOf(variables).getResultIntent());
        idle();

        assertTrue(content(hub) instanceof TargetPickerFragment);
        clickRow(hub, "local");
        tapRun();
        awaitOutput("42-filled");
    }

    @Test
    @Config(qualifiers = "night")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void withoutAPaidPlanRunningOnSeveralHostsOpensTheUpgradeScreen() {
        saveHost("one");
        saveHost("two");
        saveSnippet("Answer", "echo 42", null);
        openSnippets();
        // The night qualifier and native graphics make these checks measure the dark theme's drawn
        // colours. Each ratio must exceed 4.5.
        assertTrue(HubScreen.wordContrast(hub.findViewById(R.id.material_fab)) > 4.5);
        longClickRow(hub, "Answer");
        // Measured after the long click, so the row's title is checked in the state the row is in
        // at that point.
        assertTrue(HubScreen.contrast((TextView) viewWithText(HubScreen.rowOf(hub, "Answer"), "Answer")) > 4.5);
        click(hub, "Run");
        // The plan has ended by the time the hosts are picked.
        TermiusStorage.getInstance().getInsensitiveKeyValueRepository().edit().putBoolean("pro_mode", false).commit();
        clickRow(hub, "one");
        clickRow(hub, "two");
        tapRun();
        // next throws an AssertionError when no onboarding screen was started for a result, so
        // this line is the test's assertion.
        next(hub, OnboardingActivity.class);
    }

    @Test
    public void thePickersRunBarRunsOnATappedHostThenRestoresItAndRunsOnATappedSession() {
        saveHost("local");
        saveSnippet("Answer", "echo snippet-$((40+2))", null);
        openSnippets();
        runOn("Answer", "local");
        awaitOutput("snippet-42");

        openSection(hub, R.id.snippets_nav_item);
        longClickRow(hub, "Answer");
        click(hub, "Run");
        HubScreen.rowOf(hub, "local");
        // After the first run, the picker offers the last selection back. "1 host" matches the
        // single host picked before.
        HubScreen.tap(hub, await(() -> viewWithText(decor(hub), "Restore previous selection (1 host)"), "the restore button"));
        assertEquals("Run on 1 selected", text(hub, R.id.run_snippet));
        // The Terminals tab, without the swipe's animation that this device doesn't draw.
        ViewPager pages = hub.findViewById(R.id.pager);
        pages.setCurrentItem(1, false);
        Fragment sessions = ((FragmentPagerAdapter) pages.getAdapter()).getItem(1);
        HubScreen.tap(hub, await(() -> viewWithText(sessions.requireView(), "local"), "the open session"));
        tapRun();
        // The picker gives the hub's bar back to Terminals, where the session's terminal shows the second run.
        await(() -> content(hub) instanceof TerminalsFragment && hub.findViewById(R.id.bottom_app_bar).isShown() ? true : null,
                "Terminals with the hub's bar");
        clickRow(hub, "local");
        // Clicking a session row starts the terminal with a plain start, not for a result, so it
        // is taken from getNextStartedActivity.
        Activity terminal = Robolectric.buildActivity(TerminalActivity.class, shadowOf(hub).getNextStartedActivity()).setup().get();
        // A limit of -1 keeps empty trailing pieces. Text with "snippet-42" twice, even at its
        // very end, splits into 3 parts, one for each run's output plus the rest.
        await(() -> text(decor(terminal), R.id.terminal_text).split("snippet-42", -1).length == 3 ? true : null,
                "the second run's output");
    }

    @Test
    public void backInTheForegroundFromTheTerminalsTabThePickerRunsOnATappedHost() {
        saveHost("local");
        saveSnippet("Answer", "echo snippet-$((40+2))", null);
        signInWithAPaidPlan();
        bindSessionService();
        // Kept as a controller rather than started through startHub, so the test can drive the
        // lifecycle to the background and back.
        ActivityController<SshNavigationDrawerActivity> app = Robolectric.buildActivity(SshNavigationDrawerActivity.class).setup();
        hub = app.get();
        idle();
        openSection(hub, R.id.snippets_nav_item);
        longClickRow(hub, "Answer");
        click(hub, "Run");
        ViewPager pages = hub.findViewById(R.id.pager);
        pages.setCurrentItem(1, false);
        idle();
        // The app goes to the background and comes back.
        app.pause().stop();
        app.start().resume();
        idle();
        clickRow(hub, "local");
        tapRun();
        awaitOutput("snippet-42");
    }

    private void openSnippets() {
        signInWithAPaidPlan();
        bindSessionService();
        hub = startHub();
        openSection(hub, R.id.snippets_nav_item);
    }

    private void saveHost(String alias) {
        // Each saved host points at the rule's server on loopback with user "user". The other
        // arguments are null, and awaitOutput later answers the password prompt.
        HubScreen.saveHost(alias, "127.0.0.1", new SshProperties(server.getPort(), "user", null, null, null, null, null));
    }

    /**
     * Stores the snippet through the API adapter before the hub opens, so the Snippets list
     * already holds it. The structure may be null for a script without variables.
     */
    private static void saveSnippet(String title, String script, String structure) {
        SnippetDBModel snippet = new SnippetDBModel(title, script, false);
        snippet.setScriptStructure(structure);
        DependencyContainer.getInstance().getSnippetApiAdapter().postItem(snippet);
    }

    /**
     * Picks the snippet's Run, the host in the target picker and the picker's run button.
     */
    private void runOn(String snippet, String host) {
        longClickRow(hub, snippet);
        click(hub, "Run");
        // Run swaps the hub's content for the picker inside the same activity, unlike the
        // variables screen, which is a separate activity.
        assertTrue(content(hub) instanceof TargetPickerFragment);
        clickRow(hub, host);
        tapRun();
    }

    /**
     * Taps the picker's run bar where a finger reaches it, over whatever the hub shows below.
     */
    private void tapRun() {
        HubScreen.tap(hub, hub.findViewById(R.id.run_snippet));
    }

    /**
     * Answers the host key and password questions of the new session and waits for the text in
     * the terminal that opened.
     */
    private void awaitOutput(String output) {
        ConnectionFlowManager flow = ServiceLocator.getConnectionFlowManager();
        // The fingerprint is answered first and the password second; each step waits for its own
        // request to appear for this server's session.
        InfoActivityRequest fingerprint = awaitPrompt(ConnectionFlowManager.Prompt.Fingerprint.class);
        assertTrue(flow.acceptFingerprint(fingerprint.getSessionId()));
        InfoActivityRequest password = awaitPrompt(ConnectionFlowManager.Prompt.Input.class);
        assertTrue(flow.submitInput(password.getSessionId(), "secret"));
        // await returns the first non-null value of its lambda, here the terminal fragment once
        // the hub shows it.
        RemoteTerminalFragment terminal = await(
                () -> content(hub) instanceof RemoteTerminalFragment ? (RemoteTerminalFragment) content(hub) : null,
                "the terminal");
        await(() -> text(terminal.requireView(), R.id.terminal_text).contains(output) ? true : null, output);
    }

    /**
     * The request of a connection to this test's server that asks this.
     */
    private InfoActivityRequest awaitPrompt(Class<?> promptType) {
        return await(() -> {
            for (InfoActivityRequest request : ServiceLocator.getConnectionFlowManager().getRequests()) {
                // Requests of other connections are skipped; only one to this test's server port
                // is returned.
                if (promptType.isInstance(request.getPrompt())
                        && request.getConnection().getSafeSshProperties().getPortOrDefaultValue() == server.getPort()) {
                    return request;
                }
            }
            return null;
        }, promptType.getSimpleName());
    }

    /**
     * The next screen the activity started for a result that is of this class.
     */
    private static ShadowActivity.IntentForResult next(Activity from, Class<?> screen) {
        ShadowActivity.IntentForResult started;
        // Each call removes one recorded intent, so intents that do not match are dropped and a
        // later next() cannot find them. Intents without a component are skipped.
        while ((started = shadowOf(from).getNextStartedActivityForResult()) != null) {
            if (started.intent.getComponent() != null && screen.getName().equals(started.intent.getComponent().getClassName())) {
                return started;
            }
        }
        throw new AssertionError("No " + screen.getSimpleName() + " was started");
    }

    private static View decor(Activity activity) {
        // These screens' views, the action bar buttons among them, are searched from the window's
        // root view.
        return activity.getWindow().getDecorView();
    }
}
