/*
 * Drives the host and group editors through the real hub activity under Robolectric, using the
 * static helpers of HubScreen to start the hub, open the add sheet, type, click and wait. It then
 * checks what the repositories, the group settings resolver and the session manager hold
 * afterwards. The editor's sub-screens (charsets, color schemes, environment variables, proxy,
 * snippets) open as the activity's content fragment and are confirmed with the save menu item
 * before the editor is used again. Paid editors are reached only after signInWithAPaidPlan, and
 * tests that expect a connection call bindSessionService before starting the hub. Two pixel
 * helpers at the end measure a view's drawn bitmap for the placeholder-button test.
 */
package hosts;

import static hosts.HubScreen.bindSessionService;
import static hosts.HubScreen.click;
import static hosts.HubScreen.clickRow;
import static hosts.HubScreen.content;
import static hosts.HubScreen.idle;
import static hosts.HubScreen.longClickRow;
import static hosts.HubScreen.openAddSheetChoice;
import static hosts.HubScreen.signInWithAPaidPlan;
import static hosts.HubScreen.startHub;
import static hosts.HubScreen.text;
import static hosts.HubScreen.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputLayout;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.TermiusStorage;
import com.server.auditor.ssh.client.database.models.IdentityDBModel;
import com.server.auditor.ssh.client.models.ActiveConnection;
import com.server.auditor.ssh.client.models.Host;
import com.server.auditor.ssh.client.models.properties.SshProperties;
import com.server.auditor.ssh.client.navigation.SshNavigationDrawerActivity;
import com.server.auditor.ssh.client.onboarding.OnboardingActivity;
import com.valmenex.termius.libtermius.wrappers.SessionManager;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import app.di.DependencyContainer;
import app.proxy.ui.EditProxyFragment;
import app.snippet.picker.SnippetsFragment;
import app.sync3.GroupSettingsResolver;
import envvariables.EnvironmentVariableFragment;
import fragments.DuplicateHostFragment;
import fragments.EditHostFragment;
import proxy.Notice;

/**
 * The SSH and Telnet sections of the host and group editors, from the app's start: what a host
 * connects with is saved and comes back, a group's settings show as inherited, the paid editors
 * stay behind the plan, and a host is duplicated with its settings.
 */
@RunWith(RobolectricTestRunner.class)
public class HostEditorSectionsTest {

    @Test
    public void theSectionsSaveWhatAHostConnectsWithAndEditShowsItAgain() {
        // The plan, the identity and the color scheme preference are set before the hub starts:
        // the identity is the "ops" row the Telnet picker lists later, and the preference is why a
        // new host's editor first shows "Default Light".
        signInWithAPaidPlan();
        DependencyContainer.getInstance().getIdentityApiAdapter().postItem(new IdentityDBModel("ops", "pw", "ops", true));
        TermiusStorage.getInstance().getPreferences().edit().putString("color_scheme_settings", "Default Light").commit();
        SshNavigationDrawerActivity activity = startHub();
        openAddSheetChoice(activity, R.id.new_host_action);
        // The second text in the color scheme row is taken as the value it shows.
        assertEquals("Default Light", HubScreen.texts(activity.findViewById(R.id.color_scheme_editor)).get(1));
        type(activity, R.id.host_form_alias, "web");
        type(activity, R.id.host_form_address, "192.0.2.10");
        View ssh = activity.findViewById(R.id.ssh_config_editor);
        type(ssh, R.id.ssh_port_edit_text, "2222");
        type(ssh, R.id.username_edit_text, "root");
        type(ssh, R.id.password_edit_text, "secret");
        // Flushing the main looper lets the form react to the typed password before the reveal
        // button's visibility is checked.
        idle();
        assertEquals(View.VISIBLE, ssh.findViewById(R.id.reveal_password_button).getVisibility());
        // The first tap removes the transformation so the password reads plainly, and the second
        // puts a PasswordTransformationMethod back, so the button toggles both ways.
        click(ssh, R.id.reveal_password_button);
        assertNull(((EditText) ssh.findViewById(R.id.password_edit_text)).getTransformationMethod());
        click(ssh, R.id.reveal_password_button);
        assertTrue(((EditText) ssh.findViewById(R.id.password_edit_text)).getTransformationMethod()
                instanceof PasswordTransformationMethod);

        click(ssh, R.id.charset_editor);
        RecyclerView charsets = content(activity).requireView().findViewById(R.id.recycler_view);
        // The position of KOI8-R in the JVM's charset key set is used as its adapter position in
        // the picker. If KOI8-R were absent, indexOf gives -1, no view holder is found, and the
        // click below throws a NullPointerException.
        int koi8 = new ArrayList<>(Charset.availableCharsets().keySet()).indexOf("KOI8-R");
        // Scrolling and then idling lays the row out, because a position that is off screen has no
        // view holder to click.
        charsets.scrollToPosition(koi8);
        idle();
        // Clicking the row picks the charset, and the SSH section is then looked up again from the
        // activity rather than through the old reference.
        charsets.findViewHolderForAdapterPosition(koi8).itemView.performClick();
        idle();
        click(activity.findViewById(R.id.ssh_config_editor), R.id.color_scheme_editor);
        Spinner schemes = content(activity).requireView().findViewById(R.id.choose_color_scheme_spinner);
        // Every entry that equals "Default Dark" is selected, so if there were several the last
        // one wins, and with none the spinner keeps its current selection.
        for (int i = 0; i < schemes.getCount(); i++) {
            if ("Default Dark".equals(schemes.getItemAtPosition(i))) {
                schemes.setSelection(i);
            }
        }
        idle();
        // The save menu item confirms the chosen scheme, and idle lets the editor show again
        // before the next row is clicked.
        shadowOf(activity).clickMenuItem(R.id.save);
        idle();
        // The environment variable screen takes a name and a value, and its save turns them into
        // the host's variables, checked later as JSON.
        click(activity.findViewById(R.id.ssh_config_editor), R.id.add_new_env_variable);
        View variable = content(activity).requireView();
        ((TextInputLayout) variable.findViewById(R.id.env_variable_name_layout)).getEditText().setText("LANG");
        ((TextInputLayout) variable.findViewById(R.id.env_variable_value_layout)).getEditText().setText("C");
        shadowOf(activity).clickMenuItem(R.id.save);
        idle();
        click(activity.findViewById(R.id.ssh_config_editor), R.id.proxy_editor);
        assertTrue(content(activity) instanceof EditProxyFragment);
        View proxy = content(activity).requireView();
        Spinner types = proxy.findViewById(R.id.proxy_type_spinner);
        // Any type whose label contains "5" is selected, and a later match overrides an earlier
        // one. The saved proxy type is later expected to equal Notice.socks.
        for (int i = 0; i < types.getCount(); i++) {
            if (types.getItemAtPosition(i).toString().contains("5")) {
                types.setSelection(i);
            }
        }
        // Address and port of the proxy, read back later as its host and 1080.
        type(proxy, R.id.address_edit_text, "192.0.2.30");
        type(proxy, R.id.port_edit_text, "1080");
        shadowOf(activity).clickMenuItem(R.id.save);
        idle();

        View telnet = activity.findViewById(R.id.telnet_content);
        // The switch row turns the Telnet section on, and the attach button opens the identity
        // picker where "ops" is chosen.
        click(telnet, R.id.telnet_switch_row);
        click(telnet, R.id.attach_identity_button);
        clickRow(activity, "ops");
        click(activity, R.id.host_form_save);

        // index 0 is this host, because it is the only one saved in this test.
        Host host = DependencyContainer.getInstance().getHostsRepository().getHosts().get(0);
        SshProperties saved = host.getSshProperties();
        assertEquals(Integer.valueOf(2222), saved.getPort());
        assertEquals("root", saved.getUser());
        assertEquals("secret", saved.getPassword());
        assertEquals("KOI8-R", saved.getCharset());
        assertEquals("Default Dark", saved.getColorScheme());
        // Spaces are removed so the comparison does not depend on how the variables' JSON is
        // spaced.
        assertEquals("{\"LANG\":\"C\"}", saved.getEnvironmentVariables().replace(" ", ""));
        assertEquals(Notice.socks, saved.getProxy().getType());
        assertEquals("192.0.2.30", saved.getProxy().getHost());
        assertEquals(1080, saved.getProxy().getPort());
        assertEquals("ops", host.getTelnetProperties().getIdentity().getTitle());

        // Reopening the host through the list's long-press Edit checks that the editor loads the
        // saved values back into its fields.
        longClickRow(activity, "web");
        click(activity, "Edit");
        assertTrue(content(activity) instanceof EditHostFragment);
        ssh = activity.findViewById(R.id.ssh_config_editor);
        assertEquals("2222", text(ssh, R.id.ssh_port_edit_text));
        assertEquals("root", text(ssh, R.id.username_edit_text));
        assertEquals("KOI8-R", HubScreen.texts(ssh.findViewById(R.id.charset_editor)).get(1));
    }

    @Test
    public void aGroupsPortShowsAsInheritedAndAPortOutOfRangeIsRefusedAndTheHostConnectsWithIt() {
        // The session service is bound before the hub starts so that tapping the host at the end
        // starts a connection the session manager records.
        bindSessionService();
        SshNavigationDrawerActivity activity = startHub();
        openAddSheetChoice(activity, R.id.new_group_action);
        type(activity, R.id.group_title_input, "prod");
        View ssh = activity.findViewById(R.id.ssh_config_editor);
        // The toggle row enables the group's own SSH settings so its port field can be typed into.
        click(ssh, R.id.toggle_row);
        // 99999 is above 65535, the largest TCP port, so the save is refused with the port error
        // on the field and no group is stored. 2200 then passes.
        type(ssh, R.id.ssh_port_edit_text, "99999");
        click(activity, R.id.group_save_button);
        assertEquals(activity.getString(R.string.error_incorrect_port),
                String.valueOf(((android.widget.EditText) ssh.findViewById(R.id.ssh_port_edit_text)).getError()));
        assertEquals(0, DependencyContainer.getInstance().getGroupDbAdapter().getItemsCountWhichNotDeleted());
        type(ssh, R.id.ssh_port_edit_text, "2200");
        click(activity, R.id.group_save_button);
        // Opening prod makes it the current group, so the host created next from the add sheet
        // belongs to it.
        clickRow(activity, "prod");

        openAddSheetChoice(activity, R.id.new_host_action);
        ssh = activity.findViewById(R.id.ssh_config_editor);
        View port = ssh.findViewById(R.id.ssh_port_edit_text);
        // With the host's port empty, the field shows the group's 2200 as its hint, and a label
        // names prod as where it is inherited from.
        assertEquals("2200", ((android.widget.EditText) port).getHint().toString());
        assertTrue(HubScreen.texts(ssh).contains(activity.getString(R.string.config_port_inherited, "prod")));
        type(activity, R.id.host_form_address, "192.0.2.11");
        // 70000 is also above 65535, so the host save fails in the same way and the repository
        // stays empty.
        type(ssh, R.id.ssh_port_edit_text, "70000");
        click(activity, R.id.host_form_save);
        assertEquals(activity.getString(R.string.error_incorrect_port),
                String.valueOf(((android.widget.EditText) port).getError()));
        assertTrue(DependencyContainer.getInstance().getHostsRepository().getHosts().isEmpty());

        // Clearing the field saves the host with a null port. The resolver returns the group's
        // 2200, and the connection started from the row also uses 2200, so the port comes from the
        // group when connecting.
        type(ssh, R.id.ssh_port_edit_text, "");
        click(activity, R.id.host_form_save);
        Host host = DependencyContainer.getInstance().getHostsRepository().getHosts().get(0);
        assertNull(host.getSshProperties().getPort());
        assertEquals(Integer.valueOf(2200),
                GroupSettingsResolver.resolve(host.getGroup().getIdInDatabase()).getPort());
        clickRow(activity, "192.0.2.11");
        // The newest connection is read as the last entry of the list.
        List<ActiveConnection> connections = SessionManager.getInstance().getActiveTerminalConnection();
        assertEquals(2200, connections.get(connections.size() - 1).getSshProperties().getPortOrDefaultValue());
    }

    @Test
    public void thePaidEditorsOpenTheUpgradeWithoutAPaidPlanAndTheirScreensWithOne() {
        // Without a paid plan each of the five editors starts the onboarding activity instead of
        // its screen. getNextStartedActivity takes one started intent per call, so each loop pass
        // checks the intent of its own click.
        SshNavigationDrawerActivity activity = startHub();
        openAddSheetChoice(activity, R.id.new_host_action);
        Application app = RuntimeEnvironment.getApplication();
        for (int editor : new int[]{R.id.snippet_editor, R.id.agent_forwarding_editor, R.id.proxy_editor,
                R.id.host_chain_editor, R.id.add_new_env_variable}) {
            click(activity.findViewById(R.id.ssh_config_editor), editor);
            Intent started = shadowOf(app).getNextStartedActivity();
            assertEquals(OnboardingActivity.class.getName(), started.getComponent().getClassName());
        }

        // A second hub is started after signing in. paid is kept as a separate variable so the
        // await lambda below can read it.
        signInWithAPaidPlan();
        SshNavigationDrawerActivity paid = startHub();
        activity = paid;
        openAddSheetChoice(activity, R.id.new_host_action);
        click(activity.findViewById(R.id.ssh_config_editor), R.id.snippet_editor);
        assertTrue(content(activity) instanceof SnippetsFragment);
        // The floating button in the snippet picker opens a new snippet form with a title and a
        // script.
        click(activity, R.id.material_fab);
        type(activity, R.id.title_edit_text, "Uptime");
        type(activity, R.id.script_edit_text, "uptime");
        shadowOf(activity).clickMenuItem(R.id.save);
        // await keeps polling while the supplier returns null, here until the picker is back as
        // the content and lists "Uptime".
        HubScreen.await(() -> content(paid) instanceof SnippetsFragment && HubScreen.texts(paid).contains("Uptime")
                ? true : null, "the new snippet in the picker");
        longClickRow(activity, "Uptime");
        // A long press on the snippet in this picker offers no "Run" item.
        assertNull(HubScreen.viewWithText(activity.getWindow().getDecorView(), "Run"));
        longClickRow(activity, "Uptime");
        // A plain tap picks the snippet, after which the editor's snippet row shows its title.
        clickRow(activity, "Uptime");
        assertTrue(HubScreen.texts(activity.findViewById(R.id.snippet_editor)).contains("Uptime"));
        click(activity.findViewById(R.id.ssh_config_editor), R.id.add_new_env_variable);
        assertTrue(content(activity) instanceof EnvironmentVariableFragment);
        // The environment variable screen is popped without saving to get back to the editor.
        activity.getSupportFragmentManager().popBackStackImmediate();
        click(activity.findViewById(R.id.ssh_config_editor), R.id.host_chain_editor);
        // The host chain editor starts an activity with the "hostChainFlow" action instead of
        // showing a fragment.
        assertEquals("hostChainFlow", shadowOf(app).getNextStartedActivity().getAction());
        click(activity.findViewById(R.id.ssh_config_editor), R.id.proxy_editor);
        assertTrue(content(activity) instanceof EditProxyFragment);
    }

    @Test
    public void aDuplicateKeepsTheSettingsAndTappingTheHostConnectsWithThem() {
        // Port 2222, user root and password secret, with the other four arguments null.
        SshProperties properties = new SshProperties(2222, "root", "secret", null, null, null, null);
        HubScreen.saveHost("web", "192.0.2.10", properties);
        bindSessionService();
        SshNavigationDrawerActivity activity = startHub();

        longClickRow(activity, "web");
        // The duplicate item in the long-press menu opens the duplicate form prefilled from "web".
        click(activity, activity.getString(R.string.duplicate));
        assertTrue(content(activity) instanceof DuplicateHostFragment);
        type(activity, R.id.host_form_alias, "web copy");
        click(activity, R.id.host_form_save);
        List<Host> hosts = DependencyContainer.getInstance().getHostsRepository().getHosts();
        assertEquals(2, hosts.size());
        // The copy is the second host in repository order.
        Host copy = hosts.get(1);
        assertEquals("web copy", copy.getAlias());
        assertEquals(Integer.valueOf(2222), copy.getSshProperties().getPort());
        assertEquals("root", copy.getSshProperties().getUser());
        // The copy refers to an identity with an id that differs from the original's.
        assertNotEquals(hosts.get(0).getSshProperties().getIdentity().getId(), copy.getSshProperties().getIdentity().getId());

        // Tapping the original connects with the port and user from its saved settings, with 2222
        // and root checked on the newest connection.
        clickRow(activity, "web");
        List<ActiveConnection> connections = SessionManager.getInstance().getActiveTerminalConnection();
        ActiveConnection connection = connections.get(connections.size() - 1);
        assertEquals(2222, connection.getSshProperties().getPortOrDefaultValue());
        assertEquals("root", connection.getSshProperties().getUser());
    }

    /**
     * The buttons whose art is a placeholder shape carry their word: the hub's vaults filter and the editor's Attach
     * a key draw readable letters on their shapes, which the shapes without the word have none of; Attach an
     * identity's letters stay inside its oval; the wide, short oval of the environment variables' upgrade spreads its word over
     * more than half its width.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void placeholderButtonsShowTheirWords() {
        SshNavigationDrawerActivity activity = startHub();
        View filter = activity.findViewById(R.id.vaults_filter);
        // The filter's word must reach a contrast above 4.5 against its shape.
        assertTrue(HubScreen.wordContrast(filter) > 4.5);
        openAddSheetChoice(activity, R.id.new_host_action);
        View attachKey = activity.findViewById(R.id.attach_key_button);
        assertEquals(activity.getString(R.string.identity_editor_attach_key), attachKey.getContentDescription());
        assertTrue(HubScreen.wordContrast(attachKey) > 4.5);
        // Zero stray pixels means every opaque pixel of each row lies between that row's first and
        // last fill pixel, so the oval's letters stay inside it.
        assertEquals(0, strayPixels(activity.findViewById(R.id.attach_identity_button)));
        // getWidth() / 2 is integer division, so for a promo 301 pixels wide the letters must span
        // more than 150.
        assertTrue(wordWidth(activity.findViewById(R.id.upgrade_promo)) > activity.findViewById(R.id.upgrade_promo).getWidth() / 2);
        // With the content description removed the shape draws no word, and its contrast is
        // expected to be within 0.5 of 1.
        attachKey.setContentDescription(null);
        assertEquals(1, HubScreen.wordContrast(attachKey), 0.5);
    }

    /**
     * The opaque pixels of the view that lie beyond its shape, the pixels of its fill, in their row.
     */
    private static int strayPixels(View view) {
        // fill is the color HubScreen.fill picks from the drawn bitmap as the shape's own color.
        Bitmap bitmap = HubScreen.drawn(view);
        int fill = HubScreen.fill(bitmap);
        int stray = 0;
        for (int y = 0; y < bitmap.getHeight(); y++) {
            // first and last bound the fill pixels found in this row. With no fill pixel both stay
            // -1.
            int first = -1;
            int last = -1;
            for (int x = 0; x < bitmap.getWidth(); x++) {
                if (bitmap.getPixel(x, y) == fill) {
                    first = first < 0 ? x : first;
                    last = x;
                }
            }
            for (int x = 0; x < bitmap.getWidth(); x++) {
                // With no fill in a row, x > last holds for every x, so each opaque pixel of that
                // row counts. Example: fill spans x 10 to 40, an opaque pixel at x 45 counts, and
                // a letter pixel at x 20 does not.
                if (Color.alpha(bitmap.getPixel(x, y)) == 255 && (x < first || x > last)) {
                    stray++;
                }
            }
        }
        return stray;
    }

    /**
     * How wide the dark letters on the view's light shape spread.
     */
    private static int wordWidth(View view) {
        Bitmap bitmap = HubScreen.drawn(view);
        // first starts at the width and last at -1 so any dark pixel narrows them. With none
        // found, the result is -1 minus the width, a negative number.
        int first = bitmap.getWidth();
        int last = -1;
        for (int y = 0; y < bitmap.getHeight(); y++) {
            for (int x = 0; x < bitmap.getWidth(); x++) {
                int pixel = bitmap.getPixel(x, y);
                // A pixel counts as a letter when it is fully opaque and its red channel is below
                // 0x80, which is 128. The green and blue channels are not looked at.
                if (Color.alpha(pixel) == 255 && Color.red(pixel) < 0x80) {
                    first = Math.min(first, x);
                    last = Math.max(last, x);
                }
            }
        }
        // The distance from the leftmost to the rightmost dark pixel over all rows: dark pixels at
        // x 12 and x 212 give 200, and a single column gives 0.
        return last - first;
    }
}
